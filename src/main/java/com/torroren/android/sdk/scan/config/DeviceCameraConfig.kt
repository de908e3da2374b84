/*
 * Groups an optional forced API with optional settings for either API.
 */
package com.torroren.android.sdk.scan.config

data class DeviceCameraConfig(
  val forcedCameraApi: CameraApi?,
  val camera1API: Camera1ApiConfig?,
  val camera2API: Camera2ApiConfig?
)
