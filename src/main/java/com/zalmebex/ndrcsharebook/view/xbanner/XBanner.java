/*
 * Stacks a ViewPager under a translucent bottom bar holding the tip text and one dot per page.
 * setData copies the models and tips, rebuilds the dots, installs a new BannerPagerAdapter and
 * restarts autoPlay, which posts itself every INTERVAL while the view is attached. Every page
 * change, by swipe or by autoPlay, goes through showPage to update the tip and dots. Page images
 * come from XBannerAdapter.loadBanner and taps go to OnItemClickListener; either can be set before
 * or after setData.
 */
package com.zalmebex.ndrcsharebook.view.xbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每页一个 ImageView（由 XBannerAdapter 加载图片），底部显示当前页的提示文字和圆点，
 * 每 3 秒自动翻到下一页，最后一页之后回到第一页。
 */
public class XBanner extends RelativeLayout {
    private static final long INTERVAL = 3000;
    private final ViewPager viewPager;
    private final LinearLayout pointLayout;
    private final TextView tipView;
    /**
     * Copies of the caller's lists, so later edits to those lists take effect only through another
     * setData.
     */
    private final List<Object> models = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private XBannerAdapter mAdapter;
    private OnItemClickListener onItemClickListener;
    private boolean pointsVisible = true;

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, int position);
    }

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 model nothing moves but the chain keeps posting. With 4 models page 3
            // goes to (3 + 1) % 4 = 0, scrolling back across the pages.
            if (models.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % models.size(), true);
            }
            // Reposting itself means one removeCallbacks stops the chain; setData and
            // onAttachedToWindow start it, onDetachedFromWindow stops it.
            postDelayed(this, INTERVAL);
        }
    };

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(Color.parseColor("#44000000"));
        int pad = (int) (8 * density);
        bottom.setPadding(pad, pad / 2, pad, pad / 2);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setSingleLine(true);
        bottom.addView(tipView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pointLayout = new LinearLayout(context);
        bottom.addView(pointLayout);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottom, bottomParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void setPointsIsVisible(boolean visible) {
        pointsVisible = visible;
        // Stored because showPage reapplies the visibility on every page change.
        pointLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setData(List<?> models, List<String> tips) {
        this.models.clear();
        this.models.addAll(models);
        this.tips.clear();
        // models must not be null; a null tips list counts as no tips.
        if (tips != null) this.tips.addAll(tips);
        pointLayout.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < models.size(); i++) {
            View point = new View(getContext());
            // Each dot is 6dp square with a 4dp left gap; at density 2, three dots take 3 × (12 +
            // 8) = 60px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (6 * density), (int) (6 * density));
            lp.leftMargin = (int) (4 * density);
            pointLayout.addView(point, lp);
        }
        // A fresh adapter rebuilds every page and starts from page 0, so showPage(0) sets the tip
        // and dots for that page here.
        viewPager.setAdapter(new BannerPagerAdapter());
        showPage(0);
        // Removing first keeps repeated setData calls from stacking chains that would page faster
        // than INTERVAL.
        removeCallbacks(autoPlay);
        postDelayed(autoPlay, INTERVAL);
    }

    public void setmAdapter(XBannerAdapter adapter) {
        this.mAdapter = adapter;
        // getItemPosition returns POSITION_NONE, so this recreates the existing pages and
        // loadBanner runs for pages built before the loader was set.
        if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void showPage(int position) {
        // Tips may be shorter than models; with 3 models and 2 tips the third page shows no text.
        tipView.setText(position < tips.size() ? tips.get(position) : "");
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.parseColor("#88ffffff"));
            pointLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
        pointLayout.setVisibility(pointsVisible ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(autoPlay);
        // Without data no chain is started on reattach.
        if (!models.isEmpty()) postDelayed(autoPlay, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(XBanner.this, models.get(position), position);
                    }
                }
            });
            container.addView(imageView);
            // The ImageView is already in the container when loadBanner runs.
            if (mAdapter != null) mAdapter.loadBanner(XBanner.this, models.get(position), imageView, position);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView returned by instantiateItem, matched by identity in
            // isViewFromObject.
            container.removeView((View) object);
        }
    }
}
