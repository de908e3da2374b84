/*
 * Wraps one camera handler and forwards preview, focus, torch and exposure calls to it, including
 * the legacy core delegate's setExposure. Calls are expected in the order start, then the
 * forwarding calls, then stop, and finally release. While no handler exists, every forwarding call
 * except getPreviewView does nothing.
 */
package com.torroren.android.sdk.scan.camera2

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import com.torroren.android.sdk.integration.configs.AvCameraConfig
import com.torroren.android.sdk.scan.camera.controller.handler.CameraHandler
import com.torroren.avcore.legacy.ICoreCameraDelegateLegacy

open class CameraController : ICoreCameraDelegateLegacy {

    /**
     * Null until start succeeds and null again after release; stop leaves it set.
     */
    private var cameraHandler: BaseCameraHandler? = null

    open fun release() {
        cameraHandler?.release()
        cameraHandler = null
    }

    /**
     * Creates the camera handler, returns false when camera is not available, true otherwise. End listening to
     * this event by calling [stop].
     */
    open fun start(activity: Activity, cameraConfig: AvCameraConfig, cameraDelegate: CameraDelegate): Boolean {
        // Returning before a handler is created keeps later calls as no-ops on devices with no
        // camera.
        if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return false
        }

        cameraHandler = CameraHandler(activity, cameraConfig, cameraDelegate)
        return true
    }

    open fun stop() {
        cameraHandler?.stop()
    }

    /**
     * Throws unless start has returned true and release has not run since.
     */
    open fun getPreviewView(): View = cameraHandler!!.previewView

    open fun focusAt(x: Float, y: Float) {
        cameraHandler?.focusAt(x, y)
    }

    open fun setTorch(enabled: Boolean) {
        cameraHandler?.setTorch(enabled)
    }

    open fun startPreview() {
        cameraHandler?.startPreview()
    }

    override fun setExposure(exposure: Double) {
        cameraHandler?.setExposure(exposure)
    }
}
