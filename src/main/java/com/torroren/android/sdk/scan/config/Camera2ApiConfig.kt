/*
 * Per-device camera2 settings: focus mode, zoom factor and selection-logic flag, each nullable.
 */
package com.torroren.android.sdk.scan.config

data class Camera2ApiConfig(
  val focusMode: FocusMode?,
  val zoomFactor: Float?,
  val useNewCameraSelectionLogic: Boolean?
)
