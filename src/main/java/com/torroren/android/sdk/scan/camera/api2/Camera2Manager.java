/*
 * Runs the back camera through Camera2. When the texture view's surface appears, openCamera starts
 * a background thread, picks the back lens, sizes the frames, creates a two-image YUV reader that
 * feeds the frame callback, and opens the device. onOpened builds a preview request that targets
 * both the screen and the reader; once the session is configured, the repeating request starts and
 * cameraStarted is posted to the UI thread. Flash, focus area and exposure change the shared
 * request builder and then resend it through applyFlash. exit closes the session, device, reader
 * and thread, and also runs when the surface is destroyed.
 */
package com.torroren.android.sdk.scan.camera.api2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.scan.camera.CameraDelegate;
import com.torroren.android.sdk.scan.camera.ICameraSupportHandler;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;

import java.util.Arrays;

/**
 * The camera through the Camera2 API: a preview in an AutoFitTextureView and a YUV reader whose
 * frames Camera2FrameCallback hands to the engine.
 */
public class Camera2Manager implements ICameraSupportHandler {

    private final CameraDelegate cameraDelegate;
    private final Context context;
    private final AutoFitTextureView textureView;
    private final Camera2FocusMeteringManager focusManager;
    private HandlerThread backgroundThread;
    private CameraDevice cameraDevice;
    private ImageReader imageReader;
    /**
     * The wanted torch state; it is applied only once a session exists, so a value set earlier
     * takes effect in onConfigured.
     */
    private boolean flashOn;

    /**
     * A setting made on this builder takes effect only when applyFlash rebuilds the repeating
     * request.
     */
    CaptureRequest.Builder mPreviewRequestBuilder;
    CameraCaptureSession mCaptureSession;
    /**
     * Camera callbacks and image delivery run on this handler's thread, not on the UI thread.
     */
    Handler mBackgroundHandler;
    /**
     * Null until openCamera has found the back camera; hasFlash, setFocusMeteringArea and
     * setExposure treat null as having no camera yet.
     */
    CameraCharacteristics mCameraCharacteristics;

    public Camera2Manager(CameraDelegate cameraDelegate, Context context) {
        this.cameraDelegate = cameraDelegate;
        this.context = context;
        textureView = new AutoFitTextureView(context, cameraDelegate);
        focusManager = new Camera2FocusMeteringManager(this);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The camera opens only once the surface exists, since the preview needs the
                // surface as a target.
                openCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Closes the camera first; returning true tells the view that it may release the
                // SurfaceTexture.
                exit();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void openCamera(final SurfaceTexture surface) {
        // A new thread is started on each open, and exit quits it.
        backgroundThread = new HandlerThread("Camera2Background");
        backgroundThread.start();
        mBackgroundHandler = new Handler(backgroundThread.getLooper());
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            // The first camera that faces back is chosen; cameras whose facing is unknown are
            // skipped.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            // A device with only front or external cameras ends here with a problem report.
            if (cameraId == null) {
                cameraDelegate.getCameraListener().cameraProblem("Camera problem, no back camera");
                return;
            }
            mCameraCharacteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A missing sensor orientation is taken as 0 degrees.
            MetricsUtil.cameraLensOrientation = orientation == null ? 0 : orientation;
            Size frameSize = chooseFrameSize(mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
            MetricsUtil.setFrameWidth(frameSize.getWidth());
            MetricsUtil.setFrameHeight(frameSize.getHeight());
            // The preview buffer gets the same size as the engine's frames.
            surface.setDefaultBufferSize(frameSize.getWidth(), frameSize.getHeight());
            // Up to two images can be held at once, so the frame callback must close each one.
            imageReader = ImageReader.newInstance(frameSize.getWidth(), frameSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(cameraDelegate.getCamera2FrameCallback(), mBackgroundHandler);
            // Resizes the view on the UI thread, after the frame size has been stored in
            // MetricsUtil.
            textureView.post(textureView::setSurfaceViewSize);

            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startPreview(new Surface(surface));
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // After a disconnect the device is dropped without telling the listener; only
                    // onError reports a problem.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    cameraDelegate.getCameraListener().cameraProblem("Camera problem, by opening: " + error);
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            // SecurityException covers a camera permission that is missing or revoked.
            LogAV.e("Camera2Manager, openCamera", e);
            cameraDelegate.getCameraListener().cameraProblem("Camera problem, by opening");
        }
    }

    /**
     * The smallest YUV size that is at least as wide as the engine needs, else the widest.
     */
    private Size chooseFrameSize(StreamConfigurationMap map) {
        // Only widths are compared, and a tie keeps the first size. With a needed width of 1280
        // and sizes 1920, 640, 1280, 800: 1920 is taken first; 640 is too narrow while a
        // wide-enough size is held; 1280 is wide enough and narrower, so it replaces 1920; 800 is
        // skipped. The result is 1280. With only 640, 800 and 320, the result is 800.
        Size best = null;
        for (Size size : map.getOutputSizes(ImageFormat.YUV_420_888)) {
            boolean wideEnough = size.getWidth() >= CheckIfReal.getCheckIfReal().getNeededFrameWidth();
            // A wide-enough size replaces a best that is too narrow or a wider wide-enough best; a
            // too-narrow size replaces only a narrower too-narrow best.
            if (best == null
                || (wideEnough && (best.getWidth() < CheckIfReal.getCheckIfReal().getNeededFrameWidth() || size.getWidth() < best.getWidth()))
                || (!wideEnough && best.getWidth() < CheckIfReal.getCheckIfReal().getNeededFrameWidth() && size.getWidth() > best.getWidth())) {
                best = size;
            }
        }
        return best;
    }

    private void startPreview(final Surface previewSurface) {
        try {
            mPreviewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(previewSurface);
            mPreviewRequestBuilder.addTarget(imageReader.getSurface());
            // Continuous-picture autofocus is the default for every repeating request built from
            // this builder.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Both surfaces must be listed when the session is created, since a request may target
            // only surfaces the session was configured with.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        mCaptureSession = session;
                        // The first repeating request starts here through applyFlash, which also
                        // applies any flash state set before the session existed.
                        applyFlash();
                        // Posted because this callback runs on the background handler, while the
                        // listener expects the UI thread.
                        textureView.post(() -> cameraDelegate.getCameraListener().cameraStarted());
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        cameraDelegate.getCameraListener().cameraProblem("Camera problem, by configuring");
                    }
                }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            LogAV.e("Camera2Manager, startPreview", e);
            cameraDelegate.getCameraListener().cameraProblem("Camera problem, by starting the preview");
        }
    }

