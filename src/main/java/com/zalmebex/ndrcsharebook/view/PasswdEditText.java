/*
 * A password field whose right compound drawable acts as a show/hide toggle. On construction it
 * installs the hidden-state icon only when no right drawable was supplied. A tap released inside
 * the right icon's horizontal band flips isOpen, swaps the icon, switches the input type between
 * visible and masked password text and moves the cursor to the end. The isOpen flag carries the
 * current state from one tap to the next.
 */
package com.zalmebex.ndrcsharebook.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalmebex.ndrcsharebook.R;

/**
 * 可设置显示/隐藏密码的EditText
 */

public class PasswdEditText extends AppCompatEditText {

    /**
     * Starts false, so the icon installed by init is the hidden-password one.
     */
    private boolean isOpen = false;
    private Drawable mDrawableRight;

    public PasswdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PasswdEditText(Context context) {
        // Each constructor funnels into the three-argument one with editTextStyle as the default
        // style, so init runs on every construction path.
        this(context, null);
    }

    public PasswdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    private void init() {
        // Index 2 of the left, top, right, bottom array is the right drawable.
        mDrawableRight = getCompoundDrawables()[2];
        if (mDrawableRight == null) {
            setmDrawableRight(isOpen);
        }
    }

    /**
     * 设置显示/隐藏图标
     *
     * @param open 是否显示密码
     */
    public void setmDrawableRight(boolean open) {
        int id = open ? R.drawable.show_pass : R.drawable.hide_pass;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDrawableRight = getResources().getDrawable(id, null);
        } else {
            mDrawableRight = getResources().getDrawable(id);
        }
        // Bounds must be set by hand because setCompoundDrawables draws using the drawable's own
        // bounds; width comes from dp_15 and height from dp_14.
        mDrawableRight.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dp_15), (int) getResources().getDimension(R.dimen.dp_14));
        // The left, top and bottom drawables are passed back unchanged so only the right one is
        // replaced.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mDrawableRight, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable = getCompoundDrawables()[2];
            //抬起位置是否落在右侧图标区域内
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && (event.getX() < ((getWidth() - getPaddingRight())));
            // The band runs from the start of the right padding area to the inner padding edge.
            // For example, with width 300, total right padding 40 and plain right padding 10, only
            // x between 260 and 290 toggles.
            if (drawable == null || !touchable) {
                return super.onTouchEvent(event);
            }
            isOpen = !isOpen;
            setmDrawableRight(isOpen);
            if (isOpen) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            //使光标的位置始终在最后
            setSelection(getText().length());
        }
        // Non-release events, and the release after a toggle, still reach the superclass so normal
        // focus and cursor handling continue.
        return super.onTouchEvent(event);
    }

}
