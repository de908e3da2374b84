/*
 * Base for scan configurations: a default camera config, sound and vibration feedback taken from
 * stored preferences, a null attempt maximum and offline scanning off.
 */
package com.torroren.android.config

import android.content.Context
import com.torroren.android.sdk.integration.configs.AvCameraConfig
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.settings.AppPreferences

abstract class DefaultScanConfig : AvScanConfig() {
    override fun cameraConfig(): AvCameraConfig = DefaultScanCameraConfig()

    /**
     * Each call builds AppPreferences afresh, so it reads the switch as currently stored.
     */
    override fun isAcousticFeedbackEnabled(context: Context) = AppPreferences(context).isSoundOn
    override fun isHapticFeedbackEnabled(context: Context) = AppPreferences(context).isVibrationOn

    open val maxAttempts: Int? = null
    open val isOfflineScanAllowed = false

}
