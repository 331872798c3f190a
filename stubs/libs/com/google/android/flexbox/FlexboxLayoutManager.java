// Stand-in of the Flexbox library, support-library line (com.google.android.flexbox), written from the app's calls.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items left to right in rows (flexDirection ROW), starting a new row when one is full
 * (flexWrap WRAP; NOWRAP keeps one row). Rows are placed at the start, centre or end of the width
 * (justifyContent); alignItems STRETCH gives every item of a row the row's height. Scrolls
 * vertically.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int mFlexDirection = FlexDirection.ROW;
    private int mFlexWrap = FlexWrap.WRAP;
    private int mJustifyContent = JustifyContent.FLEX_START;
    private int mAlignItems = AlignItems.STRETCH;
    private int mScroll;
    private int mContentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public int getFlexDirection() {
        return mFlexDirection;
    }

    /**
     * The direction is stored but never read, so items always go in rows from left to right,
     * whereas the library also lays out columns and reversed rows.
     */
    public void setFlexDirection(int flexDirection) {
        mFlexDirection = flexDirection;
        requestLayout();
    }

    public int getFlexWrap() {
        return mFlexWrap;
    }

    public void setFlexWrap(int flexWrap) {
        mFlexWrap = flexWrap;
        requestLayout();
    }

    public int getJustifyContent() {
        return mJustifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        mJustifyContent = justifyContent;
        requestLayout();
    }

    public int getAlignItems() {
        return mAlignItems;
    }

    public void setAlignItems(int alignItems) {
        mAlignItems = alignItems;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every item is created and laid out on each pass, even those far off screen, whereas the
        // library fills only the visible area and recycles the rest.
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = outerWidth(view);
            if (mFlexWrap != FlexWrap.NOWRAP && !row.isEmpty() && left + rowWidth + w > right) {
                top += layoutRow(row, rowWidth, left, right, top);
                row.clear();
                rowWidth = 0;
            }
            row.add(view);
            rowWidth += w;
        }
        top += layoutRow(row, rowWidth, left, right, top);
        mContentHeight = top + getPaddingBottom();
        mScroll = Math.max(0, Math.min(mScroll, mContentHeight - getHeight()));
        offsetChildrenVertical(-mScroll);
    }

    /** Places one row at top; returns its height. */
    private int layoutRow(List<View> row, int rowWidth, int left, int right, int top) {
        int height = 0;
        for (View view : row) {
            height = Math.max(height, outerHeight(view));
        }
        int free = Math.max(0, right - left - rowWidth);
        // Only CENTER and FLEX_END move a row here; SPACE_BETWEEN and SPACE_AROUND, which the
        // library spreads across the row, fall back to the start.
        int x = left + (mJustifyContent == JustifyContent.CENTER ? free / 2
                : mJustifyContent == JustifyContent.FLEX_END ? free : 0);
        for (View view : row) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int h = getDecoratedMeasuredHeight(view);
            // Only STRETCH changes an item's height; any other alignItems value leaves each item
            // at the row's top, where the library would centre or end-align it.
            if (mAlignItems == AlignItems.STRETCH && outerHeight(view) < height) {
                h = height - lp.topMargin - lp.bottomMargin;
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h - (getDecoratedMeasuredHeight(view) - view.getMeasuredHeight()),
                                View.MeasureSpec.EXACTLY));
            }
            int w = getDecoratedMeasuredWidth(view);
            layoutDecoratedWithMargins(view, x, top, x + w + lp.leftMargin + lp.rightMargin,
                    top + h + lp.topMargin + lp.bottomMargin);
            x += outerWidth(view);
        }
        return height;
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, mContentHeight - getHeight());
        int consumed = Math.max(-mScroll, Math.min(dy, max - mScroll));
        mScroll += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
