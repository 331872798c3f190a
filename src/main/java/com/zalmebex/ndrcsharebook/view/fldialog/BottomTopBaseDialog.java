/*
 * Base for dialogs whose content animates in and out: a view Animation on mRootView and an
 * optional animator set from the subclass on mDialogView both run for mAnimDuration. Listeners on
 * the view animations raise mInAnimating and mOutAnimating for as long as those animations run,
 * and while either flag is set, touches and Back presses are swallowed. Closing goes through
 * startOutAnimation, which calls superDismiss once the out animation ends, or at once if there is
 * none.
 */
package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * T is the concrete subclass, so builder-style calls such as innerAnimDuration return that
 * subclass for chaining.
 */
public abstract class BottomTopBaseDialog<T extends BottomTopBaseDialog<T>> extends BaseDialog<T> {
    /**
     * Duration in milliseconds, applied to both the view animations and the animator sets when
     * each starts.
     */
    protected long mAnimDuration = 350;

    protected Animation mInAnim;
    protected Animation mOutAnim;
    private BaseAnimatorSet mWindowInAs;
    private BaseAnimatorSet mWindowOutAs;

    protected View mDialogView;
    /**
     * Tracks only mInAnim, not the animator set; set in onAnimationStart and cleared in
     * onAnimationEnd.
     */
    protected boolean mInAnimating;
    protected boolean mOutAnimating;

    public BottomTopBaseDialog(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public T innerAnimDuration(long duration) {
        mAnimDuration = duration;
        return (T) this;
    }

    /**
     * 显示动画效果
     */

    protected void startInAnimation() {
        // With no mInAnim the flag stays false, so input is never blocked during the in phase.
        if (mInAnim != null) {
            mInAnim.setDuration(mAnimDuration);
            mInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mInAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mInAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRootView.startAnimation(mInAnim);
        }

        // If the factory returns null, the set built by an earlier call, if any, is played again.
        if (mDialogView != null) {
            if (createInAnimator() != null) {
                mWindowInAs = createInAnimator();
            }
            if (mWindowInAs != null) {
                mWindowInAs.duration(mAnimDuration).playOn(mDialogView);
            }
        }
    }

    /**
     * 隐藏动画效果
     */

    protected void startOutAnimation() {
        // Without mOutAnim the dialog is dismissed at once, but the animator set below is still
        // started on mDialogView.
        if (mOutAnim != null) {
            mOutAnim.setDuration(mAnimDuration);
            mOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mOutAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOutAnimating = false;
                    // Dismissal waits for the end callback so the out animation stays visible
                    // until it finishes.
                    superDismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRootView.startAnimation(mOutAnim);
        } else {
            superDismiss();
        }

        if (mDialogView != null) {
            if (createOutAnimator() != null) {
                mWindowOutAs = createOutAnimator();
            }
            if (mWindowOutAs != null) {
                mWindowOutAs.duration(mAnimDuration).playOn(mDialogView);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event consumed, so no child view receives it mid-animation.
        if (mOutAnimating || mInAnimating)
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (mOutAnimating || mInAnimating) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * May return null to skip the window animation.
     */
    protected abstract BaseAnimatorSet createInAnimator();

    protected abstract BaseAnimatorSet createOutAnimator();
}