    private void applyFlash() {
        // Before the session is configured there is nothing to resend; the stored flashOn waits
        // until then.
        if (mPreviewRequestBuilder == null || mCaptureSession == null) {
            return;
        }
        mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try {
            // Every repeating request carries the focus manager's capture callback, so focus
            // tracking continues after any change of settings.
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), focusManager.mCaptureCallbackListener, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            LogAV.e("Camera2Manager, setRepeatingRequest", e);
        }
    }

    @Override
    public void setFlash(boolean on) {
        // Until mCameraCharacteristics is known, hasFlash is false, so setFlash(true) at that
        // point stores false.
        flashOn = on && hasFlash();
        applyFlash();
    }

    @Override
    public boolean hasFlash() {
        Boolean available = mCameraCharacteristics == null ? null : mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return available != null && available;
    }

    @Override
    public void exit() {
        // Closes in the order session, device, reader, thread. Nulling each field makes a repeated
        // call skip each step, and quitSafely lets messages already due on the thread finish.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
        }
    }

    @Override
    public void tapToFocus() {
        focusManager.autoFocusAgain();
    }

    @Override
    public void setFocusMeteringArea(float x, float y) {
        // Skipped before the camera's characteristics are known. For example, a tap at (540, 960)
        // on a 1080 by 1920 preview becomes 0.5, 0.5.
        if (mCameraCharacteristics == null) {
            return;
        }
        // The focus manager takes fractions of the sensor, y first.
        focusManager.setFocusMeteringArea(y / MetricsUtil.getPreviewYlength(), x / MetricsUtil.getPreviewXlength());
        // Resending the repeating request makes any change to the shared builder take effect.
        applyFlash();
    }

    @Override
    public void setSendFramesToCore(boolean sendFramesToCore) {
        // If the frame callback is absent, only the focus manager's flag changes.
        if (cameraDelegate.getCamera2FrameCallback() != null) {
            cameraDelegate.getCamera2FrameCallback().setFramesToCore(sendFramesToCore);
        }
        // The focus manager gets the opposite flag: true when frames stop and false while they go
        // to the engine.
        focusManager.setFocusStartStop(!sendFramesToCore);
    }

    @Override
    public void periodicLabelInFocusNotification() {
        focusManager.setAutoExpose();
    }

    /**
     * exposureValue is a step count of the camera's exposure compensation, clamped to its range.
     */
    @Override
    public void setExposure(double exposureValue) {
        // Ignored until a preview request and the camera's characteristics exist.
        if (mPreviewRequestBuilder == null || mCameraCharacteristics == null) {
            return;
        }
        Range<Integer> range = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // The value is rounded, then clamped. For example, with a range of -12 to 12, 13.6 becomes
        // 14 and then 12; if the camera reports no range, the rounded value is sent as it is.
        int steps = (int) Math.round(exposureValue);
        if (range != null) {
            steps = range.clamp(steps);
        }
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, steps);
        applyFlash();
    }

    @Override
    public View getPreviewView() {
        return textureView;
    }
}
