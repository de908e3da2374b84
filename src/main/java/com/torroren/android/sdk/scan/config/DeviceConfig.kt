/*
 * Wraps the camera settings chosen for one device.
 */
package com.torroren.android.sdk.scan.config

data class DeviceConfig(
  val cameraConfig: DeviceCameraConfig
)
