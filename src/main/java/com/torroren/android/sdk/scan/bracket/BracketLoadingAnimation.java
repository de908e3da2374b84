/*
 * Draws an indeterminate spinner arc into a host View by combining two endless value animators.
 * One animator rotates a global angle through a full turn every 2000 ms, and the other sweeps an
 * arc length every 700 ms. Each time the sweep repeats, the drawing switches between a growing and
 * a shrinking arc. draw() reads the values the animators store, and only the sweep animator
 * invalidates the host view. start and stop run and cancel both animators as one set, and dispose
 * tears them down.
 */
package com.torroren.android.sdk.scan.bracket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class BracketLoadingAnimation extends Drawable implements Animatable {
    private final RectF fBounds = new RectF();
    private View mAnimatedView;
    private Paint mPaint;
    private float mBorderWidth;

    private ValueAnimator mValueAnimatorAngle;
    private ValueAnimator mValueAnimatorSweep;
    private AnimatorSet mAnimatorSet;

    /**
     * Subtracted from the start angle in draw(); toggleAppearingMode advances it by 100 degrees at
     * each switch to growing mode.
     */
    private float mCurrentGlobalAngleOffset;
    private float mCurrentGlobalAngle;
    private float mCurrentSweepAngle;
    private boolean mRunning;
    /**
     * Starts false, so the first cycle draws the shrinking form of the arc.
     */
    private boolean mModeAppearing;
    /**
     * Gates invalidation: it is cleared at each sweep repeat and set again once the sweep value
     * drops below 5.
     */
    private boolean shouldDraw;

    private static final Interpolator ANGLE_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator SWEEP_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    private static final int ANGLE_ANIMATOR_DURATION = 2000;
    private static final int SWEEP_ANIMATOR_DURATION = 700;
    private static final Float MIN_SWEEP_ANGLE = 50f;


    public BracketLoadingAnimation(View v, float borderWidth, int color) {
        mAnimatedView = v;
        mBorderWidth = borderWidth;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setColor(color);
        setupAnimations();
        shouldDraw = true;
        mAnimatorSet = new AnimatorSet();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The stroke is centred on the arc's path, so insetting by half the border width plus half
        // a pixel keeps it inside the bounds; a border of 8 insets each edge by 4.5.
        super.onBoundsChange(bounds);

        // shape the bounds to fit for our circle
        fBounds.left = bounds.left + mBorderWidth / 2f + .5f;
        fBounds.right = bounds.right - mBorderWidth / 2f - .5f;
        fBounds.top = bounds.top + mBorderWidth / 2f + .5f;
        fBounds.bottom = bounds.bottom - mBorderWidth / 2f - .5f;
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }

        mRunning = true;
        // Both animators run as one set so their phases begin together; the guard above ignores a
        // second start while running.
        mAnimatorSet.playTogether(mValueAnimatorAngle, mValueAnimatorSweep);
        mAnimatorSet.start();
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        mRunning = false;
        // Cancelling the set stops both animators and leaves the stored angles at their last
        // values.
        mAnimatorSet.cancel();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        float startAngle = mCurrentGlobalAngle - mCurrentGlobalAngleOffset;
        float sweepAngle = mCurrentSweepAngle;

        // Growing mode draws 50 + s degrees, while shrinking mode draws 360 - s - 50 degrees
        // starting s degrees later. With s running from 0 to 260, growing goes from 50 to 310 and
        // shrinking from 310 to 50, so the arc length is continuous across each switch.
        if (!mModeAppearing) {
            sweepAngle = 360 - sweepAngle - MIN_SWEEP_ANGLE;
            startAngle = startAngle + mCurrentSweepAngle;
        } else {
            sweepAngle += MIN_SWEEP_ANGLE;
        }

        canvas.drawArc(fBounds, startAngle, sweepAngle, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    private void setupAnimations() {
        mValueAnimatorAngle = ValueAnimator.ofFloat(0, 360f);
        mValueAnimatorAngle.setInterpolator(ANGLE_INTERPOLATOR);
        mValueAnimatorAngle.setDuration(ANGLE_ANIMATOR_DURATION);
        mValueAnimatorAngle.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimatorAngle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator v) {
                // Only stores the angle; redraws are requested by the sweep listener below.
                mCurrentGlobalAngle = (Float) v.getAnimatedValue();
            }
        });

        // Range 0 to 260: a full turn minus the 50-degree minimum at each end.
        mValueAnimatorSweep = ValueAnimator.ofFloat(0, 360f - 2 * MIN_SWEEP_ANGLE);
        mValueAnimatorSweep.setInterpolator(SWEEP_INTERPOLATOR);
        mValueAnimatorSweep.setDuration(SWEEP_ANIMATOR_DURATION);
        mValueAnimatorSweep.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimatorSweep.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                toggleAppearingMode();
                // Suppresses invalidation right after the mode switch, until an update with a
                // sweep below 5 re-enables it.
                shouldDraw = false;
            }
        });
        mValueAnimatorSweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator v) {
                mCurrentSweepAngle = (Float) v.getAnimatedValue();
                if (mCurrentSweepAngle < 5) {
                    shouldDraw = true;
                }
                if (shouldDraw)
                    mAnimatedView.invalidate();
            }
        });
    }

    private void toggleAppearingMode() {
        mModeAppearing = !mModeAppearing;
        if (mModeAppearing) {
            // Offsets go 0, 100, 200, 300, then 40. A shrinking arc ends at start G - O + 260 with
            // 50 degrees. The next growing arc starts at G - (O + 100) = G - O - 100, the same
            // angle one full turn earlier, so the arc does not jump.
            mCurrentGlobalAngleOffset = (mCurrentGlobalAngleOffset + MIN_SWEEP_ANGLE * 2) % 360;
        }
    }

    public void dispose() {
        // Each animator is ended, stripped of its update listeners, cancelled and dropped; the set
        // is ended and cancelled, but its reference is kept.
        if (mValueAnimatorAngle != null) {
            mValueAnimatorAngle.end();
            mValueAnimatorAngle.removeAllUpdateListeners();
            mValueAnimatorAngle.cancel();
        }
        mValueAnimatorAngle = null;
        if (mValueAnimatorSweep != null) {
            mValueAnimatorSweep.end();
            mValueAnimatorSweep.removeAllUpdateListeners();
            mValueAnimatorSweep.cancel();
        }
        mValueAnimatorSweep = null;
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
            mAnimatorSet.cancel();
        }
    }
}
