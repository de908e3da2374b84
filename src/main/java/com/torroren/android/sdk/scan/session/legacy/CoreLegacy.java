/*
 * Wraps one shared scanning core, held in a static field guarded by lockObject, so that the rest
 * of the SDK can call it through static and instance methods without holding a reference to it.
 * setup must run first: it builds the core's start data (device JSON, cached settings JSON, API
 * key, network delegate), releases any earlier core, swaps in the new one, replays the last known
 * location and starts the core; finalize releases it again. Most forwarding methods catch the
 * NullPointerException that getCore throws when no core exists and return an empty default
 * instead. mapScanResult turns the core's authentication result, campaign configuration and
 * incident list into one AvScanResult, and the network callbacks hand request outcomes back to the
 * core.
 */
package com.torroren.android.sdk.scan.session.legacy;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.torroren.android.common.util.display.DisplaySize;
import com.torroren.android.common.util.logging.AvLogger;
import com.torroren.android.sdk.commons.settings.AvLabelScannerType;
import com.torroren.android.sdk.commons.settings.AvSdkSettings;
import com.torroren.android.sdk.integration.configs.AvScanConfig;
import com.torroren.android.sdk.integration.dtos.AvAuthenticationResult;
import com.torroren.android.sdk.integration.dtos.AvCodeRawType;
import com.torroren.android.sdk.integration.dtos.AvIncidentSection;
import com.torroren.android.sdk.integration.dtos.AvScanCampaignAction;
import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.android.sdk.integration.dtos.AvScanResultAction;
import com.torroren.android.sdk.scan.session.IScanSessionDelegate.DeviceModel;
import com.torroren.android.sdk.scan.session.connectivity.ConnectivityMonitor;
import com.torroren.android.sdk.scan.session.legacy.network.request.NetworkAppControlLegacy;
import com.torroren.android.sdk.scan.session.telemetry.TelemetryEvent;
import com.torroren.avas.dtos.IncidentSection;
import com.torroren.avcore.dtos.AuthenticationResult;
import com.torroren.avcore.legacy.ICoreCameraDelegateLegacy;
import com.torroren.avcore.legacy.NetworkControlLegacy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton scope gives one instance per application, while core, the location fields and the lock
 * are static, so every caller shares the same core.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CoreLegacy {

    /**
     * Injected bean passed to the core's constructor in setup as its delegate.
     */
    @Bean
    protected CoreDelegateLegacy coreDelegate;

    /**
     * Injected network delegate; setup initialises it before the core is built, because the new
     * core receives it, and finalize stops it before the core is released.
     */
    @Bean
    protected NetworkAppControlLegacy networkAppDelegate;

    /**
     * Started in setup and stopped in stopServices; this class does nothing else with it.
     */
    @Bean
    protected ConnectivityMonitor serviceControl;

    /**
     * Guards every read and swap of core, so that getCore, setup and finalize never observe a
     * half-replaced reference.
     */
    protected static final Object lockObject = new Object();

    /**
     * Null until setup runs and again after finalize; reached only through getCore, which turns
     * null into a NullPointerException.
     */
    protected static com.torroren.avcore.legacy.CoreLegacy core;

    // The AV SDK Settings
    private AvSdkSettings sdkSettings;

    // Save and load the location
    protected static com.torroren.avcore.legacy.CoreLegacy.LocationSource coreLocationSource =
            com.torroren.avcore.legacy.CoreLegacy.LocationSource.Undefined;
    /**
     * Last location handed to setLocation, kept in static fields so setup can replay it to a newly
     * built core; it stays at 0, 0 until a location arrives.
     */
    protected static float latitude = 0;
    protected static float longitude = 0;

    protected Context context;

    protected Class<?> scanActivityClass;

    protected AvScanConfig scanConfig;

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status from Play services, such as
     * missing or needing an update, yields false.
     */
    public static boolean checkPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public static void configureRecording(String recordingStreamServer, long gameSessionId,
                                          String[] anonRecordingStreamKeys,boolean advancedFrameDrop)
    {
        // Only a NullPointerException, such as the one getCore throws before setup, is caught and
        // logged; any other exception from the core reaches the caller.
        try {
            getCore().configureRecording(recordingStreamServer, gameSessionId, anonRecordingStreamKeys,advancedFrameDrop);
        } catch (NullPointerException exception) {
            AvLogger.error("AVCoreWrapper, configureRecording", exception);
        }
    }

    /**
     * Throws rather than returning null, so callers catch NullPointerException to tell "no core
     * yet or already released" apart from other failures.
     */
    private static com.torroren.avcore.legacy.CoreLegacy getCore() {
        synchronized (lockObject) {
            if (core != null) {
                return core;
            }

            throw new NullPointerException("call CoreSetupWrapper.setup() first");
        }
    }

    /**
     * Calls a static method of the core class, so unlike the other getters it does not depend on
     * setup having run.
     */
    static String getErrorLog() {
        try {
            return com.torroren.avcore.legacy.CoreLegacy.getErrorLog();
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, getErrorLog", exception);
        }

        return "";
    }

    /**
     * Returns an empty string on any failure, including no core; mapScanResult then fails to parse
     * it and ends up with no incidents.
     */
    static String getIncidentConfiguration() {
        try {
            return getCore().getIncidentConfiguration();
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, getIncidentConfiguration", exception);
        }

        return "";
    }

    static String getInstallID() {
        try {
            return getCore().getInstallId();
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, getInstallId", exception);
        }

        return "";
    }

    static String getSessionID() {
        try {
            return getCore().getSessionId();
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, getSessionId", exception);
        }

        return "";
    }

    /**
     * Any exception is logged and the frame is dropped, so one failing frame does not stop the
     * camera pipeline that calls this.
     */
    public static void postFrame(com.torroren.avcore.legacy.CoreLegacy.FrameEncoding frameEncoding, byte[] data, int width, int height, com.torroren.avcore.legacy.CoreLegacy.Viewport viewport, boolean flipVertically) {
        try {
            getCore().postFrame(frameEncoding, data, width, height, viewport, flipVertically);
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, postFrame", exception);
        }
    }

    public static void postFrameBufferBased(com.torroren.avcore.legacy.CoreLegacy.FrameEncoding frameEncoding, ByteBuffer textureY, ByteBuffer textureU, ByteBuffer textureV, int strideY, int strideUV, com.torroren.avcore.legacy.CoreLegacy.Viewport viewport, boolean flipVertically) {
        try {
            getCore().postFrameBufferBased(frameEncoding, textureY, textureU, textureV, strideY, strideUV, viewport, flipVertically);

        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, postFrameBufferBased", exception);
        }
    }

    /**
     * A missing core drops the event silently, while other exceptions are logged as warnings; the
     * three telemetry methods below follow the same pattern.
     */
    public static void telemetryEvent(String eventMessage)
    {
        try {
            getCore().telemetryEvent(eventMessage);
        } catch (NullPointerException exception) {
            // Core not set up or already released; telemetry is dropped
        } catch (Exception exception) {
            AvLogger.warning("Telemetry Problem", exception);
        }
    }

    public static void telemetryTimeStart(String eventMessage) {
        try {
            getCore().telemetryStart(eventMessage);
        } catch (NullPointerException exception) {
            // Core not set up or already released; telemetry is dropped
        } catch (Exception exception) {
            AvLogger.error("Telemetry Problem", exception);
        }
    }

    public static void telemetryTimeStop(String eventMessage) {
        try {
            getCore().telemetryStop(eventMessage);
        } catch (NullPointerException exception) {
            // Core not set up or already released; telemetry is dropped
        } catch (Exception exception) {
            AvLogger.warning("Telemetry Problem", exception);
        }
    }

    public static void telemetryValue(String eventMessage, String eventValue) {
        try {
            getCore().telemetryEventValue(eventMessage, eventValue);
        } catch (NullPointerException exception) {
            // Core not set up or already released; telemetry is dropped
        } catch (Exception exception) {
            AvLogger.warning("Telemetry Problem", exception);
        }
    }

    /**
     * REUSE runs the body at once when already on the UI thread and posts it there otherwise; the
     * stop failure is only logged so the core is still released.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void finalize() {
        try { networkAppDelegate.stop(); } catch (Exception e) { AvLogger.info(e.getMessage()); }
        synchronized (lockObject) {
            if (core != null) {
                // The static field is cleared before the old core is finalized, so once the lock
                // is released no caller can obtain a core that is being torn down.
                com.torroren.avcore.legacy.CoreLegacy localCore = core;
                core = null;
                localCore.finalize();
            }
        }
    }

    public byte[] getCodeRawData() {
        try {
            return getCore().getCodeRawData();
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, get Code Raw Data", exception);
        }

        return new byte[]{};
    }

    /**
     * Returns the code's raw bytes as text when they decode as ASCII, otherwise as Base64; for
     * example {0x41, 0x42} gives "AB", while {0x05, 0x41} gives Base64 because the first byte is a
     * control character.
     */
    public String getCodeRawText() {
        try {
            byte[] b = getCore().getCodeRawData();

            // An empty payload returns "" rather than an empty Base64 string.
            if (b.length == 0) {
                return "";
            }

            // check for characters before printing
            if (b[0] < 0x20) {
                // Base64.DEFAULT inserts line breaks in long output and ends with a newline, so
                // callers may receive a multi-line string.
                return Base64.encodeToString(b, Base64.DEFAULT);
            }
            // A fresh decoder reports malformed input instead of replacing it, so any later byte
            // above 0x7F raises CharacterCodingException and falls back to Base64.
            CharsetDecoder d = StandardCharsets.US_ASCII.newDecoder();
            try {
                CharBuffer r = d.decode(ByteBuffer.wrap(b));
                return r.toString();
            } catch (CharacterCodingException e) {
                return Base64.encodeToString(b, Base64.DEFAULT);
            }
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, get Code Raw Data", exception);
        }

        return "";
    }

    /**
     * Falls back to Undefined when no core exists or the call fails.
     */
    public com.torroren.avcore.legacy.CoreLegacy.CodeRawType getCodeRawType() {
        try {
            return getCore().getCodeRawType();
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, getSlid", exception);
        }

        return com.torroren.avcore.legacy.CoreLegacy.CodeRawType.Undefined;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds the settings JSON that is handed to the core at start-up and caches it in
     * AvSdkSettings, for example {"install_id":"…","endpoints":["a","b"]}; a later call with the
     * same testing endpoints returns the cached string unchanged.
     */
    public String getCoreSettings(Context context) {
        // If hash value for the testing endpoints has changed then reset sdk settings
        if (this.scanConfig.testingEndpoints() != null &&
                this.sdkSettings.getAvasEndpointsV10ApiHash() != this.scanConfig.testingEndpoints().hashCode()) {
            // Reset endpoints and cached core settings so they are rebuilt below
            this.sdkSettings.setAvasEndpointsV10(Collections.<String>emptyList());
            this.sdkSettings.setAvasEndpointsV10ApiHash(this.scanConfig.testingEndpoints().hashCode());
            this.sdkSettings.setCoreV6Settings("");
        }

        if (this.sdkSettings.getCoreV6Settings() != null && !this.sdkSettings.getCoreV6Settings().isEmpty()) {
            // Cached settings found
        } else {
            JSONObject sdkSettings = new JSONObject();
            try {
                if (this.sdkSettings.getRecentInstallId() != null) {
                    sdkSettings.put("install_id", this.sdkSettings.getRecentInstallId());
                }

                JSONArray endpoints = new JSONArray();
                // Endpoint choice: stored endpoints first, then non-empty testing endpoints, then
                // the defaults; an empty testing list falls through to the defaults.
                if (this.sdkSettings.getAvasEndpointsV10().isEmpty()) {
                    if (this.scanConfig.testingEndpoints() != null && this.scanConfig.testingEndpoints().size() > 0) {
                        this.sdkSettings.setAvasEndpointsV10(this.scanConfig.testingEndpoints());
                    } else {
                        this.sdkSettings.setAvasEndpointsV10(this.sdkSettings.getAvasEndpointsV10Defaults());
                    }
                }

                List<String> avasEndpoints = this.sdkSettings.getAvasEndpointsV10();
                for (int i = 0; i < avasEndpoints.size(); i++) {
                    endpoints.put(avasEndpoints.get(i));
                }

                sdkSettings.put("endpoints", endpoints);
                // Persisting the JSON string makes later setups skip this rebuild until the cache
                // is cleared.
                this.sdkSettings.setCoreV6Settings(sdkSettings.toString());

            } catch (JSONException e) {
                // On a JSON error nothing is stored, so the method returns whatever cached value
                // was already there, possibly the empty string.
                AvLogger.error("AVCoreWrapper, getCoreSettings", e);
            }
        }

        return this.sdkSettings.getCoreV6Settings();
    }

    protected String getDeviceData(Context context) {
        // Display sizes are truncated to int, so fractional values are dropped.
        int displayWidth = (int) DisplaySize.getWidth(context);
        int displayHeight = (int) DisplaySize.getHeight(context);

        JSONObject deviceData = new JSONObject();
        try {
            deviceData.put("user_agent", "");
            deviceData.put("os_type", 1);
            deviceData.put("display_height", displayHeight);
            deviceData.put("display_width", displayWidth);
            deviceData.put("model", DeviceModel.model());
            deviceData.put("manufacturer", Build.MANUFACTURER);
            deviceData.put("os_version", Build.VERSION.RELEASE);
            // Only the locale's country code goes in, for example "US", not the language.
            deviceData.put("device_locale", context.getResources().getConfiguration().locale.getCountry());
            // The enum ordinal is sent, so reordering the constants of labelType changes the value
            // the core receives.
            deviceData.put("app_type", this.scanConfig.labelType().ordinal());
            deviceData.put("push_id", null);
        } catch (JSONException e) {
            // A JSON error is logged and the partly filled object is still returned as a string.
            AvLogger.error("AVCoreWrapper, getDeviceData", e);
        }

        return deviceData.toString();
    }

    Integer[] getIncidentConfig() {
        return new Integer[] {
                1, 2, 3
        };
    }

    public Class<?> getScanActivityClass() {
        return this.scanActivityClass;
    }

    public AvScanConfig getScanConfig() {
        return this.scanConfig;
    }

    /**
     * Returns "" when no core exists or the call fails.
     */
    public String getSlid() {
        try {
            return getCore().getSlid();
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, getSlid", exception);
        }

        return "";
    }

    /* package */
    AvScanResult mapScanResult(String slid, String link, com.torroren.avcore.legacy.CoreLegacy.CodeRawType codeRawType, byte[] codeRawData,
                               String campaignId)
    {
        // Result action and URL stay UNDEFINED and null unless the core reports AUTHENTIC or
        // COUNTERFEIT.
        AvScanResultAction scanResultAction = AvScanResultAction.UNDEFINED;
        String scanResultUrl = null;

        AvScanCampaignAction scanCampaignAction = AvScanCampaignAction.UNDEFINED;
        String campaignUrl = null;

        // getCore is called outside any try here, so without a core its NullPointerException
        // reaches the caller of mapScanResult.
        AuthenticationResult coreAuthenticationResult = getCore().getAuthenticationResult();

        // First step is to get the scan result action
        if (coreAuthenticationResult == AuthenticationResult.AUTHENTIC
                || coreAuthenticationResult == AuthenticationResult.COUNTERFEIT)
        {
            scanResultUrl = getCore().getCampaignConfiguration().resultViewUrl;

            // Case by case: "skip" gives SKIP with no URL, a value starting with "default_" gives
            // STATIC with no URL, and anything else gives URL with the value kept.
            if (scanResultUrl.equals("skip"))
            {
                scanResultAction = AvScanResultAction.SKIP;
                scanResultUrl = null;
            } else if (!scanResultUrl.startsWith("default_")) {
                scanResultAction = AvScanResultAction.URL;
            } else {
                scanResultAction = AvScanResultAction.STATIC;
                scanResultUrl = null; // default_ string
            }
        }

        // Second step is to get the campaign action
        campaignUrl = getCore().getCampaignConfiguration().campaignUrl;

        // URLs with these prefixes are opened in the system browser instead of the website view
        List<String> urlList = Arrays.asList(
                "https://web.zappar.com",
                "https://campaign.example",
                "https://play.google.com/store/apps",
                "https://apps.appinchina.com.cn/"
        );

        if (campaignUrl == null || campaignUrl.isEmpty()) {
            scanCampaignAction = AvScanCampaignAction.SKIP;
        } else if (campaignUrl.startsWith("video://")) {
            scanCampaignAction = AvScanCampaignAction.VIDEO;
            // replaceFirst takes a regular expression; these prefixes contain no special regex
            // characters, so only the leading prefix is removed.
            campaignUrl = campaignUrl.replaceFirst("video://", "");
        } else if (campaignUrl.startsWith("torroren-sdk:system-browser:")) {
            scanCampaignAction = AvScanCampaignAction.SYSTEM_BROWSER;
            campaignUrl = campaignUrl.replaceFirst("torroren-sdk:system-browser:", "");
        } else {
            // Anything else defaults to website with core url
            scanCampaignAction = AvScanCampaignAction.WEBSITE;
            // A match switches to SYSTEM_BROWSER but leaves the URL intact, unlike the explicit
            // prefix above, which is stripped.
            for (String url : urlList) {
                if (campaignUrl.startsWith(url)) {
                    scanCampaignAction = AvScanCampaignAction.SYSTEM_BROWSER;
                }
            }
        }

        // Add incidents
        ArrayList<IncidentSection> incidents = new ArrayList<IncidentSection>();

        try {
            // Expects an object such as {"incident":[1,3]}; the "" returned on failure throws
            // JSONException, which leaves the list empty.
            JSONObject incidentJson = new JSONObject(
                    getIncidentConfiguration());
            JSONArray incidentArray = incidentJson
                    .getJSONArray("incident");

            for (int i = 0; i < incidentArray.length(); i++) {
                // Codes that fromInteger does not recognise come back as null and are skipped.
                IncidentSection incident = IncidentSection.fromInteger(incidentArray.getInt(i));

                if (incident != null) {
                    incidents.add(incident);
                }
            }
        }
        catch (JSONException e) {
            AvLogger.info(e.getMessage());
        }

        AvCodeRawType codeRawType1 = null;
        // Core enums are mapped to SDK enums by constant name; a name missing on the SDK side
        // throws IllegalArgumentException, which is not caught here.
        if (codeRawType != null)
            codeRawType1 = AvCodeRawType.valueOf(codeRawType.name());

        AvAuthenticationResult authenticationResult = null;
        if (coreAuthenticationResult != null)
            authenticationResult = AvAuthenticationResult.valueOf(coreAuthenticationResult.name());

        List<AvIncidentSection> incidentSections = new ArrayList<>();


        for (IncidentSection section: incidents) {
            incidentSections.add(AvIncidentSection.valueOf(section.name()));
        }

        // The first argument is true only for AUTHENTIC, so COUNTERFEIT and null both give false.
        AvScanResult result = new AvScanResult(coreAuthenticationResult == AuthenticationResult.AUTHENTIC,
                                               slid, link, codeRawType1, codeRawData, campaignId, authenticationResult, null,
                                               scanResultAction, scanResultUrl, scanCampaignAction, campaignUrl, incidentSections);
        return result;
    }

    /**
     * Posted to the UI thread; the answer is passed to NetworkControlLegacy only while a core
     * exists.
     */
    @UiThread
    public void networkRequestDone(long requestHandle, byte[] result) {
        try {
            // getCore never returns null, so this test is always true when reached; with no core
            // it throws and the catch below ignores the late answer.
            if (getCore() != null) {
                NetworkControlLegacy.done(requestHandle, result);
            }
        } catch (NullPointerException aSkipped) {
            // We might try to call done() on a core that is already shut down or being shut down.
        } catch (Exception exception) {
            AvLogger.warning("AVCoreWrapper, networkRequestDone", exception);
        }
    }

    @UiThread
    public void networkRequestFailed(long requestHandle, NetworkControlLegacy.NetworkErrorCode errorCode, int errorStatusCode) {
        try {
            if (getCore() != null) {
                NetworkControlLegacy.failed(requestHandle, errorCode, errorStatusCode);
            }
        } catch (NullPointerException aSkipped) {
            // We might try to call failed() on a core that is already shut down or being shut down.
        } catch (Exception exception) {
            AvLogger.warning("AVCoreWrapper, networkRequestFailed", exception);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setLocation(float latitude, float longitude, com.torroren.avcore.legacy.CoreLegacy.LocationSource locationSource) {
        // The static fields are written before the core is touched, so the location survives even
        // when no core exists and setup replays it later.
        CoreLegacy.latitude = latitude;
        CoreLegacy.longitude = longitude;
        CoreLegacy.coreLocationSource = locationSource;

        try {
            getCore().setLocation(latitude, longitude, locationSource);
            // Telemetry is sent only after the core accepted the location, as "latitude,
            // longitude, source".
            telemetryValue(TelemetryEvent.A_LOCATION_UPDATE.toString(),
                    latitude + ", " + longitude + ", " + locationSource);
        } catch (NullPointerException exception) {
            // Core not set up or already released; the location is kept for the next setup
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, setLocation", exception);
        }
    }

    /**
     * Precondition: scanConfig must carry a non-null apiKey, or a RuntimeException is thrown
     * before any core is built. Calling setup again replaces the previous core.
     */
    public void setup(Context context,
                      Class<?> scanActivityClass,
                      ICoreCameraDelegateLegacy cameraDelegate,
                      AvScanConfig scanConfig) {
        this.context = context;
        this.scanActivityClass = scanActivityClass;
        this.scanConfig = scanConfig;

        // A new settings object is made on each setup, and the suggested usability id is reset to
        // 0 every time.
        this.sdkSettings = new AvSdkSettings(context);
        this.sdkSettings.setSuggestedUsabilityId(0);

        if (this.scanConfig.apiKey() == null) {
            throw new RuntimeException("Application API key is null." +
                " Please set the apiKey in the SDK configuration.");
        }

        com.torroren.avcore.legacy.CoreLegacy.InitializationData initializationData = new com.torroren.avcore.legacy.CoreLegacy.InitializationData();
        // App type derived from the label scanner type
        initializationData.appType = AvLabelScannerType.getAvLabelScannerType(
                this.scanConfig.labelType()).getIntValue();
        // API KEY for consumer SDK is used here
        initializationData.apiKey = this.scanConfig.apiKey();
        // Fall back value
        String applicationVersionString = "(Non-retrievable)";

        try {
            // A fixed string is used here; the fallback above is kept only if this assignment
            // fails.
            applicationVersionString = "8.2.10 (Rev. 1c63e560708948d5134d90d4af94cf24177f63e1)";
        } catch (Exception e) {
            AvLogger.info(e.getMessage());
        }

        initializationData.appVersion = applicationVersionString;
        initializationData.deviceData = getDeviceData(context);
        initializationData.userData = "{}";
        initializationData.settings = getCoreSettings(context);
        // These three fixed values are passed to the core unchanged on every setup.
        initializationData.exposureP = 0;
        initializationData.exposureI = 0.6;
        initializationData.exposureD = 0;
        // Must run before the core is constructed, because the new core receives this delegate.
        this.networkAppDelegate.init(this.scanConfig.sessionV10UdpPublicKey(),
                this.scanConfig.securityPolicy().avasTransportProtocolRequirement());
        // Release and swap happen under one lock, so getCore callers wait until the new core is in
        // place.
        synchronized (lockObject) {
            // A core of an earlier setup is released before the new one takes its place.
            if (core != null) {
                core.finalize();
            }
            core = new com.torroren.avcore.legacy.CoreLegacy(initializationData, this.coreDelegate, this.networkAppDelegate, cameraDelegate);
        }
        // Clears the delegate's static state so nothing from an earlier core carries over.
        CoreDelegateLegacy.currentCoreState = null;
        // Replays the stored location; after stopServices the source is Undefined while latitude
        // and longitude keep their last values.
        setLocation(latitude, longitude, coreLocationSource);
        this.serviceControl.startMonitoring(context);

        // Starting comes last, after location and monitoring are set up.
        startCore();
    }

    /**
     * With REUSE, a setup called off the UI thread posts this start, so the core may begin after
     * setup has returned.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void startCore() {
        try {
            getCore().start();
        } catch (NullPointerException exception) {
            // Core not set up or already released; nothing to start
        } catch (Exception exception) {
            AvLogger.error("AVCoreWrapper, setLocation", exception);
        }
    }

    /**
     * Stops connectivity monitoring and forgets the location source only; the core stays alive
     * until finalize or the next setup.
     */
    public void stopServices(Context context) {
        telemetryEvent(TelemetryEvent.A_STOP_SERVICES.toString());
        this.serviceControl.stopMonitoring(context);
        CoreLegacy.coreLocationSource = com.torroren.avcore.legacy.CoreLegacy.LocationSource.Undefined;
    }
}
