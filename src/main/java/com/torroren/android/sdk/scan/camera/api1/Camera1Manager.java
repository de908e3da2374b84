/*
 * Drives a device camera through the legacy android.hardware.Camera API behind the
 * ICameraSupportHandler interface. The constructor only builds a SurfaceView and registers a
 * holder callback. When the surface is created, cameraOpenInstance picks and opens a camera, binds
 * it to the surface, sets orientation, preview size, focus mode and frame rate, sizes and shifts
 * the view, creates the focus manager and starts the preview. Flash, exposure and focus calls then
 * act on that open camera. Frame and preview dimensions are shared through static MetricsUtil
 * setters. exit stops focusing, unhooks the callback and releases the camera.
 */
package com.torroren.android.sdk.scan.camera.api1;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.scan.camera.CameraDelegate;
import com.torroren.android.sdk.scan.camera.ICameraSupportHandler;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class Camera1Manager implements ICameraSupportHandler {

    public SurfaceView svPreview;

    /**
     * Index of the last camera whose facing matches the configured facing, or 0 if none matches;
     * read by Camera.open for front cameras and by setCameraDisplayOrientation.
     */
    private int cameraId;
    private SurfaceHolder surfaceHolder;
    /**
     * Null until the surface is first created and again after exit; most public methods check it
     * before touching the camera.
     */
    private Camera camera;
    private CameraDelegate cameraDelegate;
    /**
     * Built inside cameraOpenInstance, so it stays null until the surface exists.
     */
    private Camera1FocusMeteringManager focusManager;
    protected Context context;

    public Camera1Manager(CameraDelegate  cameraDelegate, Context context){
        this.context = context;
        this.cameraDelegate = cameraDelegate;
        svPreview = new SurfaceView(context);
        surfaceHolder = svPreview.getHolder();
        // Registering the callback defers opening the camera until the surface is ready, so
        // constructing the manager opens nothing.
        surfaceHolder.addCallback(shCallback);
    }

    @Override
    public View getPreviewView() {
        return svPreview;
    }

    @Override
    public boolean hasFlash() {
        // Returns false with no open camera, when no flash mode is reported, or when the only
        // supported mode is off; for example ["off"] gives false and ["off","torch"] gives true.
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }
        return true;
    }

    @Override
    public void setFlash(boolean value) {
        LogAV.d("Camera1Manager, setFlash");

        try {
            // hasFlash also covers a null camera, so getParameters below only runs on an open
            // camera; torch mode keeps the light on during the preview.
            if(!hasFlash())
                return;

            Camera.Parameters params = camera.getParameters();
            if(value)
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            else
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        }
        catch (Exception e){
            // Failures from getParameters or setParameters are logged, not passed to the caller.
            LogAV.e(e.getMessage());
        }
    }


    @Override
    public void tapToFocus() {
        if(focusManager != null && camera != null){
            try{
                // Runtime errors from focusing are logged here so a failed tap does not reach the
                // caller.
                focusManager.forceFocussing();
            }catch (RuntimeException e){
                LogAV.e( "Problem with tapToFocus", e);
            }
        }
    }


    @Override
    public void setFocusMeteringArea(float x, float y) {
        if(focusManager != null && camera != null) {
            try {
                focusManager.setFocusMeteringArea(x, y, cameraDelegate.getDisplayRotation());
            }catch (RuntimeException e){
                LogAV.e( "Problem with set Focus Metering area", e);
            }
        }
    }


    @Override
    synchronized public void exit() {
        LogAV.d("Exit Camera");

        if(focusManager != null)
            focusManager.stopFocussing();

        if (surfaceHolder != null && shCallback != null) {
            // Removing the callback stops a later surfaceCreated from reopening the camera after
            // exit, also when no camera is open yet.
            surfaceHolder.removeCallback(shCallback);
        }

        if (camera != null) {
            // Clearing the preview callback before release stops frames from being delivered to it
            // afterwards.
            camera.setPreviewCallback(null);

            camera.release();
            // Nulling the field makes the guards in the other methods treat the camera as closed.
            camera = null;
        }
    }


    @Override
    public void setExposure(double value) {
        if(camera == null)
            return;

        try {
            Camera.Parameters params = camera.getParameters();

            int currentExposureValue = params.getExposureCompensation();
            int minExposureCompensation = params.getMinExposureCompensation();
            int maxExposureCompensation = params.getMaxExposureCompensation();


            // Min and max both zero means the camera does not support exposure compensation, and
            // nothing is changed.
            if (minExposureCompensation != 0 || maxExposureCompensation != 0) {
                float step;
                // Positive values scale the minimum and negative values scale the negated maximum;
                // with min -12, max 12, value 0.5 gives -6 and value -0.5 gives 6.
                if(value >= 0)
                    step = (float) (minExposureCompensation * value);
                else
                    step = (float) ((maxExposureCompensation * -1) * value);

                // Clamps the step into [min, max]; the int casts below truncate toward zero, so
                // -6.6 becomes -6.
                if(step >= maxExposureCompensation)
                    step = maxExposureCompensation;
                else if(step <= minExposureCompensation)
                    step = minExposureCompensation;

                // Skips telemetry and setParameters when the compensation already holds this step.
                if (currentExposureValue == (int)step) {
                    return;
                }

                AVCoreWrapper.telemetryValue(Telemetry.A_EXPOSURE_MANUAL_SET.toString(),
                        String.valueOf((int)step));
                params.setExposureCompensation((int)step);

                camera.setParameters(params);
            }
        }catch (Exception e){
            LogAV.e(e.getMessage());
        }

    }

    /**
     * Returns the first desired value, in argument order, that the camera supports, so argument
     * order sets priority; returns null when none match or the list is null.
     */
    private static String findSettableValue(Collection<String> supportedValues,
                                            String... desiredValues) {
        LogAV.d("Supported values: " + supportedValues);
        String result = null;

        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) {
                    result = desiredValue;
                    break;
                }
            }
        }

        return result;
    }


    @Override
    public void periodicLabelInFocusNotification() {
        // Calls setFocusStartStop with true and then false straight away; per the log message this
        // delays the next focus adjustment once a label is in focus.
        focusManager.setFocusStartStop(true);
        focusManager.setFocusStartStop(false);
        LogAV.d("Camera1Manager, focus: Label detected, delayed next focus adjustment");
    }

    @Override
    public void setSendFramesToCore(boolean toCore) {
        // Does nothing when the delegate has no frame callback.
        if(cameraDelegate.getCamera1FrameCallback() != null)
            cameraDelegate.getCamera1FrameCallback().setFramesToCore(toCore);
    }

    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {
        // Only surface creation acts; size changes and destruction of the surface are ignored.
        public void surfaceCreated(SurfaceHolder holder) {
            cameraOpenInstance();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        }

        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };


    synchronized private void cameraOpenInstance() {
        try {
            int numberCameras = Camera.getNumberOfCameras();

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            int facing = CheckIfReal.getCheckIfReal().getCameraFacing();

            // Does not break on a match, so with several cameras of the wanted facing the highest
            // index wins.
            for (int i = 0; i < numberCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == facing) {
                    cameraId = i;
                }
            }

            // Front cameras open by the found index; otherwise Camera.open() opens the first
            // back-facing camera.
            if (camera == null && facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                camera = Camera.open(cameraId);
            else if (camera == null)
                camera = Camera.open();

            // The preview display must be set before startPreview.
            camera.setPreviewDisplay(surfaceHolder);

            setCameraDisplayOrientation();
            // configureCamera must run before setSurfaceViewSize, because it stores the frame size
            // in MetricsUtil that the layout computation reads.
            configureCamera(cameraDelegate.getCamera1FrameCallback());
            setSurfaceViewSize();
            focusManager = new Camera1FocusMeteringManager(camera, Camera1Manager.this,
                    cameraDelegate.getDisplayRotation());

            camera.startPreview();
            // The listener hears of a started camera only after startPreview has succeeded.
            cameraDelegate.getCameraListener().cameraStarted();

        } catch (RuntimeException e) {
            LogAV.e( "Runtime problem when opening camera", e);
            cameraDelegate.getCameraListener().cameraProblem("Camera problem, by opening");
        } catch (IOException e) {
            LogAV.e(e.getMessage());
            cameraDelegate.getCameraListener().cameraProblem("Camera problem, by opening");
        }
    }


    private void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // The display rotation is treated as degrees.
        int degrees = cameraDelegate.getDisplayRotation();
        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor orientation 270 at rotation 0 gives 270, then 360 - 270 = 90
            // to undo the mirroring.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Back example: sensor orientation 90 at rotation 0 gives 90; at rotation 90 gives 0.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        // The chosen rotation is also published for other code through MetricsUtil.
        MetricsUtil.cameraLensOrientation = result;
    }


    private void configureCamera(Camera1FrameCallback previewCallback) {
        if(camera == null) {
            LogAV.w("No camera to configure");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();

        LogAV.d("display size width:"+ MetricsUtil.getDisplayXlength(context)+ " height:"+ MetricsUtil.getDisplayYlength(context));


        // ------------ preview resolution ------------------------------------------#
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        LogAV.d("Supported preview sizes:");
        for(int i = 0; i< list.size(); i++) {
            LogAV.d("height: " + list.get(i).height + " width: " + list.get(i).width);
        }

        int cameraFrameWidth = CheckIfReal.getCheckIfReal().getNeededFrameWidth();
        int difference;
        int index = 0;
        boolean orientationLandscape=false;
        // The first supported size decides whether sizes are compared by width or by height.
        if(list.get(0).width > list.get(0).height) {
            difference = Math.abs(list.get(0).width - cameraFrameWidth);
            orientationLandscape = true;
        }
        else
            difference = Math.abs(list.get(0).height - cameraFrameWidth);


        // Keeps the size closest to the needed frame width, with ties going to the earlier entry;
        // needing 1280 among 1920x1080, 1280x720 and 640x480 gives differences 640, 0 and 640, so
        // 1280x720 is chosen.
        for (int i = 0; i < list.size(); ++i) {
            int newdiff;
            if(orientationLandscape)
                newdiff=Math.abs(list.get(i).width - cameraFrameWidth);
            else
                newdiff=Math.abs(list.get(i).height - cameraFrameWidth);

            if ( newdiff < difference ){
                index = i;
                difference = newdiff;
            }
        }

        Camera.Size s = list.get(index);

        MetricsUtil.setFrameWidth(s.width);
        MetricsUtil.setFrameHeight(s.height);
        LogAV.d("PREVIEW size width:"+s.width+" height:"+s.height);
        // The preview size is read back from MetricsUtil, which was just set to s.
        parameters.setPreviewSize((int)MetricsUtil.getFrameWidth(), (int)MetricsUtil.getFrameHeight());
        AVCoreWrapper.telemetryValue(Telemetry.A_PREVIEW_SIZE.toString(), s.width+", "+s.height);

        // ------------ focus mode --------------------------------------------------
        String focusMode = findSettableValue(parameters.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_MACRO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_EDOF,
                "edof");
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }
        AVCoreWrapper.telemetryValue(Telemetry.A_USED_CAMERA_FOCUS_MODE.toString(), focusMode);

        //------------- preview frame rates ------------------------------------------------
        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
        int maxFpsMin = fpsRanges.get(0)[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
        int indexFpsRanges = 0;
        // Picks the range with the highest minimum fps, with ties going to the later entry;
        // [15,30], [30,30], [24,30] selects [30,30].
        for(int i = 0; i < fpsRanges.size(); i++){
            if(maxFpsMin <= fpsRanges.get(i)[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) {
                maxFpsMin = fpsRanges.get(i)[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                indexFpsRanges = i;
            }
        }
        int minPreviewFPS = fpsRanges.get(indexFpsRanges)[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
        int maxPreviewFPS = fpsRanges.get(indexFpsRanges)[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
        parameters.setPreviewFpsRange(minPreviewFPS, maxPreviewFPS);
        LogAV.d("Camera1Manager, preview fps: " + minPreviewFPS +", "+ maxPreviewFPS);
        // ----------- auto exposure --------------------------------#
        if(parameters.isAutoExposureLockSupported()){
            // Unlocking keeps automatic exposure adjusting while the preview runs.
            parameters.setAutoExposureLock(false);
        }
        String allCamera1Configs = parameters.flatten();
        LogAV.d("Camera1Manager, allCamera1Configs:" + allCamera1Configs);
        AVCoreWrapper.telemetryValue(Telemetry.A_ALL_CAMERA_CONFIGS.toString(), allCamera1Configs);
        camera.setParameters(parameters);

        // The frame callback is attached after parameters are applied, so frames arrive with the
        // configured preview size.
        camera.setPreviewCallback(previewCallback);
    }


    private void setSurfaceViewSize(){
        FrameLayout.LayoutParams params = getPreviewLayoutParams();
        svPreview.setLayoutParams(params);

        // When the preview is wider than the display, the view shifts left by half the overflow to
        // center it; a display 1080 wide and a preview 1215 wide give -67.5.
        Float translationX = (MetricsUtil.getDisplayXlength(context) - MetricsUtil.getPreviewXlength()) / 2;
        if(translationX < 0){
            // In right-to-left layouts the shift is mirrored to a positive value.
            if (CheckIfReal.getApplicationContext().getResources().getBoolean(R.bool.is_right_to_left)) {
                svPreview.setTranslationX(-translationX);
            } else {
                svPreview.setTranslationX(translationX);
            }
        }
        Float translationY = (MetricsUtil.getDisplayYlength(context) - MetricsUtil.getPreviewYlength()) / 2;
        if(translationY < 0)
            svPreview.setTranslationY(translationY);

        // Recorded after translation, so the stored position includes the centering shift.
        MetricsUtil.setPreviewXpos(svPreview.getX());
        MetricsUtil.setPreviewYpos(svPreview.getY());
    }


    private FrameLayout.LayoutParams getPreviewLayoutParams(){
        FrameLayout.LayoutParams params;
        // previewRatio is frame Y over frame X and displayRatio is display X over Y, both taken
        // for the current rotation.
        float previewRatio = MetricsUtil.getFrameYlength(cameraDelegate.getDisplayRotation()) / MetricsUtil.getFrameXlength(cameraDelegate.getDisplayRotation());
        float displayRatio = MetricsUtil.getDisplayXlength(context) /  MetricsUtil.getDisplayYlength(context);
        LogAV.d("Camera1Manager, setPreviewView size - PORTRAIT" + previewRatio + "; " + displayRatio);

        // With a 1080x2160 display (ratio 0.5), a previewRatio of 0.5625 and zoom 1, the height
        // fills 2160 and the width becomes 1215, overflowing the width; otherwise the width is
        // filled and the height overflows.
        if(previewRatio >= displayRatio){
            int previewSize = (int) (CheckIfReal.getCheckIfReal().getSwZoomFactor()*MetricsUtil.getDisplayYlength(context));
            params = new FrameLayout.LayoutParams((int)(previewRatio*previewSize), previewSize);
            MetricsUtil.setPreviewXlength(previewRatio*previewSize);
            MetricsUtil.setPreviewYlength(previewSize);
        }
        else {
            //todo What will happen if the width shows a non standard aspect ratio with this addition?
            int previewSize = (int) (CheckIfReal.getCheckIfReal().getSwZoomFactor()*MetricsUtil.getDisplayXlength(context));
            params = new FrameLayout.LayoutParams(previewSize, (int)(previewSize/previewRatio));
            MetricsUtil.setPreviewXlength(previewSize);
            MetricsUtil.setPreviewYlength(previewSize/previewRatio);
        }

        return params;
    }


}
