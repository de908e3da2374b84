/*
 * Operations of one camera backend that CameraDelegate forwards to; the USB, Camera2 and Camera1
 * managers are assigned to it.
 */
package com.torroren.android.sdk.scan.camera;

import android.view.View;

public interface ICameraSupportHandler {
    void setFlash(boolean on);
    boolean hasFlash();
    void exit();
    void tapToFocus();
    void setFocusMeteringArea(float x, float y);
    void setSendFramesToCore(boolean sendFramesToCore);
    void periodicLabelInFocusNotification();
    void setExposure(double exposureValue);
    View getPreviewView();
}
