/*
 * Runs a repeating Camera1 auto-focus cycle and sets a single focus and metering rectangle from a
 * touch point. Each camera.autoFocus call ends in onAutoFocus, which starts an AutoFocusTask. That
 * task sleeps 500 ms on a pool thread and calls startFocussing, which calls autoFocus again. The
 * stopped, isFocusing and outstandingTask fields are read and written under the instance lock and
 * decide whether a new task or focus request starts. No cycle runs until setFocusMeteringArea has
 * been called once; setFocusStartStop, forceFocussing and stopFocussing pause or restart it.
 */
package com.torroren.android.sdk.scan.camera.api1;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.scan.camera.ICameraSupportHandler;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

@SuppressWarnings("deprecation")
final class Camera1FocusMeteringManager implements Camera.AutoFocusCallback {

    /**
     * Pause between the end of one focus run and the next request, slept by AutoFocusTask.
     */
    private static final int AUTO_FOCUS_INTERVAL_MS = 500;

    private Camera camera;
    private boolean stopped;
    private boolean isFocusing;
    /**
     * Pending AutoFocusTask, or null; autoFocusAgainLater starts a new task only while this is
     * null.
     */
    private AsyncTask<?, ?, ?> outstandingTask;
    private Camera.Area focusArea;
    private List<Camera.Area> focusList = null;
    private Camera.Area meteringArea;
    private List<Camera.Area> meteringList = null;
    /**
     * Touch point as fractions of the preview, after the axis swap for rotation 90 or 180.
     */
    private double x_perc, y_perc;
    private double fmAreaX;
    private double fmAreaY;
    /**
     * Half-sides of the area in camera units, fixed in the constructor; the Y half-side sets left
     * and right of the rectangle, the X half-side sets top and bottom.
     */
    private int fmAreaYside;
    private int fmAreaXside;
    private boolean useAutoFocus = false;
    private ICameraSupportHandler cameraSupportHandler;


    public Camera1FocusMeteringManager(Camera camera, ICameraSupportHandler cameraSupportHandler, int displayRotation) {
        LogAV.d("Camera1AutoFocusManager created");
        this.camera = camera;
        this.cameraSupportHandler = cameraSupportHandler;

        // Preview aspect ratio, inverted for rotation 90 or 180 to match the axis swap in
        // setFocusMeteringArea.
        float side_side_ratio = MetricsUtil.getPreviewYlength() / MetricsUtil.getPreviewXlength();
        if (displayRotation == 90 || displayRotation == 180) {
            side_side_ratio = MetricsUtil.getPreviewXlength() / MetricsUtil.getPreviewYlength();
        }

        // The X half-side is side times zoom, and the Y half-side is that divided by the ratio;
        // e.g. side 100, zoom 1, ratio 2 give X 100 and Y 50.
        fmAreaYside = (int) (CheckIfReal.getCheckIfReal().getFMAreaSide() * CheckIfReal.getCheckIfReal().getSwZoomFactor() / side_side_ratio);
        fmAreaXside = (int) (CheckIfReal.getCheckIfReal().getFMAreaSide() * CheckIfReal.getCheckIfReal().getSwZoomFactor());
    }

    private void setIsFocusing(boolean newIsFocusing) {
        this.isFocusing = newIsFocusing;
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        setIsFocusing(false);
        autoFocusAgainLater();
    }

    private synchronized void autoFocusAgainLater() {
        if (!stopped && outstandingTask == null) {
            AutoFocusTask newTask = new AutoFocusTask();
            try {
                newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Stored only after executeOnExecutor succeeds, so a rejected task leaves the slot
                // null and a later call can retry.
                outstandingTask = newTask;
            } catch (RejectedExecutionException ree) {
                LogAV.e(ree.getMessage());
                LogAV.d("Camera1FocusMeteringManager:Could not request auto focus");
            }
        }
    }

    /**
     * true stops the cycle; false clears stopped and isFocusing and resumes after one 500 ms wait
     * rather than at once.
     */
    synchronized void setFocusStartStop(boolean freezeFocus) {
        LogAV.d("Camera1FocusMeteringManager:setFocusStartStop=" + freezeFocus);
        if (freezeFocus) {
            stopFocussing();
        } else {
            stopped = false;
            setIsFocusing(false);
            autoFocusAgainLater();
        }
    }

    /**
     * Unlike setFocusStartStop(false), this cancels any pending wait and requests focus
     * immediately.
     */
    synchronized void forceFocussing() {
        stopFocussing();
        stopped = false;
        startFocussing();
    }

    synchronized void startFocussing() {
        if(useAutoFocus) {
            // Frees the slot held by the task that made this call, so onAutoFocus can schedule the
            // next one.
            outstandingTask = null;
            if (!stopped && !isFocusing) {
                try {
                    LogAV.d("Camera1FocusMeteringManager:Camera is isFocusing");
                    // Completion arrives in onAutoFocus on this object, which keeps the cycle
                    // going.
                    camera.autoFocus(this);
                    setIsFocusing(true);
                } catch (Exception re) {
                    LogAV.e(re.getMessage());
                    LogAV.d("Camera1FocusMeteringManager:Unexpected exception while isFocusing");
                    // Try again later to keep cycle going
                    autoFocusAgainLater();
                }
            }
        }
    }

