package com.torroren.android.sdk.scan.camera;

import android.app.Activity;
import android.view.View;

/**
 * CameraDelegate basically owns everything related to camera.
 * It handles receiving camera preview frames, starting and stopping it.
 */
public interface ICameraDelegate {

    /**
     * Init camera delegate instance.
     * It acquires Manager for API version your device supports.
     * @param activity used to read the display rotation.
     * @param listener for camera status handling.
     * @return true if the device has a camera and a Manager was created.
     */
    boolean init(Activity activity, ICameraListener listener);

    /**
     * Get listener for camera status handling.
     */
    ICameraListener getCameraListener();

    /**
     * Get view for rendering camera preview.
     */
    View getPreviewView();

    /**
     * Switch flashlight on device on or off.
     * @param on if it should turn on.
     */
    void setFlash(final boolean on);

    /**
     * Refocus camera by running an autofocus.
     */
    void tapToFocus();

    /**
     * Set focus and metering area for camera.
     *
     * @param x axis of the metering area
     * @param y axis of the metering area
     */
    void setMeteringFocusArea(float x, float y);

    /**
     * It actually stops camera and clears all instances.
     */
    void exit();

    /**
     * Passing camera frames to core or not.
     * @param value if it should allow camera frames pass to core.
     */
    void setSendFramesToCore(boolean value);

    /**
     * Periodic notification that a label is in focus.
     */
    void periodicLabelInFocusNotification();
}
