// Stand-in of the StepBarView library (ir.neo.stepbarview), written from the app's calls.
package ir.neo.stepbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of numbered step circles joined by lines; steps up to the reached one are drawn in the
 * accent colour, the others grey. Three steps (the app's activation pages).
 */
public class StepBarView extends View {
    /**
     * The step count and colours are fixed here, and the AttributeSet only goes to View; the
     * library lets the maximum step count and colours be set from XML attributes or setters.
     */
    private static final int MAX_STEP = 3;
    private static final int REACHED = Color.parseColor("#E71B11");
    private static final int UNREACHED = Color.parseColor("#CCCCCC");
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mReachedStep = 1;

    public StepBarView(Context context) {
        this(context, null);
    }

    public StepBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getReachedStep() {
        return mReachedStep;
    }

    public void setReachedStep(int reachedStep) {
        mReachedStep = reachedStep;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingRight() - left;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(cy - getPaddingTop(), width / (MAX_STEP * 3f));
        float gap = (width - 2 * radius) / (MAX_STEP - 1);
        mPaint.setStrokeWidth(radius / 4);
        for (int i = 0; i < MAX_STEP; i++) {
            float cx = left + radius + i * gap;
            if (i > 0) {
                mPaint.setColor(i < mReachedStep ? REACHED : UNREACHED);
                canvas.drawLine(cx - gap + radius, cy, cx - radius, cy, mPaint);
            }
            mPaint.setColor(i < mReachedStep ? REACHED : UNREACHED);
            canvas.drawCircle(cx, cy, radius, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(radius);
            canvas.drawText(String.valueOf(i + 1), cx, cy + radius / 3, mPaint);
        }
    }
}
