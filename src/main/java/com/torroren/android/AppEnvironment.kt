/*
 * Supplies this app's environment: its branding, tutorial main and start fragments, a legal
 * notice, service URLs and error-reporting settings. App stores an instance in the registry, and
 * each read of branding or a fragment builds a new object through the getters.
 */
package com.torroren.android

import androidx.fragment.app.Fragment
import com.torroren.android.config.BaseEnvironment
import com.torroren.android.config.DefaultBranding
import com.torroren.android.sdk.brand.views.tutorial.TutorialStartTemplateFragment
import com.torroren.android.tutorial.AppMainFragment
import com.torroren.android.tutorial.AppStartFragment

class AppEnvironment : BaseEnvironment() {

    override val branding: DefaultBranding
        get() = AppBranding()
    override val mainFragment: Fragment
        get() = AppMainFragment()
    override val startFragment: TutorialStartTemplateFragment
        get() = AppStartFragment()
    override val legalNotice = "ICP备案号：京ICP备18059004号-47A"
    /**
     * These two URLs equal the base class defaults.
     */
    override val incidentUrl = "https://incident.vendor.example"
    override val notificationUrl = "https://app-notifications.vendor.example"

    override val sentryDsn = "https://SENTRY_PUBLIC_KEY@SENTRY_ORG.ingest.sentry.io/SENTRY_PROJECT_ID"
    override val environmentName = "production"
}
