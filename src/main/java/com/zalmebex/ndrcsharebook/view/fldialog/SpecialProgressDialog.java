/*
 * Centered dialog that shows a CBProgressBar on a white rounded panel, inflated from
 * dialog_special_progress. onCreateView builds the view with the bar scaled from 0 to 100 and set
 * to 0. getLs hands the bar to the caller, who moves it while the dialog is showing; before the
 * view exists, getLs returns null.
 */
package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.flyco.dialog.utils.CornerUtils;
import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.app.BaseApplication;
import com.zalmebex.ndrcsharebook.view.cbprogress.CBProgressBar;
import com.zhy.android.percent.support.PercentFrameLayout;

public class SpecialProgressDialog extends com.flyco.dialog.widget.base.BaseDialog<SpecialProgressDialog> {

    private LayoutAnimationController mLac;
    private CBProgressBar progressBar;

    public CBProgressBar getLs() {
        return progressBar;
    }

    public SpecialProgressDialog(Context context) {
        super(context);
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
        View inflate = View.inflate(BaseApplication.Companion.getMContext(), R.layout.dialog_special_progress, null);
        progressBar = (CBProgressBar) inflate.findViewById(R.id.ls);
        PercentFrameLayout llPercent = (PercentFrameLayout) inflate.findViewById(R.id.content);
        // getDimensionPixelOffset cuts the text size down to whole pixels.
        progressBar.setPercenttextsize(mContext.getResources().getDimensionPixelOffset(R.dimen.sp_13));
        // With a maximum of 100, callers pass progress values from 0 to 100.
        progressBar.setMax(100);
        // Only the inner panel gets the white background with 5 dp corners, not the whole inflated
        // view.
        llPercent.setBackgroundDrawable(
                CornerUtils.cornerDrawable(
                        Color.parseColor("#ffffff"),
                        dp2px(5)));
        progressBar.setProgress(0);
        return inflate;
    }

    /**
     * No buttons or listeners to wire; the bar is driven only through getLs.
     */
    @Override
    public void setUiBeforShow() {

    }
}
