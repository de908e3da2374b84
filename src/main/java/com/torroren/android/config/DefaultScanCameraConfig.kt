/*
 * Camera settings with every parent default kept; DefaultScanConfig builds a new one on each call.
 */
package com.torroren.android.config

import com.torroren.android.sdk.integration.configs.AvCameraConfig

class DefaultScanCameraConfig : AvCameraConfig()