    private synchronized void cancelOutstandingTask() {
        if (outstandingTask != null) {
            LogAV.d("Camera1FocusMeteringManager:cancelOutstandingTask");
            // cancel(true) interrupts a sleeping task, and a task interrupted during its sleep
            // skips startFocussing.
            if (outstandingTask.getStatus() != AsyncTask.Status.FINISHED) {
                outstandingTask.cancel(true);
            }
            outstandingTask = null;
            // Clears isFocusing even if a camera focus run may still be active, so the next
            // startFocussing can call autoFocus.
            setIsFocusing(false);
        }
    }

    synchronized void stopFocussing() {
        stopped = true;
        if(useAutoFocus) {
            cancelOutstandingTask();
        }
    }

    /**
     * Takes a touch point in preview pixels and applies it as both focus and metering area. Errors
     * while setting parameters are logged, and the focus cycle restarts regardless.
     */
    public void setFocusMeteringArea(float xCenter, float yCenter, int displayRotation) {
        try {
            // save the touch point:
            MetricsUtil.fmAreaCenterX = xCenter;
            MetricsUtil.fmAreaCenterY = yCenter;
            // convert from screen to sensor coordinates
            if(displayRotation == 90 || displayRotation == 180) {
                // For rotation 90 or 180, the screen x gives the sensor y fraction and the screen
                // y gives the sensor x fraction.
                y_perc = xCenter / MetricsUtil.getPreviewXlength();
                x_perc = yCenter / MetricsUtil.getPreviewYlength();
            } else {
                x_perc = xCenter / MetricsUtil.getPreviewXlength();
                y_perc = yCenter / MetricsUtil.getPreviewYlength();
            }

            // Maps a 0..1 fraction to the camera range -1000..1000; e.g. 0.75 gives 0.25 * 2 *
            // 1000 = 500.
            fmAreaX = ((x_perc - 0.5) * 2.0 * 1000.0);
            fmAreaY = ((y_perc - 0.5) * 2.0 * 1000.0);
            LogAV.d("Focus to x: " + fmAreaX + " y:" + fmAreaY + " side_x:" + fmAreaXside + " side_y:" + fmAreaYside);

            focusList = new ArrayList<Camera.Area>();
            meteringList = new ArrayList<Camera.Area>();

            // Axes swap again here: left and right come from fmAreaY, top and bottom from fmAreaX;
            // e.g. fmAreaX 500, fmAreaY 0, X half-side 100, Y half-side 50 give (-50, 400, 50,
            // 600).
            Rect calcRect = new Rect((int) (fmAreaY - fmAreaYside), (int) (fmAreaX - fmAreaXside), (int) (fmAreaY + fmAreaYside), (int) (fmAreaX + fmAreaXside));
            // A rectangle outside -1000..1000 is logged and cut to that range, which the camera
            // accepts.
            if (Math.abs(calcRect.left) > 1000 || Math.abs(calcRect.top) > 1000 || Math.abs(calcRect.right) > 1000 || Math.abs(calcRect.bottom) > 1000) {
                LogAV.e("Focus Metering Point is wrong!");
                calcRect.set(Math.max(-1000, calcRect.left), Math.max(-1000, calcRect.top), Math.min(1000, calcRect.right), Math.min(1000, calcRect.bottom));
            }
            LogAV.d("FOCUS on T: " + calcRect.left + " L: " + calcRect.top + " B: " + calcRect.right + " R: " + calcRect.bottom);
            // 1000 is the highest Camera.Area weight, and both lists hold this one rectangle.
            focusArea = new Camera.Area(calcRect, 1000);
            meteringArea = new Camera.Area(calcRect, 1000);

            focusList.add(focusArea);
            meteringList.add(meteringArea);

            Camera.Parameters parameters = camera.getParameters();
            // FOCUS AREA
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(focusList);
                AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_FOCUS_AREA.toString(), ":TRUE");
            } else {
                AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_FOCUS_AREA.toString(), ":FALSE");
                LogAV.w("no support for setting focus-area");
            }
            // EXPOSURE AREA
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(meteringList);
                AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_EXPOSURE_AREA.toString(), ":TRUE");
            } else {
                AVCoreWrapper.telemetryValue(Telemetry.A_SUPPORT_CAMERA_EXPOSURE_AREA.toString(), ":FALSE");
                LogAV.w("no support for setting metering-area");
            }
            // A single setParameters call applies both the focus and the metering change.
            camera.setParameters(parameters);
        } catch (Exception re) {
            LogAV.e(re.getMessage());
            LogAV.d("Unexpected exception while setting camera areas");
        }
        // Until this first call, startFocussing and the cancel in stopFocussing do nothing. A task
        // waiting to focus again is cancelled first, so that one focus cycle runs, not two.
        cancelOutstandingTask();
        useAutoFocus = true;
        startFocussing();
    }

    private final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... voids) {
            try {
                // Runs on a pool thread, and startFocussing takes the manager lock, so it waits
                // for any other synchronized call to finish.
                Thread.sleep(AUTO_FOCUS_INTERVAL_MS);
                startFocussing();
            } catch (InterruptedException ie) {
                LogAV.e(ie.getMessage());
            }
            return null;
        }
    }

}
