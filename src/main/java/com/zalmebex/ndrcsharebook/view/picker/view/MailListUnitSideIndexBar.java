/*
 * Draws a vertical bar of index labels, A to Z and then "#", spread evenly over the view's height.
 * It reports the label under the user's finger. onSizeChanged must run before drawing or touch
 * handling, because it sets each slot's height. A touch or drag maps its y position to a slot and
 * notifies the listener when the slot changes. The highlighted label, drawn in the touched paint,
 * clears when the finger lifts or the gesture is cancelled.
 */
package com.zalmebex.ndrcsharebook.view.picker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalmebex.ndrcsharebook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MailListUnitSideIndexBar extends View {
    /**
     * Copied into mIndexItems once, in init during construction.
     */
    private String[] default_index_items = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    private List<String>              mIndexItems;//右边的字母区
    private Paint                     mPaint;
    private Paint                     mTouchedPaint;
    private float                     mTopMargin;//拿到他的顶部高度
    private float                     mItemHeight;
    private OnIndexTouchedChangedListener mOnIndexChangedListener;
    private int mWidth;
    /**
     * Index of the highlighted label; -1 means none is highlighted.
     */
    private int mCurrentIndex = -1;

    public void setDefault_index_items(String[] default_index_items) {
        // The array is cloned so later changes by the caller do not reach this field.
        this.default_index_items = default_index_items.clone();
    }

    public MailListUnitSideIndexBar(Context context) {
        this(context, null);
    }

    public MailListUnitSideIndexBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MailListUnitSideIndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 右侧边栏导航区域
        mIndexItems = new ArrayList<>();
        // The item count fixes the slot height, so every label has the same height.
        mIndexItems.addAll(Arrays.asList(default_index_items));
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.sp_11);
        int indexBarTextColor = context.getResources().getColor(R.color.bg_333333);
        int indexBarTextTouchedColor = context.getResources().getColor(R.color.bg_e71b11);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(textSize);
        mPaint.setColor(indexBarTextColor);
        mTouchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTouchedPaint.setTextSize(textSize);
        mTouchedPaint.setColor(indexBarTextTouchedColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mIndexItems.size(); i++) {
            // ensure item center align horizontally
            String text = mIndexItems.get(i);

            //对文字冗余高度的处理，使文字垂直居中
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            float x = (mWidth - mPaint.measureText(text)) / 2;

            // Offsets the baseline so the glyph box, from top to bottom, is centred in its slot.
            // With a slot height of 20, top -10 and bottom 3, the baseline is 10 + 6.5 - 3 = 16.5
            // from the slot's top.
            float center = mItemHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float y = center + mItemHeight * i + mTopMargin;
            canvas.drawText(text, x, y, i == mCurrentIndex ? mTouchedPaint : mPaint);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        // With a height of 540 and 27 items, each slot is 20 tall and the margin is (540 -
        // 20*27)/2 = 0.
        float maxHeight = Math.max(h, oldh);
        mItemHeight = maxHeight / mIndexItems.size();
        mTopMargin = (maxHeight - mItemHeight * mIndexItems.size()) / 2;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index;
                float y = event.getY();
                final int count = mIndexItems.size();
                // Integer division picks the slot: y = 45 with slots 20 tall gives index 2, which
                // is "C". The clamp below maps y above the bar to 0 and y below it to the last
                // index, which is "#".
                index = (int) (y / mItemHeight);
                if (index < 0) {
                    index = 0;
                } else if (index >= count) {
                    index = count - 1;
                }
                // The highlight and callback change only when a listener is set and the finger
                // enters a new slot, so dragging within one slot does not repeat the callback.
                if (mOnIndexChangedListener != null) {
                    if (index >= 0 && index < count && index != mCurrentIndex) {
                        mCurrentIndex = index;
                        mOnIndexChangedListener.onIndexChanged(mIndexItems.get(index), mCurrentIndex);
                        invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the highlight; the next touch down is then a change even on the same
                // slot.
                mCurrentIndex = -1;
                invalidate();
            default:
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public MailListUnitSideIndexBar setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
        mOnIndexChangedListener = listener;
        return this;
    }

    public interface OnIndexTouchedChangedListener {
        /**
         * word is the label text, such as "C", and currentIndex is its position in the bar.
         */
        void onIndexChanged(String word, int currentIndex);
    }
}
