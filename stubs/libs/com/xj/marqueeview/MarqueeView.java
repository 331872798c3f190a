// Stand-in of the MarqueeView library (com.xj.marqueeview), written from the app's calls.
package com.xj.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.xj.marqueeview.base.MultiItemTypeAdapter;

/** Shows the adapter's items one at a time, each sliding up and out for the next every 3 s. */
public class MarqueeView extends ViewFlipper {
    private MultiItemTypeAdapter mAdapter;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public MultiItemTypeAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(MultiItemTypeAdapter adapter) {
        stopFlipping();
        removeAllViews();
        mAdapter = adapter;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                addView(adapter.getView(this, i));
            }
        }
    }

    /** Starts flipping when there is more than one item. */
    public void startFlip() {
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
