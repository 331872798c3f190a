/*
 * Sets up a bottom-gravity dialog whose in and out animations are TranslateAnimations. onStart and
 * dismiss scale animateView to 0.95 and back over mAnimDuration alongside them.
 */
package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.flyco.animation.BaseAnimatorSet;

/**
 * Dialog at the bottom of the screen that slides up when shown and down when dismissed. While it
 * shows, animateView (if given, e.g. the screen's content) shrinks slightly behind it.
 */
public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BottomTopBaseDialog<T> {
    private final View mAnimateView;

    public BottomBaseDialog(Context context, View animateView) {
        super(context);
        mAnimateView = animateView;
        mGravity = Gravity.BOTTOM;
        // Values are relative to the dialog's own height: the in animation starts one full height
        // below and ends in place, and the out animation does the reverse.
        mInAnim = slide(1f, 0f);
        mOutAnim = slide(0f, 1f);
    }

    private static Animation slide(float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startInAnimation();
        // Without an animateView, only the dialog slides.
        if (mAnimateView != null) {
            mAnimateView.animate().scaleX(0.95f).scaleY(0.95f).setDuration(mAnimDuration).start();
        }
    }

    @Override
    public void dismiss() {
        // Guards against repeated dismiss calls during the slide-out, so the scale-back and out
        // animation start only once.
        if (mOutAnimating) return;
        if (mAnimateView != null) {
            mAnimateView.animate().scaleX(1f).scaleY(1f).setDuration(mAnimDuration).start();
        }
        startOutAnimation();
    }

    @Override
    protected BaseAnimatorSet createInAnimator() {
        return null;
    }

    @Override
    protected BaseAnimatorSet createOutAnimator() {
        return null;
    }
}
