/*
 * Gives the environment settings their defaults: base branding, the tutorial template fragments,
 * no localized legal URL or legal notice, and fixed incident and notification URLs. Subclasses
 * only have to supply the DSN and the environment name.
 */
package com.torroren.android.config

import androidx.fragment.app.Fragment
import com.torroren.android.sdk.brand.views.tutorial.TutorialMainTemplateFragment_
import com.torroren.android.sdk.brand.views.tutorial.TutorialStartTemplateFragment
import com.torroren.android.sdk.brand.views.tutorial.TutorialStartTemplateFragment_

abstract class BaseEnvironment {

    // Each access creates a new instance
    open val branding: DefaultBranding
        get() = DefaultBranding()
    open val mainFragment: Fragment
        get() = TutorialMainTemplateFragment_()
    open val startFragment: TutorialStartTemplateFragment
        get() = TutorialStartTemplateFragment_()

    /**
     * Null for every locale unless a subclass overrides it.
     */
    open fun getLocalizedLegalUrl(locale: String): String? {
        return null
    }
    open val legalNotice: String? = null
    open val incidentUrl = "https://incident.vendor.example"
    open val notificationUrl = "https://app-notifications.vendor.example"

    abstract val sentryDsn: String
    abstract val environmentName: String

}
