/*
 * Holds the scan settings as overridable methods, one setting each; a subclass overrides only what
 * it changes and inherits the rest. By default, keys, URLs, endpoints, certificates and session
 * values are null, all three feedback switches are on, debug view and push are off, and campaign
 * forwarding is on. The nested enums list the allowed design, label, layout and attestation
 * values.
 */
package com.torroren.android.sdk.integration.configs

import android.content.Context

import androidx.annotation.Keep

import java.io.Serializable

/**
 * You may subclass from this class and override any method to modify the expected behaviour according to your needs.
 */
@Keep
open class AvScanConfig : Serializable {

    /**
     * Nullable with a null default, like appStoreURL, attestationCert, testingEndpoints and the
     * session methods.
     */
    @Keep
    open fun apiKey(): String? = null

    @Keep
    open fun appStoreURL(): String? = null

    @Keep
    open fun scanDesign(): AvScanDesign = AvScanDesign.GENERIC_WITH_SCAN_ASSISTANT
    enum class AvScanDesign {
        GENERIC_WITH_SCAN_ASSISTANT,
        GENERIC,
        CHEQUE_CARD_BACK,
    }

    @Keep
    open fun labelType(): AvLabelType = AvLabelType.GENERIC
    enum class AvLabelType {
        GENERIC,
        Q_TAG,
        D_TAG,
    }

    @Keep
    open fun labelLayout(): AvLabelLayout = AvLabelLayout.HORIZONTAL
    enum class AvLabelLayout {
        HORIZONTAL,
        VERTICAL,
    }

    /**
     * Defaults to NONE, which pairs with the null default of attestationCert.
     */
    @Keep
    open fun attestationMode(): AvAttestationMode = AvAttestationMode.NONE
    enum class AvAttestationMode {
        NONE,
        MANAGED,
        CMS,
    }

    @Keep
    open fun attestationCert(): String? = null

    @Keep
    open fun isDebugViewOn(): Boolean = false

    /**
     * The default ignores the Context and returns true, and the other two feedback switches share
     * this form.
     */
    @Keep
    open fun isHapticFeedbackEnabled(context: Context): Boolean = true

    @Keep
    open fun isAcousticFeedbackEnabled(context: Context): Boolean = true

    @Keep
    open fun isVisualFeedbackEnabled(context: Context): Boolean = true

    @Keep
    open fun testingEndpoints(): List<String>? = null

    @Keep
    open fun isPushNotificationOn(): Boolean = false

    @Keep
    open fun isAutomaticCampaignForwardingEnabled(): Boolean = true

    /**
     * Builds a new AvCameraConfig on every call; localeConfig and securityPolicy do the same for
     * their types.
     */
    @Keep
    open fun cameraConfig(): AvCameraConfig = AvCameraConfig()

    @Keep
    open fun localeConfig(): AvLocaleConfig = AvLocaleConfig()

    @Keep
    open fun securityPolicy(): AvSecurityPolicy = AvSecurityPolicy()

    @Keep
    open fun sessionCertificateV10(): Array<String>? = null

    @Keep
    open fun sessionV10UdpPublicKey(): String? = null

    @Keep
    open fun sessionCertificateV11(): Array<String>? = null
}
