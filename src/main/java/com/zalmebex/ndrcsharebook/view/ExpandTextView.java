/*
 * Switches between a four-line ellipsized limit and an unlimited one through setMaxLines. The
 * expanded flag tracks which limit is set, and setText resets it.
 */
package com.zalmebex.ndrcsharebook.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可展开的文本：超过 COLLAPSED_LINES 行时收起并以省略号结尾，点击展开或收起。
 */
public class ExpandTextView extends AppCompatTextView implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 4;
    private boolean expanded = false;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    /** New text starts collapsed. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Without this reset, text set after an expanding tap would open already expanded.
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
        super.setText(text, type);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE lifts the limit so every line shows; the end ellipsis then has nothing
        // to cut.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
