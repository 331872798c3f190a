/*
 * Builds a confirmation dialog with a width scale of 0.85 from the dialog_one_btn_title layout,
 * showing an optional title, content converted by changeFromHtml and two button labels. The
 * setters only store strings; onCreateView reads them once when it builds the view, so they must
 * be called before that. setUiBeforShow then wires the confirm button to dismiss the dialog and
 * notify the registered onClickLis.
 */
package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.app.BaseApplication;
import com.zalmebex.ndrcsharebook.utils.Utils;
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener;

public class OneBtnH5TitleDialog extends com.flyco.dialog.widget.base.BaseDialog<OneBtnH5TitleDialog> {
    private TextView tv_dialog_confirm, tv_dialog_cancle;
    private LayoutAnimationController mLac;
    /**
     * A null value leaves the text from the layout in place.
     */
    private String mTitle, mContent, mLeft, mRight;

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public void setmLeft(String mLeft) {
        this.mLeft = mLeft;
    }

    public void setmRight(String mRight) {
        this.mRight = mRight;
    }

    private TextView tv_content;

    private TextView tv_title;

    public OneBtnH5TitleDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        // Moves from six times the view's own height below its place up to its resting position.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 6.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(350);
        translateAnimation.setStartOffset(150);
        mLac = new LayoutAnimationController(translateAnimation, 0.12f);
        mLac.setInterpolator(new DecelerateInterpolator());
        // Inflated with the context from BaseApplication rather than the one passed to the
        // constructor, and with no parent, so no root layout params are applied.
        View view = View.inflate(BaseApplication.Companion.getMContext(), R.layout.dialog_one_btn_title, null);
        tv_dialog_confirm = view.findViewById(R.id.tv_dialog_confirm);
        tv_dialog_cancle = view.findViewById(R.id.tv_dialog_cancle);
        tv_content = view.findViewById(R.id.tv_content);
        tv_title = view.findViewById(R.id.tv_title);

        // Each field is applied only when non-null; values set after onCreateView are not shown.
        if (mContent != null) {
            tv_content.setText(Utils.Companion.changeFromHtml(mContent));//加载html代码
        }
        if (mLeft != null) {
            tv_dialog_cancle.setText(mLeft);
        }
        if (mRight != null) {
            tv_dialog_confirm.setText(mRight);
        }
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // dismiss runs before the callback, so the callback runs while the dialog is already
        // closing.
        tv_dialog_confirm.setOnClickListener(new OnClickFastListener() {
            @Override
            public void onFastClick(View v) {
                dismiss();
                // With no listener registered, the button only closes the dialog.
                if (lis != null) {
                    lis.RightClick(v);
                }
            }
        });
    }

    /**
     * Callback for the confirm button; it receives the clicked view.
     */
    public interface onClickLis {
        public void RightClick(View v);
    }

    private onClickLis lis;

    /**
     * lis is read at click time, so it may be set any time before the button is pressed.
     */
    public void setLis(onClickLis lis) {
        this.lis = lis;
    }
}
