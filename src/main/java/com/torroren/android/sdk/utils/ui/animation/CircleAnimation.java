/*
 * Animates a RelativeLayout as a square whose side follows the display's x length, shrinking to
 * 80% and growing back within 500 ms. The animator is returned while already running, so the
 * caller can cancel or observe it.
 */
package com.torroren.android.sdk.utils.ui.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.RelativeLayout;

import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;

public class CircleAnimation {
    public static ValueAnimator startAnimation(Context context, final RelativeLayout view) {
        // Three keyframes: for a display x length of 1080 the side goes 1080, 864, 1080, with the
        // float product truncated to an int.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) MetricsUtil.getDisplayXlength(context), (int) (MetricsUtil.getDisplayXlength(context) * 0.8), (int) MetricsUtil.getDisplayXlength(context));
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            try {
                int val = (Integer) valueAnimator1.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = val;
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            } catch (Exception e) {
                LogAV.e(e.getMessage());
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();

        return valueAnimator;
    }
}
