// Stand-in of the FlycoDialog library (com.flyco.dialog), written from the app's calls.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A dialog whose content comes from onCreateView(), shown centred at widthScale of the screen
 * width. setUiBeforShow() is called each time its window is attached, after show() returns. T is the subclass, for chaining.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    protected DisplayMetrics mDisplayMetrics;
    /** Fills the window; holds mContentView (the view from onCreateView). */
    protected LinearLayout mRootView;
    protected View mContentView;
    protected float mWidthScale = 1f;
    protected int mGravity = Gravity.CENTER;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = new LinearLayout(mContext);
        mRootView.setGravity(mGravity);
        mContentView = onCreateView();
        int width = mWidthScale > 0 ? (int) (mDisplayMetrics.widthPixels * mWidthScale)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        mRootView.addView(mContentView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mRootView, new FrameLayout.LayoutParams(mDisplayMetrics.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(mGravity);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUiBeforShow();
    }

    @Override
    public void dismiss() {
        superDismiss();
    }

    /** Closes the dialog at once (subclasses may delay dismiss() for an animation). */
    public void superDismiss() {
        super.dismiss();
    }

    protected int dp2px(float dp) {
        return (int) (dp * mDisplayMetrics.density + 0.5f);
    }
}
