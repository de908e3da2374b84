/*
 * Provides a square view centred on a BracketRectangleView and sized to a fifth of its width, plus
 * a way to cancel whatever animator is stored in imageAnimation.
 */
package com.torroren.android.sdk.scan.bracket;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class BracketNetworkView extends View {

    protected ValueAnimator imageAnimation;
    Context context;

    public BracketNetworkView(Context context, BracketRectangleView bracketViewStd) {
        super(context);
        this.context = context;

        // square a fifth of the bracket's width, centred on the bracket
        int size = bracketViewStd.getWidth() / 5;
        // getWidth() is the laid-out width, so it is 0 until the bracket has been laid out; a
        // width of 500 gives size 100, placed 50 to the left of and above the centre.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
        setLayoutParams(params);
        setX(bracketViewStd.getCenterX() - (size / 2));
        setY(bracketViewStd.getCenterY() - (size / 2));

    }

    public void stopAnimation() {
        // Nulling the field after cancelling makes repeated calls do nothing.
        if (imageAnimation != null) {
            imageAnimation.cancel();
            imageAnimation = null;
        }
    }
}
