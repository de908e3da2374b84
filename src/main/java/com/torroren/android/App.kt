/*
 * Replaces the registry's fallback scan configuration and environment with this app's own when the
 * application starts.
 */
package com.torroren.android

import com.torroren.android.config.ConfigRegistry
import common.app.BaseApplication

class App : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        ConfigRegistry.scanConfig = AppScanConfig()
        ConfigRegistry.environment = AppEnvironment()
    }

}
