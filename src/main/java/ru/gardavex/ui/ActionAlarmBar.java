/*
 * Custom view that strokes a ring of twelve equal arcs separated by small gaps and fades in when
 * it becomes visible. Stroke width, color and a disabled flag come from XML attributes in init; a
 * disabled view neither draws the ring nor animates. setVisibility starts the fade-in only on a
 * change into VISIBLE and clears it for any other visibility, and onDraw recomputes the ring's
 * bounds from the current size on every frame.
 */
package ru.gardavex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ActionAlarmBar extends View {

    public static final String TAG = "ActionAlarmBar";

    private static final int DEFAULT_ALARM_COLOR = 0xffe6500f;

    private static final int DEFAULT_THICKNESS_DP = 8;
    private static final int DEFAULT_START_ANGLE = -90;
    private static final int CIRCLE_ANGLE = 360;
    private static final int SECTORS_COUNT = 12;
    /**
     * Derived angles in degrees: 360 / 12 = 30 per sector, of which 24 is drawn (SWEEP_ANGLE) and
     * 6 left blank. Starting at -90 + 3 = -87 centers one gap on the top of the ring, and each
     * further gap lies a multiple of 30 degrees away from it.
     */
    private static final int SECTOR_ANGLE = CIRCLE_ANGLE / SECTORS_COUNT;
    private static final int SECTOR_GAP_ANGLE = 6;
    private static final int SWEEP_ANGLE = SECTOR_ANGLE - SECTOR_GAP_ANGLE;
    private static final int SECTOR_HALF_GAP_ANGLE = SECTOR_GAP_ANGLE / 2;
    private static final int START_ANGLE = DEFAULT_START_ANGLE + SECTOR_HALF_GAP_ANGLE;

    private Paint progressPaint;
    private RectF rectF = new RectF();
    private float strokeWidth;
    private float strokeOffset;
    private Animation animation;
    private boolean disabled;

    public ActionAlarmBar(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ActionAlarmBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ActionAlarmBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public ActionAlarmBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Default thickness in whole pixels: 16 at density 2.0, or 12 at density 1.5 after
        // truncation. An XML strokeWidth attribute overrides it.
        strokeWidth = (int) (getResources().getDisplayMetrics().density * DEFAULT_THICKNESS_DP);
        int strokeColor = DEFAULT_ALARM_COLOR;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ActionAlarmBar, defStyle, defStyleRes);
            try {
                strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ActionAlarmBar_strokeWidth, (int) strokeWidth);
                strokeColor = typedArray.getColor(R.styleable.ActionAlarmBar_alarmColor, DEFAULT_ALARM_COLOR);
                disabled = typedArray.getBoolean(R.styleable.ActionAlarmBar_disabled, false);
            } finally {
                typedArray.recycle();
            }
        }

        // Canvas centers a stroke on its path, so insetting the oval by half the width keeps the
        // whole stroke inside the view.
        strokeOffset = strokeWidth / 2;

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(strokeColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        // Loaded once here and reused by every setVisibility call.
        animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super.setVisibility changes it, so the fade-in starts only on a change into
        // VISIBLE, and a repeated VISIBLE call does not restart it.
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        if (!disabled) {
            if (visibility == VISIBLE) {
                if (oldVisibility != VISIBLE) {
                    startAnimation(animation);
                }
            } else {
                clearAnimation();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A disabled view falls back to View's drawing and shows no ring.
        if (disabled) {
            super.onDraw(canvas);
        } else {
            rectF.set(strokeOffset, strokeOffset, getWidth() - strokeOffset, getHeight() - strokeOffset);

            float sa = START_ANGLE;
            // Draws 12 arcs starting at -87, -57, and so on up to 243 degrees, each 24 degrees
            // long.
            for (int i = 1; i <= SECTORS_COUNT; i++) {
                canvas.drawArc(rectF, sa, SWEEP_ANGLE, false, progressPaint);
                sa += SECTOR_ANGLE;
            }
        }
    }

}
