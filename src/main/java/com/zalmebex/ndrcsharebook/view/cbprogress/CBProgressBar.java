/*
 * Draws a full grey ring, a red arc for progress / max starting at 12 o'clock, and the integer
 * percentage in the centre, all fitted into the largest centred square.
 */
package com.zalmebex.ndrcsharebook.view.cbprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色底环上画红色进度弧，中间显示百分比。
 */
public class CBProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public CBProgressBar(Context context) {
        this(context, null);
    }

    public CBProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#e71b11"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Text size of the percentage, in pixels. */
    public void setPercenttextsize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public synchronized void setMax(int max) {
        // Never below 1, so the divisions in onDraw cannot divide by zero; progress is pulled down
        // if it now exceeds the new max.
        this.max = max > 0 ? max : 1;
        this.progress = Math.min(this.progress, this.max);
        invalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Clamped to 0..max; may be called from any thread. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        // postInvalidate, unlike invalidate, may be called off the UI thread; synchronized keeps
        // progress and max consistent between the setters.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Inset by half the stroke so the stroke stays inside the view: 200x100 px with an 8 px
        // stroke gives an oval from 54,4 to 146,96.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        ringPaint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#e71b11"));
        // -90 degrees is the top; progress 30 of max 120 sweeps 90 degrees and, with integer
        // division, prints 25%.
        canvas.drawArc(oval, -90, 360f * progress / max, false, ringPaint);
        // ascent is negative, so this baseline puts the text's vertical middle at the view's
        // centre.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress * 100 / max + "%", getWidth() / 2f, y, textPaint);
    }
}
