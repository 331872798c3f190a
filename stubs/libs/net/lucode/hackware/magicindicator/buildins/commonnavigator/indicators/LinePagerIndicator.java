// Stand-in of the MagicIndicator library (net.lucode.hackware.magicindicator), written from the app's calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A line under the selected title that slides (and changes colour) as the pager scrolls. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator mArgb = new ArgbEvaluator();
    private final RectF mLine = new RectF();
    private List<Integer> mColors = new ArrayList<>();
    private List<Rect> mOuter = new ArrayList<>();
    private List<Rect> mInner = new ArrayList<>();
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mYOffset;
    private int mPosition;
    private float mOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Only MODE_WRAP_CONTENT is told apart here; any other value, including the library's
     * MODE_EXACTLY, draws like MODE_MATCH_EDGE.
     */
    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public float getYOffset() {
        return mYOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
        invalidate();
    }

    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onTitlesLaidOut(List<Rect> outer, List<Rect> inner) {
        mOuter = outer;
        mInner = inner;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Rect> rects = mMode == MODE_WRAP_CONTENT ? mInner : mOuter;
        if (rects.isEmpty() || mColors.isEmpty() || mPosition >= rects.size()) {
            return;
        }
        int next = Math.min(mPosition + 1, rects.size() - 1);
        Rect a = rects.get(mPosition);
        Rect b = rects.get(next);
        float bottom = getHeight() - mYOffset;
        mLine.set(a.left + (b.left - a.left) * mOffset, bottom - mLineHeight,
                a.right + (b.right - a.right) * mOffset, bottom);
        int from = mColors.get(mPosition % mColors.size());
        int to = mColors.get(next % mColors.size());
        mPaint.setColor((Integer) mArgb.evaluate(mOffset, from, to));
        // Corners here are always rounded by half the line height; the library's round radius
        // defaults to 0, giving square ends unless it is set.
        canvas.drawRoundRect(mLine, mLineHeight / 2, mLineHeight / 2, mPaint);
    }
}
