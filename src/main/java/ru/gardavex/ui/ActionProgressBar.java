/*
 * Circular indicator drawn as a ring of twelve separately coloured arcs with gaps between them,
 * which a rotate animation turns while the view is shown. init loads the twelve colours, the
 * stroke width and the animation. onDraw walks the sectors clockwise from the top and takes one
 * colour per arc from color(), which advances the shared colorIndex. setVisibility starts the
 * animation when the view becomes visible and clears it otherwise.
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

public class ActionProgressBar extends View {
    public static final String TAG = "ActionProgressBar";
    private static final int CIRCLE_ANGLE = 360;
    private static final int SECTORS_COUNT = 12;
    private static final int SKIP_SECTOR_NUMBER = 4;
    /**
     * Each sector spans 30 degrees: 24 are drawn and 6 are left as a gap.
     */
    private static final int SECTOR_ANGLE = CIRCLE_ANGLE / SECTORS_COUNT;
    private static final int SECTOR_GAP_ANGLE = 6;
    private static final int SECTOR_HALF_GAP_ANGLE = 3;
    private static final int SWEEP_ANGLE = SECTOR_ANGLE - SECTOR_GAP_ANGLE;
    /**
     * The first arc starts 3 degrees past the top (-90 on the canvas, where 0 points right), so
     * each gap is centred on a sector boundary. The first arc covers -87 to -63, and the next one
     * starts at -57.
     */
    private static final int START_ANGLE = -90 + SECTOR_HALF_GAP_ANGLE;
    private static final int DEFAULT_START_ANGLE = -90;
    private static final int DEFAULT_THICKNESS_DP = 8;
    /**
     * Index of the next colour that color() hands out; it goes back to 0 after each frame.
     */
    private int colorIndex;
    private float strokeWidth;
    private float strokeOffset;
    private Paint progressPaint;
    private RectF rectF;
    private int[] colors = new int[SECTORS_COUNT];
    private Animation animation;

    public ActionProgressBar(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ActionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ActionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public ActionProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        rectF = new RectF();
        // The colours are stored in reverse of their resource numbering, so the arc drawn first,
        // at the top, uses action_progress_12.
        colors[0] = getResources().getColor(R.color.action_progress_12);
        colors[1] = getResources().getColor(R.color.action_progress_11);
        colors[2] = getResources().getColor(R.color.action_progress_10);
        colors[3] = getResources().getColor(R.color.action_progress_9);
        colors[4] = getResources().getColor(R.color.action_progress_8);
        colors[5] = getResources().getColor(R.color.action_progress_7);
        colors[6] = getResources().getColor(R.color.action_progress_6);
        colors[7] = getResources().getColor(R.color.action_progress_5);
        colors[8] = getResources().getColor(R.color.action_progress_4);
        colors[9] = getResources().getColor(R.color.action_progress_3);
        colors[10] = getResources().getColor(R.color.action_progress_2);
        colors[11] = getResources().getColor(R.color.action_progress_1);
        // The default is 8 dp in pixels, truncated to a whole pixel (16 px at density 2). A
        // strokeWidth attribute in the layout replaces it.
        strokeWidth = (int) (DEFAULT_THICKNESS_DP * getResources().getDisplayMetrics().density);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionProgressBar, defStyleAttr, defStyleRes);
            try {
                strokeWidth = a.getDimensionPixelSize(R.styleable.ActionProgressBar_strokeWidth, (int) strokeWidth);
            } finally {
                a.recycle();
            }
        }
        // A stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // the whole ring inside the view bounds.
        strokeOffset = strokeWidth / 2;
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(colors[colorIndex]);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
    }

    @Override
    public void setVisibility(int visibility) {
        int visibilityOld = getVisibility();
        super.setVisibility(visibility);
        // Rotation starts only when the view changes to VISIBLE, so repeated VISIBLE calls don't
        // restart it. INVISIBLE and GONE both stop it.
        if (visibility == VISIBLE) {
            if (visibilityOld != VISIBLE) startAnimation(animation);
        } else clearAnimation();
    }

    protected void onDraw(Canvas canvas) {
        rectF.set(strokeOffset, strokeOffset, getWidth() - strokeOffset, getHeight() - strokeOffset);
        // draw each sector in its own color
        int startAngle = START_ANGLE;
        for (int i = 1; i <= SECTORS_COUNT; i++) {
            progressPaint.setColor(color());
            canvas.drawArc(rectF, startAngle, SWEEP_ANGLE, false, progressPaint);
            startAngle += SECTOR_ANGLE;
        }
        // Resetting here makes every frame start with colors[0], so each sector keeps its colour;
        // the apparent motion comes only from the view animation.
        colorIndex = 0;
    }

    private int color() {
        // Wraps to the first colour after the last, keeping the index inside the twelve-entry
        // array.
        if (colorIndex > SECTORS_COUNT - 1) colorIndex = 0;
        return colors[colorIndex++];
    }
}
