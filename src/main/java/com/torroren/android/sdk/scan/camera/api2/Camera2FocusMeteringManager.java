/*
 * Applies a tap-to-focus area to a Camera2 preview and keeps autofocus re-triggering while the
 * preview runs. setFocusMeteringArea maps a normalised point to a rectangle on the sensor active
 * array and writes it as AF, AE and AWB regions, where the camera supports them, into the preview
 * request builder owned by Camera2Manager. It reports that support through telemetry, then calls
 * setAutoExpose to restart the repeating request and fire a one-shot AE precapture. The capture
 * callback tracks AF, AE and AWB state changes; on settled AF states it schedules autoFocusAgain
 * on focusHandler after AUTO_FOCUS_INTERVAL_MS, and setFocusStartStop cancels or schedules that
 * same runnable. The builder, session and background handler shared with Camera2Manager must exist
 * before these calls have any effect.
 */
package com.torroren.android.sdk.scan.camera.api2;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.utils.log.LogAV;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Camera2FocusMeteringManager {

    /**
     * These are the last regions built by setFocusMeteringArea; both hold the same rectangle and
     * are replaced together.
     */
    public MeteringRectangle[] meteringRectangleList;
    public MeteringRectangle[] focusRectangleList;

    /**
     * Delay in milliseconds between an AF state settling and the next AF trigger.
     */
    protected static int AUTO_FOCUS_INTERVAL_MS = 2000;
    /**
     * Built with no Looper argument, so it posts to the thread that constructs this manager, and
     * that thread needs a Looper.
     */
    protected Handler focusHandler = new Handler();
    /**
     * A single runnable instance lets removeCallbacks cancel exactly the pending retrigger.
     */
    protected Runnable mLockAutoFocusRunnable;

    private Camera2Manager camera2SupportHandler;

    protected Rect mActiveArray;

    /**
     * Previous states seen by the callback; a state is handled only when it differs from these.
     * They start null, so the first state reported always counts as a change.
     */
    @Nullable
    protected Integer lastAfState;
    @Nullable
    protected Integer lastAeState;
    @Nullable
    protected Integer lastAwbState;

    /**
     * Half side lengths of the focus rectangle, in active-array pixels.
     */
    protected int focusMeteringArea_x;
    protected int focusMeteringArea_y;
    /**
     * The tapped point in active-array pixels.
     */
    protected double xCoor;
    protected double yCoor;
    protected double x_perc;
    protected double y_perc;

    /**
     * The runnable forwards to autoFocusAgain, so every scheduled retrigger passes through the
     * same null checks.
     */
    public Camera2FocusMeteringManager(final Camera2Manager handler) {
        this.camera2SupportHandler = handler;
        lastAfState = null;
        lastAeState = null;
        lastAwbState = null;
        mLockAutoFocusRunnable = new Runnable() {
            @Override
            public void run() {
                autoFocusAgain();
            }};
    }

    /**
     * Sends one capture with AF_TRIGGER_START through the shared builder. It does nothing until
     * both the builder and the session exist, and any exception, such as one from a closed
     * session, is only logged.
     */
    public void autoFocusAgain() {
        LogAV.d("Camera2FocusMeteringManager:autoFocusAgain");
        try {
            if (camera2SupportHandler.mPreviewRequestBuilder != null && camera2SupportHandler
                    .mCaptureSession != null) {
                camera2SupportHandler.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_START);
                CaptureRequest request;
                request = camera2SupportHandler.mPreviewRequestBuilder.build();
                // Clearing the trigger right after build keeps it out of every later request built
                // from the shared builder, so only this one capture carries it.
                camera2SupportHandler.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                camera2SupportHandler.mCaptureSession.capture(request, mCaptureCallbackListener,
                        camera2SupportHandler.mBackgroundHandler);
            }
        } catch (Exception e) {
            LogAV.e(e.getMessage());
        }
    }

    /**
     * Order matters here: the repeating request is replaced first, so the preview keeps running
     * with the builder's current regions. Only then is the precapture trigger sent in a single
     * capture.
     */
    public void setAutoExpose() {
        LogAV.d("Camera2FocusMeteringManager:setAutoExpose");
        try {
            if (camera2SupportHandler.mPreviewRequestBuilder != null && camera2SupportHandler
                    .mCaptureSession != null) {
                CaptureRequest request;
                request = camera2SupportHandler.mPreviewRequestBuilder.build();
                camera2SupportHandler.mCaptureSession.setRepeatingRequest(request, mCaptureCallbackListener,
                        camera2SupportHandler.mBackgroundHandler);
                camera2SupportHandler.mPreviewRequestBuilder.set(CaptureRequest
                                .CONTROL_AE_PRECAPTURE_TRIGGER,
                        CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                // The trigger goes into this one capture alone and is cleared again, so later
                // repeating requests do not restart the precapture.
                request = camera2SupportHandler.mPreviewRequestBuilder.build();
                camera2SupportHandler.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, null);
                camera2SupportHandler.mCaptureSession.capture(request, mCaptureCallbackListener,
                        camera2SupportHandler.mBackgroundHandler);
            }
        } catch (Exception e) {
            LogAV.e(e.getMessage());
        }
    }

    /**
     * True cancels a pending retrigger; false schedules one after the interval. A false call does
     * not remove a run that is already queued, so repeated false calls queue several.
     */
    public void setFocusStartStop(boolean b) {
        LogAV.d("Camera2FocusMeteringManager:setFocusStartStop="+String.valueOf(b));
        // resume + stop AutoFocusSequence
        if(b){
            focusHandler.removeCallbacks(mLockAutoFocusRunnable);
        } else {
            focusHandler.postDelayed(mLockAutoFocusRunnable, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    /**
     * Arguments come y first, then x, each as a fraction of the sensor active array, so values
     * from 0 to 1 land inside it. mCameraCharacteristics and mPreviewRequestBuilder are used
     * without null checks, so both must already be set.
     */
    public void setFocusMeteringArea(float ypos, float xpos){
        mActiveArray = camera2SupportHandler.mCameraCharacteristics.get(CameraCharacteristics
                .SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        LogAV.d("CAMERA SENSOR INFO: "+String.valueOf(mActiveArray.width())+", "+String.valueOf(mActiveArray.height()));
        // Active array width over height; it widens only the horizontal half side.
        float zoomelement = (float) (mActiveArray.width()) / ((float) mActiveArray.height());

        xCoor = xpos * mActiveArray.width();
        yCoor = ypos * mActiveArray.height();

        // getFMAreaSide is multiplied and divided as an int before the float scaling. Example: a
        // 4000x3000 array with side 100 gives an x half of 200*1.333 = 266 and a y half of 150, so
        // a tap at 0.5, 0.5 yields the rectangle 1734,1350 to 2266,1650.
        focusMeteringArea_x = (int) (CheckIfReal.getCheckIfReal().getFMAreaSide()*mActiveArray.width()/2000*zoomelement);
        focusMeteringArea_y = CheckIfReal.getCheckIfReal().getFMAreaSide()*mActiveArray.height()/2000;

        // Near the edges the rectangle can reach past the array; a negative left or top makes the
        // MeteringRectangle constructor throw IllegalArgumentException.
        Rect sensor_aoi_ae_af  = new Rect((int)(xCoor-focusMeteringArea_x),(int)(yCoor-focusMeteringArea_y)
                ,(int)(xCoor+focusMeteringArea_x),(int)(yCoor+focusMeteringArea_y));

        // On that exception nothing is written to the builder, no exposure update is sent, and
        // both region arrays keep their previous values.
        try {
            focusRectangleList = new MeteringRectangle[]{
                    new MeteringRectangle(sensor_aoi_ae_af, MeteringRectangle.METERING_WEIGHT_MAX - 1)};
            meteringRectangleList = new MeteringRectangle[]{
                    new MeteringRectangle(sensor_aoi_ae_af, MeteringRectangle.METERING_WEIGHT_MAX - 1)};
        } catch (IllegalArgumentException e) {
            LogAV.e(getClass().getName(), e);
            return;
        }

        // Each maximum region count is read from the characteristics and unboxed. Regions are set
        // only when the camera accepts at least one, and support is reported as TRUE or FALSE on
        // every call.
        if (camera2SupportHandler.mCameraCharacteristics.get(CameraCharacteristics
                .CONTROL_MAX_REGIONS_AF) > 0) {
            camera2SupportHandler.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, focusRectangleList);
            AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_FOCUS_AREA.toString(), ":TRUE");
        } else {
            AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_FOCUS_AREA.toString(), ":FALSE");
            LogAV.w("no support for setting focus-area");
        }
        if (camera2SupportHandler.mCameraCharacteristics.get(CameraCharacteristics
                .CONTROL_MAX_REGIONS_AE) > 0) {
            camera2SupportHandler.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangleList);
            AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_EXPOSURE_AREA.toString(), ":TRUE");
        } else {
            AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_EXPOSURE_AREA.toString(), ":FALSE");
            LogAV.w("no support for setting exposure-area");
        }
        if (camera2SupportHandler.mCameraCharacteristics.get(CameraCharacteristics
                .CONTROL_MAX_REGIONS_AWB) > 0) {
            camera2SupportHandler.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_REGIONS, meteringRectangleList);
            AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_WHITE_BALANCE_AREA
                    .toString(), ":TRUE");
        } else {
            AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_WHITE_BALANCE_AREA
                    .toString(), ":FALSE");
            LogAV.w("no support for setting white-balance-area");
        }

        // ask camera to execute AE-AF-update
        setAutoExpose();
    }

    /**
     * Passed with every request this class sends; Camera2 invokes it on the Camera2Manager
     * background handler.
     */
    public CameraCaptureSession.CaptureCallback mCaptureCallbackListener = new CameraCaptureSession
            .CaptureCallback() {

        @Override
        public void onCaptureStarted(@NonNull final CameraCaptureSession session,
                                     @NonNull final CaptureRequest request,
                                     final long timestamp,
                                     final long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        // Handles partial and total results alike. Comparing against the last state keeps repeated
        // results in an unchanged state from logging or rescheduling again.
        private void process(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // Only the first AF region is logged.
            if (afState != null && !afState.equals(lastAfState)) {
                MeteringRectangle[] afState_sensor_aoi_ae_af = result.get(CaptureResult
                        .CONTROL_AF_REGIONS);
                if (afState_sensor_aoi_ae_af != null) {
                    LogAV.d("MeteringRectangle AF " + afState_sensor_aoi_ae_af[0]);
                }

                // Inactive and settled AF states remove and then repost the retrigger, so this
                // path keeps at most one pending run and AF restarts AUTO_FOCUS_INTERVAL_MS after
                // the latest such state. Scanning states leave any pending run in place.
                switch (afState) {
                    case CaptureResult.CONTROL_AF_STATE_INACTIVE: {
                        LogAV.d("CaptureResult.CONTROL_AF_STATE_INACTIVE");
                        focusHandler.removeCallbacks(mLockAutoFocusRunnable);
                        focusHandler.postDelayed(mLockAutoFocusRunnable, AUTO_FOCUS_INTERVAL_MS);
                        break;
                    }
                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN: {
                        LogAV.d("CaptureResult" +
                                ".CONTROL_AF_STATE_PASSIVE_SCAN");
                        break;
                    }
                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED: {
                        LogAV.d("CaptureResult" +
                                ".CONTROL_AF_STATE_PASSIVE_FOCUSED");
                        focusHandler.removeCallbacks(mLockAutoFocusRunnable);
                        focusHandler.postDelayed(mLockAutoFocusRunnable, AUTO_FOCUS_INTERVAL_MS);

                        break;
                    }
                    case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN: {
                        LogAV.d("CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN");
                        break;
                    }
                    case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED: {
                        LogAV.d("CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED");
                        focusHandler.removeCallbacks(mLockAutoFocusRunnable);
                        focusHandler.postDelayed(mLockAutoFocusRunnable, AUTO_FOCUS_INTERVAL_MS);


                        break;
                    }
                    case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED: {
                        LogAV.d("CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED");
                        focusHandler.removeCallbacks(mLockAutoFocusRunnable);
                        focusHandler.postDelayed(mLockAutoFocusRunnable, AUTO_FOCUS_INTERVAL_MS);


                        break;
                    }
                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED: {
                        LogAV.d("CaptureResult" +
                                ".CONTROL_AF_STATE_PASSIVE_UNFOCUSED");
                        focusHandler.removeCallbacks(mLockAutoFocusRunnable);
                        focusHandler.postDelayed(mLockAutoFocusRunnable, AUTO_FOCUS_INTERVAL_MS);

                        break;
                    }
                }
            }
            // Stored even when null, so a later non-null state is treated as new again.
            lastAfState = afState;

            // AE and AWB changes are only logged and do not affect scheduling.
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            if (aeState != null && !aeState.equals(lastAeState)) {
                MeteringRectangle[] aeState_sensor_aoi_ae_af = result.get(CaptureResult
                        .CONTROL_AE_REGIONS);
                if (aeState_sensor_aoi_ae_af != null) {
                    LogAV.d("MeteringRectangle AE " + aeState_sensor_aoi_ae_af[0]);
                }

                switch (aeState) {
                    case CaptureResult.CONTROL_AE_STATE_INACTIVE: {
                        LogAV.d("CaptureResult.CONTROL_AE_STATE_INACTIVE");
                        break;
                    }
                    case CaptureResult.CONTROL_AE_STATE_SEARCHING: {
                        LogAV.d("CaptureResult.CONTROL_AE_STATE_SEARCHING");
                        break;
                    }
                    case CaptureResult.CONTROL_AE_STATE_CONVERGED: {
                        LogAV.d("CaptureResult.CONTROL_AE_STATE_CONVERGED");
                        break;
                    }
                    case CaptureResult.CONTROL_AE_STATE_LOCKED: {
                        LogAV.d("CaptureResult.CONTROL_AE_STATE_LOCKED");
                        break;
                    }
                    case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED: {
                        LogAV.d("CaptureResult" +
                                ".CONTROL_AE_STATE_FLASH_REQUIRED");
                        break;
                    }
                    case CaptureResult.CONTROL_AE_STATE_PRECAPTURE: {
                        LogAV.d("CaptureResult.CONTROL_AE_STATE_PRECAPTURE");
                        break;
                    }
                }
            }
            lastAeState = aeState;

            Integer awbState = result.get(CaptureResult.CONTROL_AWB_STATE);
            if (awbState != null && !awbState.equals(lastAwbState)) {
                switch (awbState) {
                    case CaptureResult.CONTROL_AWB_STATE_INACTIVE: {
                        LogAV.d("CaptureResult.CONTROL_AWB_STATE_INACTIVE");
                        break;
                    }
                    case CaptureResult.CONTROL_AWB_STATE_SEARCHING: {
                        LogAV.d("CaptureResult.CONTROL_AWB_STATE_SEARCHING");
                        break;
                    }
                    case CaptureResult.CONTROL_AWB_STATE_CONVERGED: {
                        LogAV.d("CaptureResult.CONTROL_AWB_STATE_CONVERGED");
                        break;
                    }
                    case CaptureResult.CONTROL_AWB_STATE_LOCKED: {
                        LogAV.d("CaptureResult.CONTROL_AWB_STATE_LOCKED");
                        break;
                    }
                }
            }
            lastAwbState = awbState;
        }

        // Partial results can report AF state before the frame completes, so state changes are
        // acted on earlier.
        @Override
        public void onCaptureProgressed(@NonNull final CameraCaptureSession session,
                                        @NonNull final CaptureRequest request,
                                        @NonNull final CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(
                @NonNull final CameraCaptureSession session,
                @NonNull final CaptureRequest request,
                @NonNull final TotalCaptureResult result) {
            process(result);
        }
    };
}
