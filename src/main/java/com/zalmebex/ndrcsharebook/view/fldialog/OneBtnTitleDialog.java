/*
 * Builds a confirmation dialog with a width scale of 0.85 from the dialog_one_btn_title layout,
 * showing an optional title, plain-text content with optional gravity, and two button labels. The
 * setters only store values; onCreateView reads them once when it builds the view, so they must be
 * called before that. setUiBeforShow then makes the confirm button dismiss the dialog and notify
 * the registered onClickLis.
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
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener;

public class OneBtnTitleDialog extends com.flyco.dialog.widget.base.BaseDialog<OneBtnTitleDialog> {
    private TextView tv_dialog_confirm, tv_dialog_cancle;
    private LayoutAnimationController mLac;
    private String mTitle, mContent, mLeft, mRight;

    public OneBtnTitleDialog(Context context) {
        super(context);
    }

    /**
     * Takes a Gravity flag combination for the content text; it is read only in onCreateView.
     */
    public void setmGravity(int mGravity) {
        this.mGravity = mGravity;
    }

    /**
     * -1 is the sentinel for "keep the gravity from the layout"; any other value is passed to
     * setGravity.
     */
    private int mGravity = -1;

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

    private TextView tv_content,tv_title;


    @Override
    public View onCreateView() {
        widthScale(0.85f);

        // Slides up from six times the view's own height below its place to its resting position.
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

        // Inflated with the context from BaseApplication, not the constructor's, and with no
        // parent view.
        View view = View.inflate(BaseApplication.Companion.getMContext(), R.layout.dialog_one_btn_title, null);
        tv_dialog_confirm = view.findViewById(R.id.tv_dialog_confirm);
        tv_dialog_cancle = view.findViewById(R.id.tv_dialog_cancle);
        tv_content = view.findViewById(R.id.tv_content);
        tv_title = view.findViewById(R.id.tv_title);

        // Gravity is applied before the text is set, so it covers the text set just below.
        if (mGravity != -1) {
            tv_content.setGravity(mGravity);
        }
        // Content is set as plain text; null keeps the layout's text.
        if (mContent != null) {
            tv_content.setText(mContent);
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

        // dismiss is called first, then the listener, so the callback runs while the dialog is
        // closing.
        tv_dialog_confirm.setOnClickListener(new OnClickFastListener() {
            @Override
            public void onFastClick(View v) {
                dismiss();
                // With no listener registered, the click only dismisses.
                if (lis != null) {
                    lis.RightClick(v);
                }
            }
        });
    }

    /**
     * Callback for the confirm button alone; the view passed is the clicked button.
     */
    public interface onClickLis {
        public void RightClick(View v);
    }

    private onClickLis lis;

    /**
     * Read at click time, so the listener may be set or replaced up until the button is pressed.
     */
    public void setLis(onClickLis lis) {
        this.lis = lis;
    }



}
