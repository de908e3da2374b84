/*
 * Draws two centred, translucent circles whose radii rise and fall as a repeating animator moves a
 * shared fraction from 0 to 1. The animator's update listener stores that fraction and invalidates
 * the drawable, and draw() turns it into one scale per circle. Nothing moves until start() is
 * called, and stop() cancels the cycle.
 */
package com.torroren.android.sdk.scan.progressbar.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Loading spinner: two circles of one colour that grow and shrink in turn, one half cycle apart.
 */
public class DoubleBounce extends Drawable implements Animatable {

    /**
     * Length of one cycle in milliseconds; each circle grows and shrinks once per cycle.
     */
    private static final long DURATION = 2000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Last animated value, in [0, 1]; the listener writes it and draw() reads it, and it stays 0
     * until the first update.
     */
    private float fraction;

    public DoubleBounce() {
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Fits the circle to the smaller side, so 200 by 100 bounds give a full radius of 50.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        int alpha = paint.getAlpha();
        // Both circles draw at 60% of the current alpha, so 255 becomes 153 by integer division;
        // the alpha is put back afterwards so the value from setAlpha is kept.
        paint.setAlpha(alpha * 6 / 10);
        // Scale goes 0 -> 1 -> 0 over a cycle; the second circle is half a cycle behind.
        for (float shift : new float[]{0f, 0.5f}) {
            float phase = (fraction + shift) % 1f;
            // At fraction 0.5 the first circle has phase 0.5 and scale 1 while the second has
            // phase 0 and scale 0; at 0.25 both have scale 0.5.
            float scale = 1f - Math.abs(2f * phase - 1f);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * scale, paint);
        }
        paint.setAlpha(alpha);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The check means a second start() call leaves a cycle that is already running alone.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Only the listener writes fraction, so after a cancel it keeps its last value and later
        // draws show the circles where they stopped.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
