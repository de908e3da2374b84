/*
 * Receives camera events: the frame size once started, each frame's bytes with encoding and size,
 * and error messages.
 */
package com.torroren.android.sdk.scan.camera2

import com.torroren.avcore.legacy.CoreLegacy

interface CameraDelegate {
    fun cameraStartedCallback(frameWidth: Int, frameHeight: Int)
    fun cameraFrameCallback(data: ByteArray, encoding: CoreLegacy.FrameEncoding, width: Int, height: Int)
    fun cameraProblemCallback(errorMessage: String)
}
