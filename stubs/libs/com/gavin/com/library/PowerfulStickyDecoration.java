// Stand-in of the StickyDecoration library (com.gavin.com.library), written from the app's calls.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gavin.com.library.listener.PowerGroupListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each group's header view above the group's first row, and keeps the header of the top
 * group stuck to the top of the list until the next group's header pushes it out. A tap on a
 * drawn header clicks the header's child under the finger (its own OnClickListener).
 */
public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerGroupListener mListener;
    private final SparseArray<View> mCache = new SparseArray<>();
    private final List<Rect> mHitRects = new ArrayList<>();
    private final List<View> mHitViews = new ArrayList<>();
    private RecyclerView mAttached;

    private PowerfulStickyDecoration(PowerGroupListener listener) {
        mListener = listener;
    }

    public static class Builder {
        private final PowerGroupListener mListener;

        private Builder(PowerGroupListener listener) {
            mListener = listener;
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        /**
         * This Builder carries only the listener, whereas the library's Builder also takes a fixed
         * group height and a group click listener.
         */
        public PowerfulStickyDecoration build() {
            return new PowerfulStickyDecoration(mListener);
        }
    }

    /** Drops the header views made so far, so they are asked for again from the listener. */
    public void clearCache() {
        mCache.clear();
    }

    private boolean isGroupStart(int position) {
        String name = mListener.getGroupName(position);
        return name != null && (position == 0 || !name.equals(mListener.getGroupName(position - 1)));
    }

    private View header(int groupStart, RecyclerView parent) {
        View view = mCache.get(groupStart);
        if (view == null) {
            view = mListener.getGroupView(groupStart);
            if (view == null) {
                return null;
            }
            mCache.put(groupStart, view);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = parent.getWidth() > 0 ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                : parent.getResources().getDisplayMetrics().widthPixels;
        // Header height comes from the view's own layout params or its measured height, whereas
        // the library gives every header the group height set on its Builder.
        int heightSpec = lp != null && lp.height >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
            View header = header(position, parent);
            if (header != null) {
                outRect.top = header.getMeasuredHeight();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        attach(parent);
        mHitRects.clear();
        mHitViews.clear();
        int left = parent.getPaddingLeft();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || mListener.getGroupName(position) == null
                    || (i > 0 && !isGroupStart(position))) {
                continue;
            }
            int start = position;
            while (!isGroupStart(start)) {
                start--;
            }
            View header = header(start, parent);
            if (header == null) {
                continue;
            }
            int height = header.getMeasuredHeight();
            int top = Math.max(parent.getPaddingTop(), child.getTop() - height);
            for (int j = i + 1; j < parent.getChildCount(); j++) {
                View next = parent.getChildAt(j);
                int nextPosition = parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && isGroupStart(nextPosition)) {
                    View nextHeader = header(nextPosition, parent);
                    int nextTop = next.getTop() - (nextHeader == null ? 0 : nextHeader.getMeasuredHeight());
                    top = Math.min(top, nextTop - height);
                    break;
                }
            }
            c.save();
            c.translate(left, top);
            header.draw(c);
            c.restore();
            mHitRects.add(new Rect(left, top, left + header.getMeasuredWidth(), top + height));
            mHitViews.add(header);
        }
    }

    private void attach(RecyclerView parent) {
        if (mAttached == parent) {
            return;
        }
        mAttached = parent;
        final GestureDetector detector = new GestureDetector(parent.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return tap(e.getX(), e.getY());
                    }
                });
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return detector.onTouchEvent(e);
            }
        });
    }

    /** Clicks the clickable view of a drawn header under (x, y); true if (x, y) is on a header. */
    private boolean tap(float x, float y) {
        for (int i = mHitRects.size() - 1; i >= 0; i--) {
            Rect rect = mHitRects.get(i);
            if (rect.contains((int) x, (int) y)) {
                View target = clickableAt(mHitViews.get(i), x - rect.left, y - rect.top);
                if (target != null) {
                    // A tap here runs the touched child's own OnClickListener, whereas the library
                    // reports header clicks with the group position to the click listener set on
                    // its Builder.
                    target.performClick();
                }
                return true;
            }
        }
        return false;
    }

    private static View clickableAt(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    View found = clickableAt(child, x - child.getLeft(), y - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.hasOnClickListeners() ? view : null;
    }
}
