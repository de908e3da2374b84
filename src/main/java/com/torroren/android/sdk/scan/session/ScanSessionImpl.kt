/*
 * Runs one scan session by linking a native processing core with a server client. Server callbacks
 * and camera frames are passed into the core, and the core's host calls become delegate callbacks
 * such as exposure, torch, label detection and result notices. Calls into the core run either on
 * the calling thread inside dispatchToCore or on a stepper thread that runs step() after each
 * dispatch; stepLock keeps these two apart, and the core is finalized on the stepper thread.
 * stop() clears the delegate, wakes and joins the stepper, then shuts down the client. When the
 * server ends the session, the stored result, label data, session id and decoded code payload are
 * merged into one AvScanResult.
 */
package com.torroren.android.sdk.scan.session

import android.content.Context
import android.location.Location
import android.util.Base64
import android.util.Log
import com.torroren.android.internal.utils.logging.AvLogger
import com.torroren.android.sdk.commons.settings.AvSdkSettings
import com.torroren.android.sdk.integration.AvInfo
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.integration.dtos.AvAuthenticationResult
import com.torroren.android.sdk.integration.dtos.AvCodeRawType
import com.torroren.android.sdk.integration.dtos.AvIncidentSection
import com.torroren.android.sdk.integration.dtos.AvScanCampaignAction
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.integration.dtos.AvScanResultAction
import com.torroren.android.sdk.scan.session.avas.AvasDeviceMapBuilder
import com.torroren.avas.AvasClient
import com.torroren.avas.IAvasDelegate
import com.torroren.avas.dtos.AttestationMode
import com.torroren.avas.dtos.AvasState
import com.torroren.avas.dtos.Configuration
import com.torroren.avas.dtos.DebugFlags
import com.torroren.avas.dtos.DynamicConfiguration
import com.torroren.avas.dtos.ErrorCode
import com.torroren.avas.dtos.GeoLocation
import com.torroren.avas.dtos.GeoLocationSource
import com.torroren.avas.dtos.LabelData
import com.torroren.avas.dtos.ParticipantResult
import com.torroren.avas.dtos.UrlUpdate
import com.torroren.avas.dtos.Version
import com.torroren.avcore.Core
import com.torroren.avcore.ICoreDelegate
import com.torroren.avcore.dtos.AuthenticationResult
import com.torroren.avcore.dtos.FrameEncoding
import com.torroren.avcore.dtos.HostCall
import com.torroren.avcore.dtos.InitializationData
import com.torroren.avcore.dtos.Viewport
import com.torroren.commons.dtos.PieceOfIntelligence
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock

/**
 * Acts as the delegate of both the core and the server client, so their callbacks arrive here on
 * whatever threads those objects use.
 */
