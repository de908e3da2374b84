/*
 * Holds a candidate's ids together with its selection characteristics.
 */
package com.torroren.android.sdk.scan.camera

data class PhysicalCamera(
    val physicalCameraId: String?,
    val logicalCameraId: String,
    val cameraSelectionCharacteristics: CameraSelection.CameraSelectionCharacteristics
)
