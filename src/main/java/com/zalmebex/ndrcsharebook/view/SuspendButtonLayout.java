/*
 * Keeps a generated circular main button and the XML-declared children in one RelativeLayout,
 * placing all of them with setX and setY rather than layout rules. setPosition and onSizeChanged
 * place the button by side and height percentage, and dragging moves it. On release, snapToSide
 * pins it to the nearer side and restacks the children above it. The opened flag tracks child
 * visibility and is shared by main-button taps, child taps and closeSuspendButton.
 */
package com.zalmebex.ndrcsharebook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 悬浮按钮：一个可拖动的圆形主按钮，松手后贴到最近的左右边。
 * The views declared inside this layout in XML are its child buttons: they are hidden until the
 * main button is tapped and then shown in a column above it. The listener hears
 * STATUS_OPEN / STATUS_CLOSE when the children open or close, STATUS_CLICK for every tap on the
 * main button, and onChildButtonClick(index) for a tap on a child.
 */
public class SuspendButtonLayout extends RelativeLayout {
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_CLOSE = 2;
    public static final int STATUS_CLICK = 3;

    private final TextView mainButton;
    private final int buttonSize;
    private final int touchSlop;
    private OnSuspendListener listener;
    private boolean opened = false;
    private boolean right = true;
    private int percent = 50;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN and the button's position at that
     * moment; each move applies the finger's offset to that start position.
     */
    private float downX, downY, startX, startY;
    private boolean dragging;

    public interface OnSuspendListener {
        void onButtonStatusChanged(int status);

        void onChildButtonClick(int index);
    }

    public SuspendButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 52 dp in pixels, used as width, height and the vertical step between stacked children;
        // e.g. 156 px at density 3.
        buttonSize = (int) (52 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Reads android:text from the layout's XML tag as the main button label, with a fixed
        // fallback label.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        mainButton = new TextView(context);
        mainButton.setText(label != null ? label : "更多");
        mainButton.setTextColor(Color.WHITE);
        mainButton.setTextSize(13);
        mainButton.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#e71b11"));
        mainButton.setBackgroundDrawable(circle);
        mainButton.setVisibility(GONE);
        mainButton.setOnTouchListener(new DragListener());
        // Added in the constructor, before inflation adds the XML children, so it sits at index 0
        // and they start at index 1.
        addView(mainButton, new LayoutParams(buttonSize, buttonSize));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mainButton) continue;
            // Captured before bringToFront moves the main button to the end, so the first XML
            // child (index 1) reports 0, the second reports 1, and so on.
            final int index = indexOfChild(child) - 1;
            child.setVisibility(GONE);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onChildButtonClick(index);
                    // A child tap also hides the children and, if they were open, sends
                    // STATUS_CLOSE.
                    closeSuspendButton();
                }
            });
        }
        mainButton.bringToFront();
    }

    public void setOnSuspendListener(OnSuspendListener listener) {
        this.listener = listener;
    }

    public void showSuspendButton() {
        mainButton.setVisibility(VISIBLE);
    }

    /** Hides the child buttons; the main button stays. */
    public void closeSuspendButton() {
        if (!opened) return;
        opened = false;
        setChildrenVisible(false);
        if (listener != null) listener.onButtonStatusChanged(STATUS_CLOSE);
    }

    /**
     * Places the main button at the right (or left) edge, with its top at percent % of this
     * layout's height.
     */
    public void setPosition(boolean right, int percent) {
        this.right = right;
        this.percent = Math.max(0, Math.min(percent, 100));
        if (getHeight() > 0) placeButton();
    }

    /** Applied again whenever the layout gets its size (it may still be hidden at setPosition). */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeButton();
    }

    private void placeButton() {
        // Top offset within the free height: height 1000, buttonSize 156 and percent 50 give (1000
        // - 156) * 50 / 100 = 422.
        mainButton.setY((getHeight() - buttonSize) * percent / 100f);
        snapToSide();
    }

    private void snapToSide() {
        mainButton.setX(right ? getWidth() - buttonSize : 0);
        int y = (int) mainButton.getY();
        for (int i = 0, n = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mainButton) continue;
            n++;
            child.setX(right ? getWidth() - child.getWidth() : 0);
            // The nth child sits n button sizes above the main button, clamped at the top: with y
            // 500 and size 156 the children land at 344, 188, 32, then 0 and 0.
            child.setY(Math.max(0, y - n * buttonSize));
        }
    }

    private void setChildrenVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) child.setVisibility(visible ? VISIBLE : GONE);
        }
        // Posted because children that were GONE may have no width yet; after the next layout pass
        // snapToSide can align them to the right edge.
        if (visible) post(new Runnable() {
            @Override
            public void run() {
                snapToSide();
            }
        });
    }

    private void onMainClick() {
        // With no XML children there is nothing to open, so only STATUS_CLICK is sent; otherwise
        // STATUS_OPEN or STATUS_CLOSE comes first, then STATUS_CLICK.
        if (getChildCount() > 1) {
            opened = !opened;
            setChildrenVisible(opened);
            if (listener != null) listener.onButtonStatusChanged(opened ? STATUS_OPEN : STATUS_CLOSE);
        }
        if (listener != null) listener.onButtonStatusChanged(STATUS_CLICK);
    }

    private class DragListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getRawX();
                    downY = e.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                    // Movement within the touch slop still counts as a tap; once past it, the
                    // gesture stays a drag until the next ACTION_DOWN.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) dragging = true;
                    if (dragging) {
                        v.setX(Math.max(0, Math.min(startX + dx, getWidth() - buttonSize)));
                        v.setY(Math.max(0, Math.min(startY + dy, getHeight() - buttonSize)));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // The button's centre decides the side: width 1080, size 156 and x 400
                        // give a centre of 478, left of 540, so the button snaps left.
                        right = v.getX() + buttonSize / 2f > getWidth() / 2f;
                        snapToSide();
                    } else {
                        onMainClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture neither clicks nor snaps, so the button stays where the
                    // drag left it.
                    return true;
                default:
                    return false;
            }
        }
    }
}
