// Stand-in of the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written from the app's calls.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A FrameLayout around one scrolling child. Pulling down while the child is at its top calls
 * onRefresh; pulling up while it is at its bottom calls onLoadMore (if load-more is enabled). A
 * spinner shows at the top or bottom until finishRefreshing / finishLoadmore.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private final int mTouchSlop;
    private final float mTrigger;
    private RefreshListenerAdapter mListener;
    private boolean mEnableLoadmore = true;
    private boolean mFloatRefresh;
    private boolean mEnableOverScroll = true;
    private boolean mOverScrollBottomShow = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    private int mDragging; // 1 pulling down, -1 pulling up, 0 none

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 60 * density;
        int size = (int) (36 * density);
        int margin = (int) (8 * density);
        // Header and footer are plain spinners that show only once a refresh or load starts, in
        // place of the library's header and footer views.
        mHeader = new ProgressBar(context);
        LayoutParams hp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        hp.topMargin = margin;
        mFooter = new ProgressBar(context);
        LayoutParams fp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        fp.bottomMargin = margin;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        addView(mHeader, hp);
        addView(mFooter, fp);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /** Load-more starts from a pull only; the app turns automatic loading at the bottom off. */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    public void setFloatRefresh(boolean floatRefresh) {
        mFloatRefresh = floatRefresh;
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        // Here this flag only lets a pull up begin when load-more is off; the content does not
        // bounce back after a fling as it does in the library.
        mEnableOverScroll = enableOverScroll;
    }

    public void setOverScrollBottomShow(boolean show) {
        mOverScrollBottomShow = show;
    }

    /** Shows the header and calls onRefresh (posted, as after a pull). */
    public void startRefresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void finishRefreshing() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        settle();
    }

    public void finishLoadmore() {
        mLoading = false;
        mFooter.setVisibility(GONE);
        settle();
    }

    private void refresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        bringChildToFront(mHeader);
        mHeader.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void loadMore() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        bringChildToFront(mFooter);
        mFooter.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    /** The scrolling child: the first child that is not the header or footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private void settle() {
        View content = content();
        if (content != null && content.getTranslationY() != 0f) {
            content.animate().translationY(0f).setDuration(200).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mDragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        View content = content();
        if (content == null) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging != 0) {
                    float pull = mDragging > 0 ? Math.max(0f, dy) : Math.min(0f, dy);
                    boolean moves = mDragging > 0 ? !mFloatRefresh : (mEnableLoadmore || mOverScrollBottomShow);
                    content.setTranslationY(moves ? Math.max(-mTrigger, Math.min(mTrigger, pull / 2)) : 0f);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging > 0 && dy / 2 >= mTrigger / 2) {
                    refresh();
                } else if (mDragging < 0 && mEnableLoadmore && -dy / 2 >= mTrigger / 2) {
                    loadMore();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mDragging = 0;
                settle();
                return true;
            default:
                return true;
        }
    }

    /** Notes where a touch starts and whether it has become a pull down (1) or up (-1). */
    private void track(MotionEvent ev) {
        View content = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragging == 0 && content != null) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && !mRefreshing && !content.canScrollVertically(-1)) {
                mDragging = 1;
            } else if (dy < -mTouchSlop && !mLoading && !content.canScrollVertically(1)
                    && (mEnableLoadmore || mEnableOverScroll)) {
                mDragging = -1;
            }
        }
    }
}
