/*
 * Picks camera settings for the running device by testing a name built from the build model and
 * manufacturer against a fixed, ordered table of pattern keys. getDeviceConfig returns the first
 * entry that PatternMatcher accepts. If no entry matches, it returns an all-null configuration, so
 * callers always get a non-null DeviceConfig.
 */
package com.torroren.android.sdk.scan.config

import android.os.Build
import com.torroren.android.sdk.commons.PatternMatcher

object DeviceConfigs {
  // Entries are checked in insertion order, so specific patterns must come before generic ones
  private val deviceConfigs: LinkedHashMap<String, DeviceConfig> = linkedMapOf(
      Pair(
        "ANA-.*().*HUAWEI.",
        DeviceConfig(
          cameraConfig = DeviceCameraConfig(
            forcedCameraApi = CameraApi.API_2,
            camera1API = null,
            camera2API = Camera2ApiConfig(
              focusMode = null,
              zoomFactor = null,
              useNewCameraSelectionLogic = true
            )
          )
        )
      ),
      Pair(
        "ELS-.*().*HUAWEI.",
        DeviceConfig(
          cameraConfig = DeviceCameraConfig(
            forcedCameraApi = CameraApi.API_2,
            camera1API = null,
            camera2API = Camera2ApiConfig(
              focusMode = null,
              zoomFactor = 0.9f,
              useNewCameraSelectionLogic = true
            )
          )
        )
      ),
      Pair(
        ".*().*HUAWEI.",
        DeviceConfig(
          cameraConfig = DeviceCameraConfig(
            forcedCameraApi = null,
            camera1API = null,
            camera2API = Camera2ApiConfig(
              focusMode = null,
              zoomFactor = null,
              useNewCameraSelectionLogic = true
            )
          )
        )
      ),
      Pair(
        "D5503.Sony.",
        DeviceConfig(
          cameraConfig = DeviceCameraConfig(
            forcedCameraApi = CameraApi.API_2,
            camera1API = null,
            camera2API = Camera2ApiConfig(
              focusMode = FocusMode.CONTINUOUS,
              zoomFactor = 0.3f,
              useNewCameraSelectionLogic = false
            )
          )
        )
      ),
      Pair(
        "Redmi.6A.XIAOMI.",
        DeviceConfig(
          cameraConfig = DeviceCameraConfig(
            forcedCameraApi = CameraApi.API_1,
            camera1API = Camera1ApiConfig(
              focusMode = FocusMode.MACRO
            ),
            camera2API = null
          )
        )
      )
  )

  fun getDeviceConfig(): DeviceConfig {
    // Read once into a local so every pattern is tested against the same string.
    val deviceName: String = deviceName
    // firstOrNull stops at the first accepted key. A name accepted by both the ELS- pattern and
    // the broader pattern with the same ending therefore gets the 0.9 zoom, not the broader
    // entry's null zoom.
    val deviceConfig: DeviceConfig? =
      deviceConfigs.entries.firstOrNull { PatternMatcher.deviceNameIsMatching(deviceRegEx = it.key, deviceName = deviceName) }?.value
    // The fallback forces no API and carries no per-API settings.
    return deviceConfig ?: DeviceConfig(cameraConfig = DeviceCameraConfig(null, null, null))
  }

  /**
   * Rebuilt on each read as the model followed by the manufacturer in parentheses; for example,
   * model M1 and manufacturer Maker give M1(Maker).
   */
  private val deviceName: String
    get() = "${Build.MODEL}(${Build.MANUFACTURER})"
}
