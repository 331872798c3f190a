/*
 * Centered confirmation dialog with a title, a message and two buttons, inflated from
 * dialog_two_btn_title. The setters store the texts, the content gravity and the listener.
 * onCreateView applies only those that were set and keeps the layout's defaults otherwise, so they
 * must be called before the view is created. setUiBeforShow wires both buttons to dismiss the
 * dialog and then notify onClickLis.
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

public class TwoBtnTitleDialog extends com.flyco.dialog.widget.base.BaseDialog<TwoBtnTitleDialog> {

    private LayoutAnimationController mLac;
    private TextView tv_dialog_confirm;
    private TextView tv_dialog_cancle;
    private TextView tv_title;
    private TextView tv_content;
    private String mTitle;
    private String mContent;
    private String mLeft;
    /**
     * -1 means no gravity was set and keeps what the layout gives the content text; any other
     * value, such as Gravity.CENTER, goes to setGravity.
     */
    private int mGravity = -1;
    private String mRight;
    private onClickLis lis;

    public TwoBtnTitleDialog(Context context) {
        super(context);
    }

    public void setmGravity(int mGravity) {
        this.mGravity = mGravity;
    }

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

    public void setLis(onClickLis lis) {
        this.lis = lis;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);

        //自定义动画
        TranslateAnimation anim1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 6f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.setDuration(350);
        anim1.setStartOffset(150);

        mLac = new LayoutAnimationController(anim1, 0.12f);
        mLac.setInterpolator(new DecelerateInterpolator());
        View inflate = View.inflate(BaseApplication.Companion.getMContext(), R.layout.dialog_two_btn_title, null);
        tv_dialog_confirm = (TextView) inflate.findViewById(R.id.tv_dialog_confirm);
        tv_dialog_cancle = (TextView) inflate.findViewById(R.id.tv_dialog_cancle);
        tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        if (mGravity != -1) {
            tv_content.setGravity(mGravity);
        }

        // Each text replaces the layout's text only when non-null, so a dialog with no setters
        // shows the layout's defaults.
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
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Both handlers dismiss before calling the listener, so the listener never has to close
        // the dialog; with no listener a tap only closes it.
        tv_dialog_cancle.setOnClickListener(new OnClickFastListener() {
            @Override
            public void onFastClick(View view) {
                dismiss();
                if (lis != null) {
                    lis.LeftClick(view);
                }
            }
        });
        tv_dialog_confirm.setOnClickListener(new OnClickFastListener() {
            @Override
            public void onFastClick(View view) {
                dismiss();
                if (lis != null) {
                    lis.RightClick(view);
                }
            }
        });
    }


    /**
     * LeftClick comes from the cancel view and RightClick from the confirm view, both after the
     * dialog is dismissed.
     */
    public interface onClickLis {
        void LeftClick(View view);

        void RightClick(View view);
    }

}
