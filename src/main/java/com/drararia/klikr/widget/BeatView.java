/*
 * Draws a pulse made of a filled centre dot plus RINGS rings that a repeating ValueAnimator grows
 * and fades. On each frame the animator writes fraction and calls invalidate, and onDraw reads
 * fraction to place the rings. The view counts as running exactly while animator is non-null.
 */
package com.drararia.klikr.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * <p>
 *     搜索设备时的脉冲动画：一个实心圆，外面的圆环不断扩大并淡出
 * </p>
 * start() begins the beat and stop() ends it; the view shows only the centre dot while stopped.
 */
public class BeatView extends View {
    private static final int RINGS = 3;
    /**
     * Milliseconds for one ring to travel from the dot to the edge.
     */
    private static final long PERIOD = 1800;
    private Paint dotPaint;
    private Paint ringPaint;
    private ValueAnimator animator;
    private float fraction;

    public BeatView(Context context) {
        super(context);
        init();
    }

    public BeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(0xff7dcfff);
        dotPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(0xff7dcfff);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void start() {
        // A second start while running is ignored, so no extra animator is stacked.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PERIOD);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // invalidate then redraws at once without the rings.
        fraction = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Sizes follow the view: in a 200x200 view, max is 100, the dot radius 25 and the ring
        // stroke 3.5.
        float max = Math.min(cx, cy);
        float dot = max / 4;
        ringPaint.setStrokeWidth(max / 40 + 1);
        if (animator != null) {
            // The rings are spread evenly over one period; each grows from the dot to the edge
            // and fades out as it grows.
            for (int i = 0; i < RINGS; i++) {
                // Offsets of 1/RINGS keep the rings apart. For example, at fraction 0.5 the third
                // ring has f = (0.5 + 0.667) % 1 = 0.167, alpha 212 and radius 25 + 75 * 0.167 ≈
                // 37.5 in a 200-pixel view.
                float f = (fraction + (float) i / RINGS) % 1f;
                ringPaint.setAlpha((int) (255 * (1 - f)));
                canvas.drawCircle(cx, cy, dot + (max - dot) * f, ringPaint);
            }
        }
        // Drawn last so the dot covers the inner part of any ring.
        canvas.drawCircle(cx, cy, dot, dotPaint);
    }
}