class ScanSessionImpl(
    private val context: Context,
    private var scanSessionDelegate: IScanSessionDelegate?,
    private val scanConfig: AvScanConfig,
    private val deviceMapBuilder: AvasDeviceMapBuilder,
) : ScanSession, IAvasDelegate, ICoreDelegate {

    private val settings = AvSdkSettings(context)
    /**
     * Construction throws if the config has no API key, so no session object exists without one.
     */
    private val apiKey =
        scanConfig.apiKey() ?: throw RuntimeException(
            "\n                    SDK API key not set.\n                    Please set the apiKey in the SDK configuration."
        )
    /**
     * A null or empty certificate array from the config becomes an empty array.
     */
    private val sessionCertificates =
        scanConfig.sessionCertificateV11()?.takeIf { it.isNotEmpty() } ?: arrayOf()
    private var avasState: AvasState? = null
    private val initializationData =
        InitializationData("client", InitializationData.PidController(0.0, 0.3, 0.0))

    private val configuration = Configuration(
        DebugFlags(true),
        sessionCertificates,
        run {
            // check if avasEndpointsV11ApiHash has been changed,
            // if so remove avasEndpointsV11 and set avasEndpointsV11ApiHash to the new hashCode
            if (settings.avasEndpointsV11ApiHash
                != scanConfig.testingEndpoints()?.hashCode() ?: 0
            ) {
                settings.avasEndpointsV11 = ArrayList<String>(emptyList())
                settings.avasEndpointsV11ApiHash =
                    scanConfig.testingEndpoints()?.hashCode() ?: 0
            }
            // fall back to the testing endpoints or the defaults
            if (settings.avasEndpointsV11.isEmpty()) {
                // takeIf yields null when the testing endpoints are null or empty, so the settings
                // defaults are used instead; for example, no testing endpoints and an empty cache
                // lead to the defaults.
                settings.avasEndpointsV11 =
                    scanConfig.testingEndpoints().takeIf { it.orEmpty().isNotEmpty() }
                        ?: settings.avasEndpointsV11Defaults
            }
            settings.avasEndpointsV11.toTypedArray()
        },
        settings.recentInstallId,
        apiKey,
        "client",
        Version(Core.productName(), AvInfo.coreVersion(), AvInfo.gitHash()),
        Version("TorroRenSDK-Android", "8.2.10", "1c63e560708948d5134d90d4af94cf24177f63e1"),
        deviceMapBuilder.build().toTypedArray(),
        AttestationMode.fromInteger(scanConfig.attestationMode().ordinal),
        scanConfig.attestationCert(),
    )

    /**
     * Both objects are built with the session as their delegate, so their callbacks can reach
     * fields that are already initialized above.
     */
    private val core = Core(initializationData, this)
    private val avasClient = AvasClient(configuration, this)
    // stepper thread
    private var stepperThread: Thread? = null
    private val stepLock = ReentrantLock()
    private val stepCondition = stepLock.newCondition()
    // guarded by stepLock
    private var stepRequested = false
    // guarded by stepLock
    private var stopRequested = false
    /** Set under stepLock once the stepper has finalized the core; no call reaches it after. */
    private var coreFinalized = false
    // flags
    private val tccReceived = AtomicBoolean(false)
    /**
     * Set by the first participant_result host call; it also ends the stepper loop at its next
     * check.
     */
    private val resultReceived = AtomicBoolean(false)
    /**
     * Shared by invokeOnCore and the participant_result branch, so after a core exception is
     * reported no will-complete callback follows, and the reverse.
     */
    private val errorReported = AtomicBoolean(false)
    /**
     * Number of frames the core still wants; onFrame drops frames while it is 0. It goes up on
     * frame_wanted and on the first TCC, and down for each frame posted.
     */
    private val pendingFrames = AtomicInteger(0)
    // result information
    private var authResult: AuthenticationResult = AuthenticationResult.ERROR
    private var labelData: LabelData? = null
    /**
     * Filled by the code_content host call and read only when the session ends.
     */
    private var codeContent: RawCodePayload? =
        null
    private var sessionId: String? = null

    /**
     * Loops until stop or a result. The lock is released while step() runs so dispatchToCore
     * callers are not blocked, then taken back before the flags are read. A request made during a
     * step is seen at the second check, which skips the wait, so it is not lost.
     */
    private fun runStepper() {
        stepLock.withLock {
            while (!stopRequested && !resultReceived.get()) {
                if (stepRequested) {
                    stepRequested = false
                    // The unlock/lock pair keeps the hold count balanced, so the final unlock in
                    // withLock still matches.
                    stepLock.unlock()
                    invokeOnCore({ step() })
                    stepLock.lock()
                }

                if (!stepRequested && !stopRequested) {
                    stepCondition.await()
                }
            }
        }
    }

    /**
     * Runs the block on the calling thread while holding stepLock, then marks a step as due and
     * wakes the stepper. Once the core is finalized the block is silently dropped.
     */
    private fun dispatchToCore(block: (Core.() -> Unit)) {
        /*
         * request a step after each call into the core. a request that races
         * with the stepper is handled in runStepper()
         */
        stepLock.withLock {
            if (coreFinalized) {
                return
            }
            invokeOnCore(block)
            stepRequested = true
            stepCondition.signalAll()
        }
    }

    /**
     * Exceptions are logged and not rethrown, so the caller goes on. Only the first one reaches
     * the delegate, as UNKNOWN.
     */
    private fun invokeOnCore(block: Core.() -> Unit) {
        try {
            block(core)
        } catch (ex: Exception) {
            Log.e("AV-SDK", "${ScanSessionImpl::class.java} : Error in Core: ", ex)
            if (!errorReported.getAndSet(true)) {
                scanSessionDelegate?.scanSessionUnexpectedError(
                    IAvFlowDelegate.AvScanError.UNKNOWN,
                    "Core raised an exception."
                )
            }
        }
    }

    // public methods
    override fun start() {
        avasClient.start()

        // After runStepper returns, the core is finalized under stepLock. A dispatch that races
        // with this either runs before finalize or sees coreFinalized and returns.
        stepperThread = thread {
            Thread.currentThread().name = "com.torroren.libavcore.stepper"
            runStepper()
            stepLock.withLock {
                core.finalize()
                coreFinalized = true
            }
        }
    }

    /**
     * Clearing the delegate first stops any further callbacks to the caller. Only the first call
     * sets stopRequested and joins. The join waits for core finalization; it is skipped when
     * start() never created a thread. The client is shut down on every call.
     */
    override fun stop() {
        scanSessionDelegate = null

        var shouldJoin = false

        stepLock.withLock {
            if (!stopRequested) {
                stopRequested = true
                stepCondition.signalAll()
                shouldJoin = true
            }
        }

        if (shouldJoin) {
            stepperThread?.join()
        }

        avasClient.shutdown()
    }

    override fun updateLocation(location: Location) {
        // The provider name is matched to the source names without regard to case, for example
        // "GPS" or "gps" gives GPS. A null or unrecognized provider gives UNKNOWN.
        val source = when (location.provider?.lowercase()) {
            GeoLocationSource.FUSED.toString().lowercase() -> GeoLocationSource.FUSED
            GeoLocationSource.GEOIP.toString().lowercase() -> GeoLocationSource.GEOIP
            GeoLocationSource.GPS.toString().lowercase() -> GeoLocationSource.GPS
            GeoLocationSource.NETWORK.toString().lowercase() -> GeoLocationSource.NETWORK
            else -> GeoLocationSource.UNKNOWN
        }

        // Locations are dropped unless the last reported server state is READY.
        if (avasState == AvasState.READY) {
            avasClient.sendGeoLocation(GeoLocation(source, location.latitude, location.longitude, 0.0))
        }
    }

    // Avas callbacks
    override fun avasDynamicConfigReceived(config: DynamicConfiguration) {
    }

    /**
     * A malformed or absent URL becomes null rather than failing. CONNECTION_ERROR and TIMEOUT
     * both report a lost connection. Other codes report an error typed by code, with the message
     * "code:error", for example "OUTDATED:text". Unlisted codes map to UNKNOWN.
     */
    override fun avasError(code: ErrorCode, error: String, urlString: String?) {
        val url = if (urlString != null) {
            try {
                URL(urlString)
            } catch (e: MalformedURLException) {
                null
            }
        } else {
            null
        }

        when (code) {
            ErrorCode.API_KEY_INVALID -> scanSessionDelegate?.scanSessionUnexpectedError(
                IAvFlowDelegate.AvScanError.INVALID_API_KEY, "$code:$error", url
            )

            ErrorCode.CONNECTION_ERROR -> scanSessionDelegate?.scanSessionConnectionLostError()

            ErrorCode.OUTDATED -> scanSessionDelegate?.scanSessionUnexpectedError(
                IAvFlowDelegate.AvScanError.OUTDATED,
                "$code:$error",
                url
            )

            ErrorCode.POLICY_VIOLATION -> scanSessionDelegate?.scanSessionUnexpectedError(
                IAvFlowDelegate.AvScanError.POLICY_VIOLATION, "$code:$error", url
            )

            ErrorCode.TIMEOUT -> scanSessionDelegate?.scanSessionConnectionLostError()

            else -> scanSessionDelegate?.scanSessionUnexpectedError(
                IAvFlowDelegate.AvScanError.UNKNOWN,
                "$code:$error",
                url
            )
        }
    }

    override fun avasLabelDataReceived(labelData: LabelData) {
        // Kept for the final result: the slid, result URLs, campaign URL and incident sections are
        // read from it.
        this.labelData = labelData

        scanSessionDelegate?.scanSessionAuthenticationStarted(labelData)
    }

    override fun avasParticipantLeftReceived(role: String) {
        dispatchToCore({ participantLeft(role) })
    }

    override fun avasParticipantResultReceived(pr: ParticipantResult) {
        dispatchToCore({ participantResult(pr) })
    }

    override fun avasPoiReceived(poi: PieceOfIntelligence) {
        dispatchToCore({ receivePoI(poi) })
    }

    override fun avasSessionEnded(attestationToken: ByteArray, urlUpdate: UrlUpdate?) {
        // Nothing is built when the delegate is null, for example after stop().
        scanSessionDelegate?.let {
            val av = authResult
            val ld = labelData
            // The attestation token bytes are passed on as a US-ASCII string.
            val attest = String(attestationToken, Charsets.US_ASCII)
            val avAuth = if (av == AuthenticationResult.AUTHENTIC) true else false
            val session = sessionId ?: ""

            // The slid is written in base 36 in upper case, for example 35 becomes "Z" and 36
            // becomes "10". It is empty when no label data arrived.
            val slidToBase36 = ld?.slid?.toString(36)?.uppercase() ?: ""

            val content = codeContent
            val avRawType = content?.rawType
            val avRawData = content?.rawData
            val avRawText = content?.rawText

            // valueOf by name needs the same constant names in both enums.
            val result = AvAuthenticationResult.valueOf(av.name)

            // Only AUTHENTIC and COUNTERFEIT look up a URL. URLs from the update take precedence
            // over those in the label data, and the first entry with a matching result is used. No
            // match gives STATIC, a "skip" prefix gives SKIP, a "default_" prefix gives STATIC,
            // and anything else gives URL.
            val action = when (av) {
                AuthenticationResult.AUTHENTIC, AuthenticationResult.COUNTERFEIT -> {
                    val resultUrls = urlUpdate?.resultUrls ?: ld?.resultUrls
                    val matchingUrls = resultUrls?.firstOrNull { it.authenticationResult == av }
                    when {
                        matchingUrls == null -> AvScanResultAction.STATIC
                        matchingUrls.url?.startsWith("skip") == true -> AvScanResultAction.SKIP
                        matchingUrls.url?.startsWith("default_") == true -> AvScanResultAction.STATIC
                        else -> AvScanResultAction.URL
                    }
                }
                else -> AvScanResultAction.UNDEFINED
            }

            val resultUrls = urlUpdate?.resultUrls ?: ld?.resultUrls
            // Uses the same lookup as the action, but is returned for every result, including SKIP
            // and STATIC matches.
            val url = resultUrls?.firstOrNull { it.authenticationResult == av }?.url

            val campaignUrl = urlUpdate?.campaignUrl ?: ld?.campaignUrl
            val playStoreUrls = listOf(
                "https://web.zappar.com",
                "https://customer-demo.example",
                "https://play.google.com/store/apps",
                "https://apps.appinchina.com.cn/"
            )
            // Order matters: null gives UNDEFINED, empty gives SKIP, the video scheme gives VIDEO,
            // and the system-browser prefix or any listed host prefix gives SYSTEM_BROWSER.
            // Everything else opens as WEBSITE.
            val campaignAction = when {
                campaignUrl == null -> AvScanCampaignAction.UNDEFINED
                campaignUrl.isEmpty() -> AvScanCampaignAction.SKIP
                campaignUrl.startsWith("video://") -> AvScanCampaignAction.VIDEO
                campaignUrl.startsWith("torroren-sdk:system-browser:") -> AvScanCampaignAction.SYSTEM_BROWSER
                playStoreUrls.any { campaignUrl.startsWith(it) } -> AvScanCampaignAction.SYSTEM_BROWSER
                else -> AvScanCampaignAction.WEBSITE
            }
            val cleanCampaignUrl = campaignUrl
                ?.removePrefix("torroren-sdk:system-browser:")
                ?.removePrefix("video://")
            // Incident sections are mapped by constant name, and stay null when there is no label
            // data.
            val incidentSections = ld?.incidentSections?.map { section ->
                AvIncidentSection.valueOf(section.name)
            }

            val scanResult = AvScanResult(
                avAuth,
                session,
                slidToBase36,
                avRawType,
                avRawData,
                avRawText,
                result,
                attest,
                action,
                url,
                campaignAction,
                cleanCampaignUrl,
                incidentSections,
            )

            it.scanSessionDidCompleteWithResult(scanResult)
        }
    }

    override fun avasSessionStarted(nodeId: String, sessionId: String, installId: String) {
        // The install id is persisted, and the next session's Configuration reads it back as
        // recentInstallId. The session id is kept for the result.
        settings.recentInstallId = installId
        this.sessionId = sessionId
        settings.recentSessionId = sessionId
        scanSessionDelegate?.scanSessionReadyToScan()
    }

    override fun avasStateChanged(avasState: AvasState) {
        // The stored state gates updateLocation. Only ISOLATED is passed on to the core.
        this.avasState = avasState

        when (avasState) {
            AvasState.ISOLATED -> dispatchToCore({ participantIsolated() })
            else -> {}
        }
    }

    override fun avasTccReceived(tcc: String) {
        dispatchToCore({ updateTcc(tcc) })
        // getAndSet grants the first-frame request only once. The same flag lets participant
        // results and telemetry be sent to the server.
        if (!tccReceived.getAndSet(true)) {
            // roundtrip (frame_wanted->onFrame) for first frame
            pendingFrames.incrementAndGet()
        }
    }

    /**
     * Each field is decoded on its own. A failure logs a message and leaves that field null
     * instead of breaking construction. raw_text holds base64, and rawData is its decoded bytes.
     */
    private class RawCodePayload(json: String) : JSONObject(json) {
        val rawType = try {
            AvCodeRawType.valueOf(optString("raw_code_type"))
        } catch (e : Exception) {
            AvLogger.log(RawCodePayload::class.java,  "unhandled codeRawType")
            null
        }
        val rawData = try {
            Base64.decode(optString("raw_text"), Base64.DEFAULT)
        } catch (e : Exception) {
            AvLogger.log(RawCodePayload::class.java, "unhandled codeRawData")
            null
        }
        val rawText = try {
            val b64string = optString("raw_text")
            val bytes = Base64.decode(b64string, Base64.DEFAULT)
            // Empty bytes give "". A first byte of at least 0x20 tries a strict ASCII decode;
            // bytes of 0x80 and above are negative as Byte and take the else branch. Any non-ASCII
            // byte makes the decoder throw, and the base64 text is returned as is. For example,
            // "QUJD" gives "ABC".
            if (bytes.isEmpty()) {
                ""
            } else if (bytes[0] >= 0x20) {
                try {
                    val charset = StandardCharsets.US_ASCII
                    val decoder = charset.newDecoder()
                    decoder.decode(ByteBuffer.wrap(bytes)).toString()
                } catch (e: CharacterCodingException) {
                    b64string
                }
            } else {
                b64string
            }
        } catch (e : Exception) {
            AvLogger.log(RawCodePayload::class.java, "unhandled codeRawText")
            null
        }
        // decode unused members as well for logging
        init {
            try {
                ContainerType.valueOf(optString("av_container_type"));
            } catch (e : Exception) {
                AvLogger.log(RawCodePayload::class.java, "unhandled codeContentType")
            }
            try {
                ContainerStatus.valueOf(optString("status"))
            } catch (e : Exception) {
                AvLogger.log(RawCodePayload::class.java, "unhandled codeStatus")
            }
            try {
                optLong("slid")
            } catch (e : Exception) {
                AvLogger.log(RawCodePayload::class.java, "unhandled codeSLID")
            }
            try {
                optString("sig")
            } catch (e : Exception) {
                AvLogger.log(RawCodePayload::class.java, "unhandled codeSLID")
            }
        }
    }

    /**
     * The other keys are read and their values discarded. distance_rating is matched to a constant
     * name by exact text, and a missing or empty value gives null.
     */
    private class DistanceRatingPayload(json: String) : JSONObject(json) {
        val distanceRating: DistanceRating?

        init {
            optDouble("ft_gray_mean")
            optBoolean("processable")
            optDouble("interpolation_factor")
            optDouble("overexp")
            optDouble("sharpness")

            val distanceRatingText = optString("distance_rating")
            distanceRating = when {
                distanceRatingText.isEmpty() -> null
                else -> DistanceRating.values().first { it.toString() == distanceRatingText }
            }
        }
    }

    enum class DistanceRating { TOO_FAR, TOO_CLOSE, EXPECTED }

    /**
     * With org.json's opt getters, a missing exposure reads as NaN and a missing unit reads as "".
     */
    private class ExposureCommand(json: String) : JSONObject(json) {
        val exposure: Double = optDouble("exposure")
        val unit: String = optString("unit")
    }

    /**
     * A missing target_state reads as false.
     */
    private class TorchCommand(json: String) : JSONObject(json) {
        val targetState: Boolean = optBoolean("target_state")
    }

    /**
     * Of these fields, only authResult is used by coreHostCall.
     */
    private class AuthResultPayload(json: String) : JSONObject(json) {
        val authResult = optString("auth_result")
        val errorCode = optString("error_code")
        val message = optString("msg")
    }

    enum class ContainerType { UNKNOWN, BASE32, URL, GTIN }
    enum class ContainerStatus { ACCEPTED, IGNORED, REJECTED }

    /**
     * Called back by the core during a call into it. Returns true for the names listed here and
     * false for any other.
     */
    override fun coreHostCall(hostCall: HostCall) =
        when (hostCall.name) {
            "adjust_exposure" -> {
                val d = ExposureCommand(hostCall.argumentsJson)
                scanSessionDelegate?.scanSessionAdjustExposure(d.exposure, d.unit)
                true
            }

            "code_content" -> {
                // The literal text "null" means no code content, and any earlier payload is kept.
                if (hostCall.argumentsJson != "null") {
                    codeContent = RawCodePayload(hostCall.argumentsJson)
                }
                true
            }

            "frame_processed" -> true

            "label_detected" -> {
                // A "null" argument passes a null distance rating to the delegate.
                val json = if (hostCall.argumentsJson != "null") hostCall.argumentsJson else null
                scanSessionDelegate?.scanSessionLabelDetected(
                    json?.let { DistanceRatingPayload(it).distanceRating }
                )
                true
            }

            "frame_wanted" -> {
                pendingFrames.incrementAndGet()
                true
            }

            "participant_result" -> {
                // Only the first participant_result is handled. It is sent to the server only once
                // a TCC has arrived. Setting the flag also ends the stepper loop. A CANCELED
                // result, or an error already reported, means no will-complete callback.
                if (!resultReceived.getAndSet(true)) {
                    if (tccReceived.get()) {
                        avasClient.sendParticipantResult(hostCall.argumentsJson)
                    }
                    authResult = AuthenticationResult.valueOf(
                        AuthResultPayload(hostCall.argumentsJson).authResult)
                    if (authResult != AuthenticationResult.CANCELED) {
                        if (!errorReported.getAndSet(true)) {
                            scanSessionDelegate?.scanSessionWillCompleteWithResult(
                                AvAuthenticationResult.valueOf(authResult.name)
                            )
                        }
                    }
                }
                true
            }

            "telemetry" -> {
                // Telemetry produced before the first TCC is dropped.
                if (tccReceived.get()) {
                    avasClient.sendTelemetry(hostCall.argumentsJson)
                }
                true
            }

            "torch_switch" -> {
                scanSessionDelegate?.scanSessionTorchSwitch(TorchCommand(hostCall.argumentsJson).targetState)
                true
            }

            else -> false
        }

    /**
     * Each frame posted uses up one request. For example, after the first TCC the count is 1, so
     * one frame is posted, the count drops to 0, and later frames are dropped until frame_wanted.
     * captureInfo is sent as JSON with null fields left out. The decrement happens even when
     * dispatchToCore dropped the block.
     */
    override fun onFrame(
        frameEncoding: FrameEncoding,
        imageData: ByteArray,
        offset: Int,
        length: Int,
        viewport: Viewport,
        captureInfo: CaptureInfo,
    ) {
        if (pendingFrames.get() == 0) {
            return
        }
        dispatchToCore({
            postFrame(frameEncoding, imageData, offset, length, viewport,
                jacksonObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)
                    .writeValueAsString(captureInfo))
        })
        pendingFrames.decrementAndGet()
    }

    /**
     * PoIs published by the core go straight to the server without taking stepLock.
     */
    override fun corePoiPublished(poi: PieceOfIntelligence) {
        avasClient.sendPoI(poi)
    }
}
