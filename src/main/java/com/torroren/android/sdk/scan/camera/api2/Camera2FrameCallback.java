/*
 * Receives each YUV_420_888 image from the camera's ImageReader on the thread that delivers its
 * images. Only while the frames-to-core flag is set, it lets the engine run pending events and
 * then hands it the three plane buffers, the image size, a viewport from MetricsUtil and the
 * stored flash flag. Each acquired image is closed whether it was used or not.
 */
package com.torroren.android.sdk.scan.camera.api2;

import android.content.Context;
import android.media.Image;
import android.media.ImageReader;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.core.Core;

/**
 * Passes the Camera2 preview frames (YUV_420_888 planes) to the engine while frames go to it.
 */
public class Camera2FrameCallback implements ImageReader.OnImageAvailableListener {

    /**
     * Off until setFramesToCore(true); until then images are acquired and closed unused.
     */
    private boolean framesToCore = false;

    public Camera2FrameCallback(Context context) {
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // acquireLatestImage discards older queued images, so a slow engine gets the newest frame
        // rather than a backlog; it returns null when nothing new is ready.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            if (framesToCore) {
                Core.Viewport viewport = new Core.Viewport();
                viewport.x = Math.max(0, MetricsUtil.getViewPortXpos());
                viewport.y = Math.max(0, MetricsUtil.getViewPortYpos());
                viewport.width = Math.min(1, MetricsUtil.getViewportXlength());
                viewport.height = Math.min(1, MetricsUtil.getViewPortYlength());
                Image.Plane[] planes = image.getPlanes();
                AVCoreWrapper.runEvents();
                AVCoreWrapper.postFrameBufferBased(Core.FrameEncoding.YUV420_888, planes[0].getBuffer(), planes[1].getBuffer(),
                    planes[2].getBuffer(), image.getWidth(), image.getHeight(), viewport,
                    CheckIfReal.getCheckIfReal().getSharedPreferences().isFlashOn().get());
            }
        } finally {
            // Closing in finally returns the buffer even if the engine call throws; a reader
            // limited to two images stops delivering once both are held.
            image.close();
        }
    }

    public void setFramesToCore(boolean framesToCore) {
        this.framesToCore = framesToCore;
    }
}
