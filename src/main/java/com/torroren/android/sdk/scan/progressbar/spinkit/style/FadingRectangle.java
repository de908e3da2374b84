/*
 * Shows a loading indicator made of 50 circle dots laid out by the rectangle container, each dot
 * flashing on and then fading out over a 1200 ms cycle. onCreateChild creates the dots and
 * staggers their start delays so the flash moves from dot to dot, and each Dot builds its own
 * alpha animator.
 */
package com.torroren.android.sdk.scan.progressbar.spinkit.style;

import android.animation.ValueAnimator;
import android.os.Build;

import com.torroren.android.sdk.scan.progressbar.spinkit.animation.SpriteAnimatorBuilder;
import com.torroren.android.sdk.scan.progressbar.spinkit.sprite.CircleSprite;
import com.torroren.android.sdk.scan.progressbar.spinkit.sprite.RectangleLayoutContainer;
import com.torroren.android.sdk.scan.progressbar.spinkit.sprite.Sprite;

public class FadingRectangle extends RectangleLayoutContainer {

    @Override
    public Sprite[] onCreateChild() {
        Dot[] childSprites = new Dot[50];

        for (int i = 0; i < childSprites.length; i++) {
            Dot dot = new Dot();
            childSprites[i] = dot;

            // Steps of 24 ms spread the 50 dots over exactly one 1200 ms cycle; on older API
            // levels the delays are shifted back one full cycle, running from -1200 (i=0) to -24
            // (i=49).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dot.setAnimationDelay(i * 24);
            } else {
                dot.setAnimationDelay(i * 24 - 1200);
            }

        }
        return childSprites;
    }

    private class Dot extends CircleSprite {

        Dot() {
            // Dots start invisible at half scale, so nothing shows before a dot's animation
            // begins.
            setAlpha(0);
            setScale(0.5f);
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            // Alpha stays 0 until 39% of the cycle (468 ms), jumps to 255 at 40% (480 ms), then
            // fades to 0 over the remaining 720 ms.
            float fractions[] = new float[]{0f, .39f, .4f, 1f};
            return new SpriteAnimatorBuilder(this)
                    .alpha(fractions, 0, 0, 255, 0)
                    .duration(1200L)
                    .easeInOut(fractions)
                    .build();
        }
    }
}
