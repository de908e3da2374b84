/*
 * Implements the camera support handler contract with empty bodies: every control method does
 * nothing and hasFlash reports false. The preview view is a public field that nothing here
 * assigns, so getPreviewView returns null unless other code sets it.
 */
package com.torroren.android.sdk.scan.camera.usb;

import android.content.Context;
import android.view.View;

import com.torroren.android.sdk.scan.camera.CameraDelegate;
import com.torroren.android.sdk.scan.camera.ICameraSupportHandler;

/**
 * @brief Placeholder camera handler for USB cameras; all operations are no-ops.
 */
public class CameraUSBManager implements ICameraSupportHandler {
    public View usbTextureView;
    /**
     * Both constructor arguments are ignored and nothing is stored.
     */
    public CameraUSBManager(CameraDelegate cameraDelegate, Context context){
    }

    @Override
    public synchronized void exit() {

    }

    @Override
    public View getPreviewView() {
        return usbTextureView;
    }


    private void configureCamera() {

    }

    @Override
    public void setSendFramesToCore(boolean sendFramesToCore) {

    }

    @Override
    public void tapToFocus() {

    }

    @Override
    public void setExposure(double value) {

    }

    @Override
    public void setFocusMeteringArea(float touch_x, float touch_y) {

    }

    @Override
    public void setFlash(boolean enable) {

    }

    @Override
    public boolean hasFlash() {
        return false;
    }

    @Override
    public void periodicLabelInFocusNotification() {

    }

}
