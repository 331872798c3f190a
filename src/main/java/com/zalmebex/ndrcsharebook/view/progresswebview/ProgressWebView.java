/*
 * Extends the X5 WebView with a red horizontal ProgressBar added as a child along its top edge,
 * 3dp tall. The WebChromeClient installed in the constructor feeds each progress value into the
 * bar and hides it once loading completes. setUrl resets the bar to zero and shows it before each
 * load.
 */
package com.zalmebex.ndrcsharebook.view.progresswebview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView with a thin loading bar along its top edge; the bar hides when a page has loaded.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The colour is clipped from the left by the drawable level that ProgressBar derives from
        // progress over max, so the fill grows left to right.
        progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(Color.parseColor("#e71b11")),
                Gravity.LEFT, ClipDrawable.HORIZONTAL));
        progressBar.setMax(100);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Any value under 100 shows the bar again, so a new navigation brings it back.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /** Loads the page; a null or empty url loads nothing. */
    public void setUrl(String url) {
        // Whitespace-only counts as empty, and the trimmed url is what gets loaded.
        if (url == null || url.trim().isEmpty()) return;
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);
        loadUrl(url.trim());
    }
}
