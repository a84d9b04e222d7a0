/*
 * Builds a loading indicator in code: four coloured images sit at the left, top, right and bottom
 * edges, with a caption centred over them. One AnimatorSet spins the images endlessly, two
 * clockwise and two anticlockwise. startAnimation and stopAnimation toggle that set, and
 * stopAnimation also turns every child back upright.
 */
package ru.gardavex.key.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import ru.gardavex.key.R;

public class ProgressView extends FrameLayout {

    AnimatorSet animator;
    private ImageView blueView;
    private ImageView greenView;
    private ImageView redView;
    private ImageView yellowView;
    private TextView textView;

    public ProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Called from every constructor, so the children and the animator exist before setText or the
     * animation methods can run.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The layout's own AttributeSet is handed to each child, so each child reads its styled
        // attributes from the same XML element as this view.
        blueView = new AppCompatImageView(context, attrs);
        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Each image is WRAP_CONTENT and pinned by gravity: blue to the left edge, green to the
        // top, red to the right and yellow to the bottom, each centred on the other axis.
        blueParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        blueView.setLayoutParams(blueParams);
        blueView.setImageResource(R.drawable.blue);

        greenView = new AppCompatImageView(context, attrs);
        FrameLayout.LayoutParams greenParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        greenParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        greenView.setLayoutParams(greenParams);
        greenView.setImageResource(R.drawable.green);

        redView = new AppCompatImageView(context, attrs);
        FrameLayout.LayoutParams redParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        redParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        redView.setLayoutParams(redParams);
        redView.setImageResource(R.drawable.red);

        yellowView = new AppCompatImageView(context, attrs);
        FrameLayout.LayoutParams yellowParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        yellowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        yellowView.setLayoutParams(yellowParams);
        yellowView.setImageResource(R.drawable.yellow);

        textView = new AppCompatTextView(context, attrs);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textParams);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setAllCaps(true);

        // FrameLayout draws children in the order they were added, so the caption, added last, is
        // drawn above the images.
        addView(blueView);
        addView(greenView);
        addView(redView);
        addView(yellowView);
        addView(textView);

        animator = new AnimatorSet();
        // Duration and interpolator set on the AnimatorSet apply to each child animator, so every
        // image turns once per 2000 ms at a steady 180 degrees per second.
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        ObjectAnimator blueAnimator = ObjectAnimator.ofFloat(blueView, "rotation", 0f, 360f);
        // RESTART jumps from 360 back to 0, which does not show because both angles give the same
        // orientation.
        blueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blueAnimator.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator greenAnimator = ObjectAnimator.ofFloat(greenView, "rotation", 0f, 360f);
        greenAnimator.setRepeatCount(ValueAnimator.INFINITE);
        greenAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Red and yellow go to -360, turning anticlockwise against blue and green.
        ObjectAnimator redAnimator = ObjectAnimator.ofFloat(redView, "rotation", 0f, -360f);
        redAnimator.setRepeatCount(ValueAnimator.INFINITE);
        redAnimator.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator yellowAnimator = ObjectAnimator.ofFloat(yellowView, "rotation", 0f, -360f);
        yellowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        yellowAnimator.setRepeatMode(ValueAnimator.RESTART);
        animator.playTogether(blueAnimator, greenAnimator, redAnimator, yellowAnimator);
    }

    /**
     * Takes a string resource id, not a number to display.
     */
    public void setText(int text) {
        textView.setText(text);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Starts only when the set is not already running, leaving a running animation untouched.
     */
    public void startAnimation() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * cancel leaves each image at the angle it had reached, so every child, the text included, is
     * set back to 0 degrees; if nothing is running, nothing is reset.
     */
    public void stopAnimation() {
        if (animator.isRunning()) {
            animator.cancel();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0f);
            }
        }
    }
}
