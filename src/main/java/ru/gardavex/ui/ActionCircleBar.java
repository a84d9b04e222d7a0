/*
 * Custom view that draws a ring of arcs starting from the top, showing as many as sectorsCount
 * says, and animates when its activated state changes. The XML mode chooses how: MODE_FILL runs
 * animators loaded from resources and targeted at this view, cancelling the opposite one first,
 * while MODE_ROTATE starts or clears a rotation view animation. Each real change of activation
 * resets the count to the XML default before animating, and setSectorsCount changes the count and
 * triggers a redraw.
 */
package ru.gardavex.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ActionCircleBar extends View {

    private static final String TAG = "ActionCircleBar";

    private static final int DEFAULT_THICKNESS_DP = 8;
    private static final float DEFAULT_START_ANGLE = -90;
    private static final int CIRCLE_ANGLE = 360;
    private static final int MIN_SECTORS_COUNT = 0;
    private static final int MAX_SECTORS_COUNT = 12;
    /**
     * 360 / 12 = 30 degrees per sector. Each arc sweeps 24 degrees, and the first starts at -90 +
     * 3 = -87, so the gaps are centered on the top of the ring and on every 30 degrees from it.
     */
    private static final int SECTOR_ANGLE = CIRCLE_ANGLE / MAX_SECTORS_COUNT;
    private static final int SECTOR_GAP_ANGLE = 6;
    private static final int SWEEP_ANGLE = SECTOR_ANGLE - SECTOR_GAP_ANGLE;
    private static final int SECTOR_HALF_GAP_ANGLE = SECTOR_GAP_ANGLE / 2;
    private static final float START_ANGLE = DEFAULT_START_ANGLE + SECTOR_HALF_GAP_ANGLE;

    private static final int MODE_FILL = 0;
    /**
     * Compared with the integer XML mode attribute; with any other value, setActivated resets the
     * count but starts no animation.
     */
    private static final int MODE_ROTATE = 1;

    private Paint circlePaint;
    private RectF rectF = new RectF();
    private float strokeOffset;
    /**
     * Running angle used by onDraw; it is advanced for each arc and reset to START_ANGLE at the
     * end of every draw.
     */
    private float startAngle = START_ANGLE;
    private Animation rotateAnimation;
    private Animator fillAnimator;
    private Animator emptyAnimator;

    /**
     * Текущее количество секторов отображающихся в виджете.
     */
    private int sectorsCount;
    /**
     * Количество секторов отображающихся в виджете если его состояние неактивное.
     */
    private int defaultSectorsCount;
    /**
     * Режим анимации виджета.
     */
    private int mode;

    public ActionCircleBar(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ActionCircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ActionCircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public ActionCircleBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Truncated to whole pixels, for example 16 at density 2.0.
        int strokeWidth = (int) (getResources().getDisplayMetrics().density * DEFAULT_THICKNESS_DP);
        defaultSectorsCount = MIN_SECTORS_COUNT;
        mode = MODE_FILL;
        int strokeColor = Color.RED;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ActionCircleBar, defStyle, defStyleRes);
            try {
                strokeColor = typedArray.getColor(R.styleable.ActionCircleBar_circleColor, strokeColor);
                strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ActionCircleBar_strokeWidth, strokeWidth);
                defaultSectorsCount = typedArray.getInt(R.styleable.ActionCircleBar_sectorsCount, MIN_SECTORS_COUNT);
                mode = typedArray.getInt(R.styleable.ActionCircleBar_mode, MODE_FILL);
            } finally {
                typedArray.recycle();
            }
        }

        sectorsCount = defaultSectorsCount;
        // Insetting by half the stroke width keeps the centered stroke inside the view bounds.
        strokeOffset = strokeWidth / 2f;

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(strokeColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);

        // Animators are loaded only from API 11; below that both fields stay null, and each use of
        // them sits behind the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fillAnimator = AnimatorInflater.loadAnimator(context, R.animator.fill);
            fillAnimator.setTarget(this);
            emptyAnimator = AnimatorInflater.loadAnimator(context, R.animator.empty);
            emptyAnimator.setTarget(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds follow the current size on every draw.
        rectF.set(strokeOffset, strokeOffset, getWidth() - strokeOffset, getHeight() - strokeOffset);

        // With sectorsCount 3 this draws arcs starting at -87, -57 and -27 degrees; a count of
        // zero or less draws nothing.
        for (int i = 0; i < sectorsCount; i++) {
            canvas.drawArc(rectF, startAngle, SWEEP_ANGLE, false, circlePaint);
            startAngle += SECTOR_ANGLE;
        }
        startAngle = START_ANGLE;

        // The count is capped only after drawing: a value above 12 from setSectorsCount is drawn
        // in full this time, with arcs past the twelfth wrapping over the first ones, and is then
        // stored as 12.
        if (sectorsCount > MAX_SECTORS_COUNT) {
            sectorsCount = MAX_SECTORS_COUNT;
        }
    }

    @SuppressWarnings("UnnecessaryOverridingMethod")
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @SuppressWarnings("UnnecessaryOverridingMethod")
    @Override
    public float getAlpha() {
        return super.getAlpha();
    }

    @Override
    public void setActivated(boolean activated) {
        // An unchanged state is still passed to View, but it neither resets the count nor restarts
        // any animation.
        if (isActivated() == activated) {
            super.setActivated(activated);
            return;
        }

        super.setActivated(activated);
        // Each real change starts from the default count given in XML.
        sectorsCount = defaultSectorsCount;
        if (activated) {
            if (mode == MODE_FILL) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The opposite animator is cancelled first, so fill and empty never run at the
                    // same time.
                    emptyAnimator.cancel();
                    fillAnimator.start();
                }
            } else if (mode == MODE_ROTATE) {
                startAnimation(rotateAnimation);
            }
        } else {
            if (mode == MODE_FILL) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    fillAnimator.cancel();
                    emptyAnimator.start();
                }
            } else if (mode == MODE_ROTATE) {
                clearAnimation();
            }
        }
    }

    public int getSectorsCount() {
        return sectorsCount;
    }

    /**
     * Stores the count as given, with no range check, and schedules a redraw; onDraw caps values
     * above 12 after drawing them.
     */
    public void setSectorsCount(int sectorsCount) {
        this.sectorsCount = sectorsCount;
        invalidate();
    }
}
