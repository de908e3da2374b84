/*
 * Configures scanning for this app: horizontal D_TAG labels, a maximum of 5 attempts, offline
 * scanning allowed and push notifications off, plus its API key and store URL.
 */
package com.torroren.android

import com.torroren.android.config.DefaultScanConfig
import com.torroren.android.sdk.integration.configs.AvScanConfig

class AppScanConfig : DefaultScanConfig() {
    override fun labelLayout() = AvScanConfig.AvLabelLayout.HORIZONTAL
    override fun labelType() = AvScanConfig.AvLabelType.D_TAG

    /**
     * Replaces the base default of null.
     */
    override val maxAttempts: Int?
        get() = 5

    override fun apiKey() = "clientkey:YOUR_CLIENT_KEY"
    override fun appStoreURL() = "https://campaigns.vendor.example/stores/brand"

    override val isOfflineScanAllowed: Boolean
        get() = true

    override fun isPushNotificationOn(): Boolean {
        return false
    }
}
