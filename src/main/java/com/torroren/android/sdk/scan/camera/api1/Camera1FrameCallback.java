/*
 * Forwards camera preview frames in NV21 to the core, but only after setFramesToCore(true). The
 * first forwarded frame builds a viewport from MetricsUtil fractions, clamped to 0..1 and oriented
 * by display rotation. That viewport is then reused for every later frame.
 */
package com.torroren.android.sdk.scan.camera.api1;

import android.hardware.Camera;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.core.Core;

@SuppressWarnings("deprecation")
public class Camera1FrameCallback implements Camera.PreviewCallback {
    /**
     * Off until setFramesToCore(true); frames that arrive earlier are dropped.
     */
    private boolean framesToCore = false;
    /**
     * Built on the first forwarded frame and never rebuilt, so later MetricsUtil values are not
     * picked up.
     */
    private Core.Viewport viewport = null;
    private int displayRotation;

    public Camera1FrameCallback(int displayRotation){
        this.displayRotation=displayRotation;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        if (framesToCore) {
            if (viewport == null){
                float vhlength = (float) MetricsUtil.getViewPortYlength();
                float vwlength = (float) MetricsUtil.getViewportXlength();
                float vhpos = (float) MetricsUtil.getViewPortYpos();
                float vwpos = (float) MetricsUtil.getViewPortXpos();
                // Keeps the window inside 0..1: a negative position becomes 0, and a length is cut
                // so position plus length is at most 1; e.g. position 0.3 with length 0.9 gives
                // length 0.7.
                if (vwpos < 0) vwpos = 0;
                if (vwlength + vwpos > 1) vwlength = 1 - vwpos;
                if (vhpos < 0) vhpos = 0;
                if (vhlength + vhpos > 1) vhlength = 1 - vhpos;
                // Rotation 90 or 180 keeps the axes, and any other rotation swaps x with y and
                // width with height.
                if(displayRotation == 90 || displayRotation == 180){
                    viewport = new Core.Viewport();
                    viewport.width = vwlength;
                    viewport.height = vhlength;
                    viewport.y = vhpos;
                    viewport.x = vwpos;
                } else {
                    viewport = new Core.Viewport();
                    viewport.height = vwlength;
                    viewport.width = vhlength;
                    viewport.x = vhpos;
                    viewport.y = vwpos;
                }
                // Sent only once, because it sits inside the build-once branch.
                AVCoreWrapper.telemetryEvent(Telemetry.A_FIRST_FRAME_CALLBACK.toString());
                AVCoreWrapper.telemetryValue(Telemetry.A_VIEW_PORT.toString(),
                        "x=" + viewport.x + " y=" + viewport.y + " height=" + viewport.height + " width=" + viewport.width);
            }
            boolean isTorchOn = CheckIfReal.getCheckIfReal().getSharedPreferences().isFlashOn().get();
            // Pending core events run before each frame is posted.
            AVCoreWrapper.runEvents();
            AVCoreWrapper.postFrame(Core.FrameEncoding.NV21, data, (int) MetricsUtil.getFrameWidth(), (int) MetricsUtil.getFrameHeight(), viewport, isTorchOn);
        }
    }

    public void setFramesToCore(boolean framesToCore) {
        this.framesToCore = framesToCore;
    }
}
