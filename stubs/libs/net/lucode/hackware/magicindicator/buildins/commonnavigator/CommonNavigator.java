// Stand-in of the MagicIndicator library (net.lucode.hackware.magicindicator), written from the app's calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of titles built by the adapter, with the adapter's indicator laid
 * over them. The selected title and the indicator follow the pager; the title nearest the
 * selection is scrolled to the middle.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final HorizontalScrollView mScrollView;
    private final FrameLayout mContent;
    private final LinearLayout mTitleContainer;
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private final List<Rect> mOuter = new ArrayList<>();
    private final List<Rect> mInner = new ArrayList<>();
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private int mPosition;
    private float mOffset;

    public CommonNavigator(Context context) {
        super(context);
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setFillViewport(true);
        mContent = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContent.addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mScrollView.addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                collectTitleBounds();
            }
        });
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Unlike the library, this stub registers no observer on the adapter and builds the titles
     * here at once; the library builds them when the navigator is attached to a MagicIndicator.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    /** Rebuilds titles and indicator from the adapter. */
    @Override
    public void notifyDataSetChanged() {
        mTitleContainer.removeAllViews();
        mTitles.clear();
        if (mIndicator instanceof View) {
            mContent.removeView((View) mIndicator);
        }
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            if (title instanceof View) {
                mTitles.add(title);
                mTitleContainer.addView((View) title,
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            mContent.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mPosition >= mTitles.size()) {
            mPosition = Math.max(0, mTitles.size() - 1);
        }
        mOffset = 0f;
        applyPosition();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        applyPosition();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mOffset = 0f;
        applyPosition();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void applyPosition() {
        for (int i = 0; i < mTitles.size(); i++) {
            // Titles here get one blended fraction through onSelectionChanged; the library's
            // titles instead get onSelected, onDeselected, onEnter and onLeave calls with index
            // and count.
            float f = i == mPosition ? 1f - mOffset : (i == mPosition + 1 ? mOffset : 0f);
            mTitles.get(i).onSelectionChanged(f);
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(mPosition, mOffset);
        }
        if (mPosition < mOuter.size()) {
            Rect a = mOuter.get(mPosition);
            Rect b = mOuter.get(Math.min(mPosition + 1, mOuter.size() - 1));
            float center = a.exactCenterX() + (b.exactCenterX() - a.exactCenterX()) * mOffset;
            mScrollView.scrollTo((int) (center - mScrollView.getWidth() / 2f), 0);
        }
    }

    /** Records where each title and its text lie, and hands that to the indicator. */
    private void collectTitleBounds() {
        mOuter.clear();
        mInner.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View child = mTitleContainer.getChildAt(i);
            Rect outer = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            Rect inner = new Rect(outer);
            TextView text = findText(child);
            if (text != null) {
                int x = 0;
                for (View v = text; v != child && v != null; v = (View) v.getParent()) {
                    x += v.getLeft();
                }
                int avail = text.getWidth() - text.getPaddingLeft() - text.getPaddingRight();
                float w = Math.min(avail, text.getPaint().measureText(String.valueOf(text.getText())));
                float cx = outer.left + x + text.getPaddingLeft() + avail / 2f;
                inner.left = (int) (cx - w / 2f);
                inner.right = (int) (cx + w / 2f);
            }
            mOuter.add(outer);
            mInner.add(inner);
        }
        if (mIndicator != null) {
            mIndicator.onTitlesLaidOut(mOuter, mInner);
        }
        post(new Runnable() {
            @Override
            public void run() {
                applyPosition();
            }
        });
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
