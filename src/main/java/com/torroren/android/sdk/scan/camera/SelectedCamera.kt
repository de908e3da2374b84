/*
 * Pairs a nullable camera id with its nullable selection characteristics.
 */
package com.torroren.android.sdk.scan.camera

internal data class SelectedCamera(
    val id: String?,
    val cameraSelectionCharacteristics: CameraSelection.CameraSelectionCharacteristics?
)
