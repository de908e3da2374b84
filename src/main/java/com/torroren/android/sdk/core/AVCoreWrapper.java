/*
 * Wraps one native Core shared by the whole process: setup builds it from app, device and stored
 * settings, starts the services and then the Core, and finalize stops the network control and
 * tears the Core down. The Core lives in a static field guarded by lockObject; helpers reach it
 * through getCore, which throws NullPointerException when no Core exists, and most helpers catch
 * that and ignore or log it, so calls before setup or after finalize leave the Core untouched. The
 * last location is kept statically for the next Core, and results from saveScanInfo are kept in
 * fields for the URL getters.
 */
package com.torroren.android.sdk.core;

import android.content.Context;
import android.os.Build;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.services.ServiceManager;
import com.torroren.android.sdk.utils.device.AppDeviceInfoUtil;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.Core;
import com.torroren.core.ICamera;
import com.torroren.core.NetworkDelegate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.nio.ByteBuffer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class AVCoreWrapper {

    /**
     * Guards the read in getCore and the swap to null in finalize; setup assigns core without
     * taking it.
     */
    private static final Object lockObject = new Object();
    /**
     * The last location passed to setLocation, kept statically so setup can hand it to a newly
     * built Core; it starts as 0,0 with an Undefined source.
     */
    private static Core.LocationSource coreLocationSource = Core.LocationSource.Undefined;
    private static float latitude = 0.0F;
    private static float longitude = 0.0F;
    protected static Core core;

    @Pref
    protected SDKPreferences_ preferences;
    @Bean
    protected ServiceManager serviceManager;

    /**
     * Filled by saveScanInfo after a scan; the three fields keep their previous values when the
     * result is neither Authentic nor Counterfeit.
     */
    private boolean skipResult = false;
    private Core.AuthenticationResult authenticationResult;
    private String campaignURL = "";
    private String resultViewURL = "";

    /**
     * Throws rather than returning null, so callers never hold a null Core and treat a caught
     * NullPointerException as "no Core yet".
     */
    private static Core getCore() throws NullPointerException {
        synchronized (lockObject) {
            if (core == null) {
                throw new NullPointerException("call CoreSetupWrapper.setup() first");
            } else {
                return core;
            }
        }
    }

    public void setup(Context context, ICamera camera) {

        LogAV.d("AVCoreWrapper, setup");
        // Resets suggestedUsabilityID to 0 at the start of every setup, replacing its default of
        // 1.
        preferences.edit().suggestedUsabilityID().put(0L).apply();

        Core.InitializationData intit_data = new Core.InitializationData();
        intit_data.appType = CheckIfReal.getCheckIfReal().getAppType().getIntValue();
        intit_data.appEdition = CheckIfReal.getCheckIfReal().getAppEdition();
        intit_data.appVersion = AppDeviceInfoUtil.getVersionForCoreSetup(context);
        // getDeviceData may sleep here for up to about 5 seconds (500 sleeps of 10 ms) while
        // waiting for a push token.
        intit_data.deviceData = getDeviceData(context);
        intit_data.userData = "{}";
        intit_data.settings = preferences.coreSettings().get();
        intit_data.exposureP = 0.0;
        intit_data.exposureI = 0.6;
        intit_data.exposureD = 0.0;

        // Network control is initialised before the Core is built with the network delegate.
        CheckIfReal.getCheckIfReal().getNetworkAppControl().init();

        core = new Core(intit_data, CheckIfReal.getCheckIfReal().getCoreDelegate(), CheckIfReal.getCheckIfReal().getNetworkAppDelegate(), camera);

        // Clears the state held in CoreDelegate so no value from an earlier Core remains.
        CoreDelegate.currentCoreState = null;
        // Replays the stored location into the new Core; after stopServices the source is
        // Undefined but the old coordinates are still sent.
        setLocation(latitude, longitude, coreLocationSource);
        serviceManager.startServices(context);
        startCore();
    }

    /**
     * With REUSE propagation this runs at once on the UI thread and is posted to it otherwise, so
     * setup called from a background thread can return before the Core has started.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void startCore() {
        if (core != null) {
            LogAV.d("Core version: " + Core.getVersion() + " " + Core.getBuildInformation());
            LogAV.d("AVCoreWrapper, core instance was created");
            core.start();
        }
    }

    public void stopServices(Context context) {
        LogAV.d("AVCoreWrapper, stopServices");
        AVCoreWrapper.telemetryEvent(Telemetry.A_STOP_SERVICES.toString());
        serviceManager.stopServices(context);
        coreLocationSource = Core.LocationSource.Undefined;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setLocation(float latitude, float longitude, Core.LocationSource locationSource) {
        LogAV.d("AVCoreWrapper, setLocation");
        // The values are stored before the Core call, so a location set before setup is applied
        // when setup runs; with no Core the NullPointerException is ignored and no telemetry is
        // sent.
        AVCoreWrapper.latitude = latitude;
        AVCoreWrapper.longitude = longitude;
        coreLocationSource = locationSource;

        try {
            getCore().setLocation(latitude, longitude, locationSource);
            AVCoreWrapper.telemetryValue(Telemetry.A_LOCATION_UPDATE.toString(), latitude + ", " + longitude + ", " + locationSource);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            LogAV.e("AVCoreWrapper, setLocation", e);
        }
    }

    /**
     * Any failure, including a missing Core, is only logged and never reaches the caller.
     */
    public static void postFrame(Core.FrameEncoding encoding, byte[] data, int width, int height, Core.Viewport viewport, boolean background) {
        try {
            getCore().postFrame(encoding, data, width, height, viewport, background);
        } catch (Exception e) {
            LogAV.e("AVCoreWrapper, postFrame", e);
        }
    }

    /**
     * Although IllegalArgumentException is declared, every exception from the Core call is caught
     * and logged here.
     */
    public static void postFrameBufferBased(Core.FrameEncoding encoding, ByteBuffer yData, ByteBuffer uData, ByteBuffer vData, int width, int height, Core.Viewport viewport, boolean background) throws IllegalArgumentException {
        try {
            getCore().postFrameBufferBased(encoding, yData, uData, vData, width, height, viewport, background);
        } catch (Exception e) {
            LogAV.e("AVCoreWrapper, postFrameBufferBased", e);
        }
    }

    public static void runEvents() {
        try {
            getCore().runEvents();
        } catch (Exception e) {
            LogAV.e("AvCoreWrapper, runEvents", e);
        }
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void finalize() {
        try {
            // The network control is stopped first, and a failure there is logged without
            // preventing the Core teardown.
            CheckIfReal.getCheckIfReal().getNetworkAppControl().stop();
        } catch (Exception e) {
            LogAV.e(e.getMessage());
        }

        synchronized (lockObject) {
            if (core != null) {
                // The static field is cleared inside the lock before the Core is finalized, so a
                // later getCore throws instead of returning a finalized Core, and a second call
                // finds null and does nothing.
                Core c = core;
                core = null;
                LogAV.d("AVCoreWrapper, finalize");
                c.finalize();
            }
        }
    }

    Core.AuthenticationResult getAuthenticationResult() {
        return authenticationResult;
    }

    /**
     * Returns campaignURL only for an Authentic result; any other result, including none before
     * the first scan, gives resultViewURL, which is empty at first and null after a "skip".
     */
    public String getCampaignURL() {
        if (getAuthenticationResult() == Core.AuthenticationResult.Authentic) {
            return campaignURL;
        } else {
            return resultViewURL;
        }
    }

    public boolean getSkipResult() {
        return skipResult;
    }

    public String getResultViewURL() {
        return resultViewURL;
    }

    /**
     * Copies the Core's authentication result and, for Authentic or Counterfeit only, the campaign
     * and result-view URLs into the fields read by the getters. It returns true whenever it
     * completes; with no Core, getCore's NullPointerException reaches the caller.
     */
    boolean saveScanInfo() {
        LogAV.d("AVCoreWrapper, saveScanInfo");
        // get authentication result
        authenticationResult = getCore().getAuthenticationResult();

        if (authenticationResult == Core.AuthenticationResult.Authentic ||
                authenticationResult == Core.AuthenticationResult.Counterfeit) {

            // get campaign url
            campaignURL = getCore().getCampaignConfiguration().campaignUrl;

            // set resultViewUrl to null if the field value is skip
            resultViewURL = getCore().getCampaignConfiguration().resultViewUrl;
            skipResult = false;
            // The literal "skip" sets skipResult and replaces the URL with null, so callers of
            // getResultViewURL must handle null.
            if (resultViewURL.equals("skip")) {
                skipResult = true;
                resultViewURL = null;
            }
        }
        return true;
    }

    /**
     * This getter and the three below return an empty string when there is no Core or the call
     * fails, the same value an empty result would give.
     */
    public static String getSlid() {
        try {
            return getCore().getSlid();
        } catch (Exception e) {
            LogAV.e("AVCoreWrapper, getSlid", e);
            return "";
        }
    }

    static String getSessionId() {
        try {
            return getCore().getSessionId();
        } catch (Exception e) {
            LogAV.e("AVCoreWrapper, getSessionId", e);
            return "";
        }
    }

    static String getInstallId() {
        try {
            return getCore().getInstallId();
        } catch (Exception e) {
            LogAV.e("AVCoreWrapper, getInstallId", e);
            return "";
        }
    }

    static String getIncidentConfiguration() {
        try {
            return getCore().getIncidentConfiguration();
        } catch (Exception e) {
            LogAV.e("AVCoreWrapper, getIncidentConfiguration", e);
            return "";
        }
    }

    static String getErrorLog() {
        try {
            return Core.getErrorLog();
        } catch (Exception e) {
            LogAV.e("AVCoreWrapper, getErrorLog", e);
            return "";
        }
    }

    /**
     * Telemetry is silently dropped while no Core exists; other failures are logged, as an error
     * here and as warnings in the three methods below.
     */
    public static void telemetryTimeStart(String message) {
        try {
            LogAV.d("Telemetry - TimeStart: " + message);
            getCore().telemetryStart(message);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            LogAV.e("Telemetry Problem", e);
        }
    }

    public static void telemetryTimeStop(String message) {
        try {
            LogAV.d("Telemetry - TimeStop: " + message);
            getCore().telemetryStop(message);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            LogAV.w("Telemetry Problem", e);
        }
    }

    public static void telemetryEvent(String message) {
        try {
            LogAV.d("Telemetry - Event: " + message);
            getCore().telemetryEvent(message);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            LogAV.w("Telemetry Problem", e);
        }
    }

    public static void telemetryValue(String key, String value) {
        try {
            LogAV.d("Telemetry - Event: " + key + " value:" + value);
            getCore().telemetryEventValue(key, value);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            LogAV.w("Telemetry Problem", e);
        }
    }

    /**
     * Always posted to the UI thread; it hands a finished response back through NetworkDelegate,
     * and with no Core the response is dropped without a log.
     */
    @UiThread
    public void networkRequestDone(long req, byte[] data) {
        try {
            if (getCore() != null) {
                NetworkDelegate.done(req, data);
            }
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            LogAV.w("AVCoreWrapper, networkRequestDone", e);
        }
    }

    @UiThread
    public void networkRequestFailed(long req, NetworkDelegate.NetworkErrorCode error, int status) {
        try {
            if (getCore() != null) {
                NetworkDelegate.failed(req, error, status);
            }
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            LogAV.w("AVCoreWrapper, networkRequestFailed", e);
        }
    }

    /**
     * Only a missing Core is caught and logged here; any other exception from configureRecording
     * reaches the caller.
     */
    public static void configureRecording(String slid, long ts, String[] urls, boolean running) {
        LogAV.d("AVCoreWrapper, configureRecording");
        try {
            getCore().configureRecording(slid, ts, urls, running);
        } catch (NullPointerException e) {
            LogAV.e("AVCoreWrapper, configureRecording", e);
        }
    }

    private String getDeviceData(Context context) {
        int displayHeight = (int) MetricsUtil.getDisplayYlength(context);
        int displayWidth = (int) MetricsUtil.getDisplayXlength(context);

        JSONObject deviceData = new JSONObject();
        try {
            deviceData.put("user_agent", AppDeviceInfoUtil.getApplicationInfo(context));
            deviceData.put("os_type", 1);
            deviceData.put("display_height", displayHeight);
            deviceData.put("display_width", displayWidth);
            deviceData.put("model", AppDeviceInfoUtil.getDeviceModel());
            deviceData.put("manufacturer", AppDeviceInfoUtil.getManufacturer());
            deviceData.put("os_version", Build.VERSION.RELEASE);
            // Only the country part of the locale is sent, e.g. "US" for en_US, or an empty string
            // when the locale has no country.
            deviceData.put("device_locale", context.getResources().getConfiguration().locale.getCountry());
            deviceData.put("app_type", CheckIfReal.getCheckIfReal().getAppType().getIntValue());
            deviceData.put("app_edition", CheckIfReal.getCheckIfReal().getAppEdition());

            //check if firebase push token is accessible
            LogAV.d("Waiting for Firebase token");
            // Polls for a push token up to 500 times at 10 ms, about 5 seconds, and only while
            // Play Services is available; on timeout it stores the text "null", which is
            // non-empty, so later setups skip the wait.
            int count = 0;
            while (preferences.pushNotificationID().get().isEmpty()
                    && AVCoreWrapper.checkPlayServicesAvailable(context)) {
                try {
                    if (count < 500) {
                        Thread.sleep(10);
                        count++;
                    } else {
                        preferences.edit().pushNotificationID().put("null").apply();
                        break;
                    }
                } catch (InterruptedException ie) {
                    LogAV.e("AVCoreWrapper, getDeviceData" + ie);
                }
            }
            LogAV.d("AVCoreWrapper, push_id=" + preferences.pushNotificationID().get());
            // Any stored ID containing "null", including the timeout marker, counts as no token;
            // putting a null value into a JSONObject removes the key, so push_id is then absent.
            if (preferences.pushNotificationID().get().contains("null")) {
                deviceData.put("push_id", null);
            } else {
                deviceData.put("push_id", preferences.pushNotificationID().get());
            }
        } catch (JSONException e) {
            LogAV.e("AVCoreWrapper, getDeviceData", e);
        }
        LogAV.d("DeviceData: " + deviceData.toString());
        return deviceData.toString();
    }

    /**
     * Checks whether the device has Google Play Services, which push
     * notifications need.
     */
    public static boolean checkPlayServicesAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, such as a service needing an update, counts as
        // unavailable.
        if (resultCode != ConnectionResult.SUCCESS) {
            LogAV.d("This device does not support Google Play Services. Push notifications are not supported");
            return false;
        }
        return true;
    }
}
