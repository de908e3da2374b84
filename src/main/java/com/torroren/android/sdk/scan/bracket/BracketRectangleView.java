/*
 * Places a square, rounded, stroked view from a centre point and side length, pulses it with a
 * scale animation, and turns its geometry into the camera viewport stored in MetricsUtil. The
 * constructor derives the top-left corner and stroke width, then applies the background, size and
 * position. setMetricsVPandCamera later reads the same fields to compute the viewport and the
 * focus point.
 */
package com.torroren.android.sdk.scan.bracket;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.scan.camera.CameraDelegate;
import com.torroren.android.sdk.utils.device.MetricsUtil;

public class BracketRectangleView extends View {

    private int strokeWidth;
    public float xPos;
    public float yPos;
    public float sideLength;
    /**
     * Public and non-final; the value is read when startBounceAnimation runs, so a change affects
     * only animations started afterwards.
     */
    public static int BRACKET_BOUNCE_ANIMATION = 1000;
    ObjectAnimator oaBracketMainX;
    ObjectAnimator oaBracketMainY;

    public BracketRectangleView(Context context, float centerX, float centerY, float sideLength) {
        super(context);
        this.sideLength =  sideLength;
        xPos = centerX - sideLength/2;
        yPos =  centerY - sideLength/2;
        // Truncated to int: a side of 720 gives a stroke of 10, and any side under 72 gives 0.
        strokeWidth = (int) (sideLength / 72f);
        setBackground();
    }

    // Sets background drawable with attributes defined above
    protected void setBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // The 60-pixel corner radius is fixed and does not scale with sideLength.
        drawable.setCornerRadius(60f);
        drawable.setStroke(strokeWidth, CheckIfReal.getCheckIfReal().getColorInterface().getBracket_color_not_ready());
        // Calls View.setBackground(Drawable), a different overload from this method.
        setBackground(drawable);
        setLayoutParams(new ViewGroup.LayoutParams((int)sideLength, (int)sideLength));
        // Right-to-left layouts negate the x position, and getCenterX below has a matching
        // right-to-left branch.
        if(getContext().getResources().getBoolean(R.bool.is_right_to_left)){
            setX(-xPos);
        }else{
            setX(xPos);
        }
        setY(yPos);
    }

    public float getCenterX() {
        if(getContext().getResources().getBoolean(R.bool.is_right_to_left)){
            return xPos - sideLength / 2f;
        }else{
            return xPos + sideLength / 2f;
        }

    }

    public float getCenterY() {
        return yPos + sideLength / 2f;
    }

    protected void startBounceAnimation() {
        // Animate x and y axis
        // Kept in the fields, so stopAnimation can cancel them.
        oaBracketMainX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.9f, 1.0f);
        oaBracketMainX.setDuration(BRACKET_BOUNCE_ANIMATION);
        oaBracketMainX.setInterpolator(new LinearInterpolator());
        oaBracketMainX.setRepeatCount(ValueAnimator.INFINITE);
        oaBracketMainX.start();

        // Y uses the same duration and interpolator and starts right after X, so both axes pulse
        // together between full size and 90 percent.
        oaBracketMainY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.9f, 1.0f);
        oaBracketMainY.setDuration(BRACKET_BOUNCE_ANIMATION);
        oaBracketMainY.setInterpolator(new LinearInterpolator());
        oaBracketMainY.setRepeatCount(ValueAnimator.INFINITE);
        oaBracketMainY.start();
    }

    public void stopAnimation() {
        if (oaBracketMainX != null) {
            // cancel() stops each animator where it is, so the scale can remain below 1 after
            // stopping.
            oaBracketMainX.cancel();
            oaBracketMainX = null;
        }
        if (oaBracketMainY != null) {
            oaBracketMainY.cancel();
            oaBracketMainY = null;
        }
    }

    public void setMetricsVPandCamera(CameraDelegate cameraDelegate){
        // derive the viewport from the bracket and hand its centre to the camera for metering/focus
        float viewportWidth = (float) ((double) sideLength * CheckIfReal.getCheckIfReal().getViewPortFactor());
        float viewportHeight = (float) ((double) sideLength * CheckIfReal.getCheckIfReal().getViewPortFactor());

        // Midpoint in preview coordinates: an xPos of 100, a preview x offset of -20 and a side of
        // 400 give 100 + 20 + 200 = 320.
        float viewPortXMid = (xPos + Math.abs(MetricsUtil.getPreviewXpos())) + (sideLength / 2);
        float viewPortYMid = (yPos + Math.abs(MetricsUtil.getPreviewYpos())) + (sideLength / 2);

        // When the lens orientation is 270 or the facing value is 1, y is measured from the other
        // edge of the preview. With a preview height of 1000, a midpoint of 320 and a viewport
        // height of 200, the top becomes 1000 - 420 = 580 instead of 220.
        if (MetricsUtil.cameraLensOrientation == 270 || CheckIfReal.getCheckIfReal().getCameraFacing() == 1) {
            MetricsUtil.setViewPortXpos(viewPortXMid - viewportWidth/2);
            MetricsUtil.setViewPortYpos((MetricsUtil.getPreviewYlength() -(viewPortYMid + (viewportHeight/ 2))));
            MetricsUtil.setViewPortXlength(viewportWidth);
            MetricsUtil.setViewPortYlength(viewportHeight);
        } else {
            MetricsUtil.setViewPortXpos(viewPortXMid - viewportWidth/2);
            MetricsUtil.setViewPortYpos(viewPortYMid - viewportHeight/2);
            MetricsUtil.setViewPortXlength(viewportWidth);
            MetricsUtil.setViewPortYlength(viewportHeight);
        }
        // The metrics are stored even without a camera delegate, and in both branches the focus
        // point passed is the unflipped midpoint.
        if (cameraDelegate != null) {
            cameraDelegate.setMeteringFocusArea(viewPortXMid, viewPortYMid);
        }
    }
}
