/*
 * Frame container that turns a press on an ActionButton into a filled circle that grows from the
 * centre, and reports a long press once the circle reaches full size. onDown and onUp, called
 * through the ActionButton touch listener, switch the drawLongPress flag. While that flag is set,
 * onDraw enlarges radius by step on each frame and asks for another frame. maxRadius starts at
 * half the screen width and is replaced once, from the first window insets, according to whether
 * the screen is round.
 */
package ru.gardavex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class ActionLayout extends FrameLayout implements ActionButton.OnTouchListener {
    private static final String TAG = "ActionLayout";
    private int screenWidth;
    private int screenHeight;
    /**
     * Starting radius in pixels: half the action button width, unless the minRadius attribute
     * gives a nonzero value.
     */
    private int minRadius;
    private int maxRadius;
    /**
     * Growth per frame, equal to one millimetre in pixels.
     */
    private int step;
    private int radius;
    /**
     * Makes sure maxRadius is computed from the first insets only.
     */
    private boolean shapeDetected;
    private boolean drawLongPress;
    private Paint bgPaint;
    private OnLongPressListener onLongPressListener;

    public ActionLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public ActionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!shapeDetected) {
            shapeDetected = true;
            // A round screen stops the circle at its edge. Otherwise the circle grows to half the
            // diagonal of a square of side screenWidth so it covers the corners; for example,
            // width 320 gives sqrt(204800)/2, about 226.
            if (insets.isRound()) maxRadius = screenWidth / 2;
            else maxRadius = (int) (Math.sqrt(2 * screenWidth * screenWidth) / 2);
        }
        return super.onApplyWindowInsets(insets);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // FrameLayout skips onDraw by default, so without this call the circle would never be
        // drawn.
        setWillNotDraw(false);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        minRadius = (int) (getResources().getDimension(R.dimen.action_btn_width) / 2);
        maxRadius = screenWidth / 2;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionLayout, defStyleAttr, defStyleRes);
            try {
                int radius = a.getDimensionPixelSize(R.styleable.ActionLayout_minRadius, 0);
                if (radius != 0) minRadius = radius;
            } finally {
                a.recycle();
            }
        }
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(getResources().getColor(R.color.bg_color));
        bgPaint.setStyle(Paint.Style.FILL);
        step = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, 1, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float centerX = getWidth() / 2f;
        final float centerY = getHeight() / 2f;
        // Each frame draws the current circle, enlarges it and requests another frame. Children
        // draw after onDraw, so the circle sits beneath them. For example, with minRadius 40,
        // maxRadius 160 and step 8, sixteen circles are drawn (40 to 160), and the next frame
        // fires the listener.
        if (drawLongPress && radius <= maxRadius) {
            canvas.drawCircle(centerX, centerY, radius, bgPaint);
            radius += step;
            invalidate();
        } else if (drawLongPress) {
            drawLongPress = false;
            if (onLongPressListener != null) onLongPressListener.onLongPress(this);
            invalidate();
        }
        super.onDraw(canvas);
    }

    public void onDown(ActionButton view) {
        // Every press restarts the circle from minRadius, whatever size the previous press
        // reached.
        radius = minRadius;
        drawLongPress = true;
        invalidate();
    }

    public void onUp(ActionButton view) {
        // Once the flag is false, onDraw neither grows the circle nor fires the listener, so
        // releasing early cancels the long press.
        drawLongPress = false;
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    public interface OnLongPressListener {
        void onLongPress(ActionLayout actionLayout);
    }
}
