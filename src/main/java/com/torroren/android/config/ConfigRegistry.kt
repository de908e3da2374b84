/*
 * Holds the process-wide scan configuration and environment, starting with fallback objects that
 * App replaces in onCreate.
 */
package com.torroren.android.config

object ConfigRegistry {

    /**
     * The fallback returns null for both the API key and the store URL.
     */
    var scanConfig: DefaultScanConfig = object : DefaultScanConfig() {
        override fun apiKey(): String? = null
        override fun appStoreURL(): String? = null
    }

    var environment: BaseEnvironment = object : BaseEnvironment() {

        override val sentryDsn = "https://SENTRY_PUBLIC_KEY@SENTRY_ORG.ingest.sentry.io/SENTRY_PROJECT_ID"
        override val environmentName = "production"
    }

}
