/*
 * Sizes and places a camera preview TextureView so it covers the display while keeping the camera
 * frame's aspect ratio, scaled by the configured software zoom factor. setSurfaceViewSize computes
 * layout params from the frame and display lengths held in MetricsUtil and writes the resulting
 * preview lengths back there. It then shifts the view to centre any overflow and records the final
 * position in MetricsUtil for other code to read. onMeasure separately fits the view inside its
 * measure spec to an optional width:height ratio.
 */
package com.torroren.android.sdk.scan.camera.api2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.scan.camera.CameraDelegate;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;

/**
 * A {@link TextureView} that sizes and positions itself to fit the camera preview.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * Supplies the display rotation used to pick frame lengths; only the (Context, CameraDelegate)
     * constructor sets it, and setSurfaceViewSize dereferences it, so views sized that way must be
     * built with that constructor.
     */
    private CameraDelegate cameraDelegate;
    /**
     * Target aspect ratio for onMeasure; while either value is 0 the view simply takes the full
     * spec size.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;
    private Context context;

    public AutoFitTextureView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoFitTextureView(final Context context) {
        this(context, (AttributeSet)null, 0);
    }

    public AutoFitTextureView(final Context context, final CameraDelegate cameraDelegate) {
        this(context);
        this.cameraDelegate = cameraDelegate;
    }

    public AutoFitTextureView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
    }

    /**
     * With a ratio set, the view keeps that ratio and fits inside the spec: for 4:3 in a 1080x1920
     * spec, 1080 < 1920*4/3 = 2560, so it measures 1080x810. Integer arithmetic truncates each
     * side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    /**
     * The layout params must be applied first, because computing them writes the preview lengths
     * that the centring offsets below read.
     */
    public void setSurfaceViewSize() {
        setLayoutParams(getPreviewLayoutParams());

        float xPos = 0;
        float yPos = 0;

        // This is half the overflow: for a 1080-wide display and a 2560-wide preview it is -740,
        // which moves the view left so both sides are cropped equally.
        xPos = (MetricsUtil.getDisplayXlength(context) - MetricsUtil.getPreviewXlength()) / 2;
        if(xPos < 0) {
            // In right-to-left layouts the shift is mirrored to a positive value.
            if(CheckIfReal.getApplicationContext().getResources().getBoolean(R.bool.is_right_to_left)){
                xPos = -xPos;
            }
            setTranslationX(xPos);
        }

        // The vertical offset follows the same rule; when the preview fits, no translation is set
        // and any earlier one stays as it was.
        yPos = (MetricsUtil.getDisplayYlength(context) - MetricsUtil.getPreviewYlength()) / 2;
        if(yPos < 0) {
            setTranslationY(yPos);
        }

        // getX and getY include the translation, so the stored position is where the preview is
        // actually drawn.
        MetricsUtil.setPreviewXpos(getX());
        MetricsUtil.setPreviewYpos(getY());
    }

    /**
     * Chooses which display side the preview fills. frame_aspect is frame Y over frame X for the
     * current rotation; display_aspect is display X over display Y.
     */
    private FrameLayout.LayoutParams getPreviewLayoutParams() {
        int height, width;
        FrameLayout.LayoutParams params;
        float display_aspect, frame_aspect;

        frame_aspect = MetricsUtil.getFrameYlength(cameraDelegate.getDisplayRotation())
                / MetricsUtil.getFrameXlength(cameraDelegate.getDisplayRotation());
        display_aspect = MetricsUtil.getDisplayXlength(context) / MetricsUtil.getDisplayYlength(context);
        LogAV.d("Camera1Manager, setPreviewView size - PORTRAIT" + String.valueOf
                (frame_aspect) + "; " + String.valueOf(display_aspect));

        // When the frame is relatively wider, the height fills the display times zoom and the
        // width follows: a frame ratio of 4/3 (1.333) against a 1080x1920 display (0.5625), with
        // zoom 1, gives 2560x1920. Otherwise the width fills and height = width / frame_aspect.
        if (frame_aspect >= display_aspect) {
            height = (int) (MetricsUtil.getDisplayYlength(context)* CheckIfReal.getCheckIfReal()
                    .getSwZoomFactor());
            width = (int) ((float)height*frame_aspect);
            params = new FrameLayout.LayoutParams(width, height);
            // The float lengths are stored without rounding, so they can differ by less than a
            // pixel from the int params.
            MetricsUtil.setPreviewXlength((float)height*frame_aspect);
            MetricsUtil.setPreviewYlength((float)height);
        } else {
            width = (int) (MetricsUtil.getDisplayXlength(context)*CheckIfReal.getCheckIfReal()
                    .getSwZoomFactor());
            height = (int) ((float)width/frame_aspect);
            params = new FrameLayout.LayoutParams(width, height);
            MetricsUtil.setPreviewXlength((float)width);
            MetricsUtil.setPreviewYlength((float)width/frame_aspect);
        }
        return params;
    }
}
