/*
 * Owns the camera for the scan screen: init picks one camera handler (USB, Camera2 or Camera1),
 * and later calls forward to it, skipping when it is null. It stores the camera listener and the
 * display rotation read at init, which getDisplayRotation turns into degrees for the Camera1 frame
 * callback and the bracket layout. exit turns frames to core off and drops the handler, so
 * forwarding calls do nothing until init runs again.
 */
package com.torroren.android.sdk.scan.camera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Surface;
import android.view.View;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.scan.camera.api1.Camera1FrameCallback;
import com.torroren.android.sdk.scan.camera.api1.Camera1Manager;
import com.torroren.android.sdk.scan.camera.api2.Camera2FrameCallback;
import com.torroren.android.sdk.scan.camera.api2.Camera2Manager;
import com.torroren.android.sdk.scan.camera.usb.CameraUSBManager;
import com.torroren.android.sdk.utils.device.AppDeviceInfoUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.ICamera;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CameraDelegate
        implements ICameraDelegate, ICamera {

    protected ICameraSupportHandler cameraHandler;
    protected Camera2FrameCallback camera2FrameCallback;
    protected Camera1FrameCallback camera1FrameCallback;
    protected ICameraListener cameraListener;
    protected int displayRotation;
    /**
     * Holds the last value passed to setSendFramesToCore, kept even while no handler exists.
     */
    public boolean framesToCore = false;

    @Override
    public boolean init(Activity activity, ICameraListener listener) {
        LogAV.d("CameraDelegate, init");

        cameraListener = listener;

        // Must be read before the Camera1 branch below, which passes getDisplayRotation into its
        // frame callback.
        displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        PackageManager pm = CheckIfReal.getApplicationContext().getPackageManager();
        boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // Without a camera no handler is created, and cameraHandler keeps whatever it held before.
        if (!hasCamera) {
            return false;
        }

        LogAV.d("Device name:" + AppDeviceInfoUtil.getDeviceName());
        String cameraApiUsed;
        // USB takes precedence; Camera2 is chosen only when CameraDeviceConfiguration approves
        // this device name, otherwise Camera1. Only the matching frame callback is created, and
        // the other getter keeps its earlier value or null.
        if (CheckIfReal.getCheckIfReal().useUsbCamera()) {
            cameraApiUsed = "USB";
            cameraHandler = new CameraUSBManager(this, activity.getBaseContext());
        }
        else if (CameraDeviceConfiguration.isUsingCamera2API(AppDeviceInfoUtil.getDeviceName())) {
            cameraApiUsed = "Cam2-API";
            LogAV.d("use Camera2 - API, Lollipop");
            cameraHandler = new Camera2Manager(this, activity.getBaseContext());
            camera2FrameCallback = new Camera2FrameCallback(activity.getBaseContext());
        }
        else {
            cameraApiUsed = "Cam1-API";
            LogAV.d("use Camera1 - API");
            cameraHandler = new Camera1Manager(this, activity.getBaseContext());
            camera1FrameCallback = new Camera1FrameCallback(getDisplayRotation());
        }
        // Records which of the three camera APIs was picked.
        AVCoreWrapper.telemetryValue(Telemetry.A_USED_CAMERA_API.toString(), cameraApiUsed);

        return true;
    }

    @Override
    public ICameraListener getCameraListener() {
        LogAV.d("CameraDelegate, getCameraListener");
        return this.cameraListener;
    }

    @Override
    public View getPreviewView() {
        LogAV.d("CameraDelegate, getPreviewView");
        // Requires a successful init and no later exit, as cameraHandler is used here without a
        // null check.
        return cameraHandler.getPreviewView();
    }

    @Background
    @Override
    public void setFlash(boolean on) {
        LogAV.d("CameraDelegate, setFlash");
        // Read once: exit may clear the field on another thread meanwhile.
        ICameraSupportHandler handler = cameraHandler;
        if (handler != null) {
            handler.setFlash(on);
        }
    }

    @Override
    public void tapToFocus() {
        LogAV.d("CameraDelegate, tapToFocus");
        if (cameraHandler != null) {
            cameraHandler.tapToFocus();
        }
    }

    @Override
    public void setMeteringFocusArea(float x, float y) {
        LogAV.d("CameraDelegate, setMeteringFocusArea");
        if (cameraHandler != null) {
            cameraHandler.setFocusMeteringArea(x, y);
        }
    }

    @Override
    public void exit() {
        LogAV.d("CameraDelegate, exit");

        // We need to be sure that no more frames get passed to core
        setSendFramesToCore(false);

        // Clearing the field turns later forwarding calls into no-ops until init creates a new
        // handler.
        if (cameraHandler != null) {
            cameraHandler.exit();
            cameraHandler = null;
        }
    }

    @Override
    public void setSendFramesToCore(boolean send) {
        LogAV.d("CameraDelegate, setSendFramesToCore");
        framesToCore = send;
        if (cameraHandler != null) {
            cameraHandler.setSendFramesToCore(send);
        }
    }

    @Override
    public void periodicLabelInFocusNotification() {
        if (cameraHandler != null) {
            cameraHandler.periodicLabelInFocusNotification();
        }
    }

    public Camera1FrameCallback getCamera1FrameCallback() {
        return camera1FrameCallback;
    }

    public Camera2FrameCallback getCamera2FrameCallback() {
        return camera2FrameCallback;
    }

    @Override
    public void setExposure(double exposureValue) {
        if (cameraHandler != null) {
            cameraHandler.setExposure(exposureValue);
        }
    }

    /**
     * Maps Surface rotation constants to degrees, e.g. ROTATION_270 gives 270; ROTATION_0 and any
     * other value give 0.
     */
    public int getDisplayRotation() {
        int rotation = 0;
        switch(displayRotation) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }
        return rotation;
    }
}
