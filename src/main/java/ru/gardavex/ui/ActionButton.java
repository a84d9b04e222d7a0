/*
 * Image button that paints its own filled circle behind the image. It picks one of two colors by
 * the activated state and switches both to pressed shades while a touch is down. Colors come from
 * XML attributes in init, and the native background is removed so only the circle shows. Each
 * touch event updates the paints, repaints, notifies a single ActionButton.OnTouchListener of
 * press start and end, and then goes on to ImageButton's normal handling.
 */
package ru.gardavex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class ActionButton extends ImageButton {

    private static final String TAG = "ActionButton";

    private static final int DEFAULT_ACTIVE_COLOR = 0xe58bc53f;
    private static final int PRESSED_ACTIVE_COLOR = 0xe567912e;
    private static final int DEFAULT_INACTIVE_COLOR = 0xe5e6500f;
    private static final int PRESSED_INACTIVE_COLOR = 0xe5b33b0c;

    /**
     * Normal and pressed colors for the activated and non-activated states; the defaults apply to
     * any attribute not set in XML.
     */
    private int activeColor = DEFAULT_ACTIVE_COLOR;
    private int activeColorPressed = PRESSED_ACTIVE_COLOR;
    private int inactiveColor = DEFAULT_INACTIVE_COLOR;
    private int inactiveColorPressed = PRESSED_INACTIVE_COLOR;

    /**
     * Created once; onTouchEvent switches their colors between normal and pressed, so no paint is
     * created while drawing.
     */
    private Paint bgActivePaint;
    private Paint bgInactivePaint;

    /**
     * When true, the listener callbacks are suppressed, but the pressed-color feedback still
     * happens.
     */
    private boolean ignoreTouch;

    private OnTouchListener listener;

    public ActionButton(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // убираем нативный фон кнопки
        setBackground(null);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ActionButton, defStyle, defStyleRes);
            try {
                activeColor = typedArray.getColor(R.styleable.ActionButton_onColor, DEFAULT_ACTIVE_COLOR);
                activeColorPressed = typedArray.getColor(R.styleable.ActionButton_onColorPressed, PRESSED_ACTIVE_COLOR);
                inactiveColor = typedArray.getColor(R.styleable.ActionButton_offColor, DEFAULT_INACTIVE_COLOR);
                inactiveColorPressed = typedArray.getColor(R.styleable.ActionButton_offColorPressed, PRESSED_INACTIVE_COLOR);
            } finally {
                typedArray.recycle();
            }
        }
        bgActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgActivePaint.setColor(activeColor);
        bgActivePaint.setStyle(Paint.Style.FILL);

        bgInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgInactivePaint.setColor(inactiveColor);
        bgInactivePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Рисуем свой фон
        float radius = getWidth() / 2f;
        // The circle is centered at (r, r) with r = width / 2, so on a view 100 px wide it spans 0
        // to 100 on both axes and fits a square view.
        if (isActivated()) {
            canvas.drawCircle(radius, radius, radius, bgActivePaint);
        } else {
            canvas.drawCircle(radius, radius, radius, bgInactivePaint);
        }
        // Called last so the image is drawn over the circle.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Both paints change together, so the pressed shade shows whichever state is currently
            // drawn.
            case MotionEvent.ACTION_DOWN:
                bgActivePaint.setColor(activeColorPressed);
                bgInactivePaint.setColor(inactiveColorPressed);
                if (!ignoreTouch && listener != null) {
                    listener.onDown(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is treated like UP, so the colors are restored and onUp fires even when the
            // gesture is aborted.
            case MotionEvent.ACTION_CANCEL:
                bgActivePaint.setColor(activeColor);
                bgInactivePaint.setColor(inactiveColor);
                if (!ignoreTouch && listener != null) {
                    listener.onUp(this);
                }
                break;
        }
        // Repaints on every event, including moves that changed no color.
        invalidate();
        // The superclass result is returned, so click and pressed-state handling work as usual.
        return super.onTouchEvent(event);
    }

    /**
     * Takes the nested OnTouchListener type, so it overloads rather than replaces
     * View.setOnTouchListener. Only one listener is held, a new call replaces it, and null clears
     * it.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        this.listener = listener;
    }

    public void setIgnoreTouch(boolean ignoreTouch) {
        this.ignoreTouch = ignoreTouch;
    }

    /**
     * Callbacks for press start and press end; onUp also covers cancelled gestures.
     */
    public interface OnTouchListener {
        void onDown(ActionButton actionButton);
        void onUp(ActionButton actionButton);
    }
}
