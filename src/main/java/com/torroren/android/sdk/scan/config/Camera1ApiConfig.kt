/*
 * Per-device settings for the older camera API: only a focus mode.
 */
package com.torroren.android.sdk.scan.config

data class Camera1ApiConfig(
    val focusMode: FocusMode?,
)
