/*
 * Holds the application-wide SDK configuration: build type, scan and camera defaults, which
 * activity and fragment classes to show, service endpoints and legal page links.
 * onCreate(Application) stores this instance and the application context in static fields, which
 * getCheckIfReal() and getApplicationContext() return. It then applies the vector setting, writes
 * the core settings and runs the migration. The key, endpoint and crash-reporting choices switch
 * on the static appBuild, so that field has to be assigned before they run. A concrete subclass
 * supplies the app type and edition and can override the public defaults.
 */
package com.torroren.android.sdk.branding;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.campaign.CampaignActivity_;
import com.torroren.android.sdk.config.AvAppType;
import com.torroren.android.sdk.config.Migration;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.CoreDelegate;
import com.torroren.android.sdk.core.network.INetworkAppControl;
import com.torroren.android.sdk.core.network.offline.LocalLoopServerCommunication;
import com.torroren.android.sdk.core.network.request.NetworkAppDelegate;
import com.torroren.android.sdk.incident.IncidentReportFragment;
import com.torroren.android.sdk.incident.IncidentReportFragment_;
import com.torroren.android.sdk.pushnotification.PushNotificationFragment;
import com.torroren.android.sdk.pushnotification.PushNotificationFragment_;
import com.torroren.android.sdk.scan.ResultActivity_;
import com.torroren.android.sdk.scan.ResultFragment;
import com.torroren.android.sdk.scan.ResultFragment_;
import com.torroren.android.sdk.scan.ScanFragment;
import com.torroren.android.sdk.scan.ScanFragmentTilt_;
import com.torroren.android.sdk.ui.activities.LicenseTemplateActivity_;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;
import com.torroren.android.sdk.ui.activities.StartTemplateActivity_;
import com.torroren.android.sdk.ui.activities.TutorialStartTemplateActivity_;
import com.torroren.android.sdk.ui.fragments.AboutTemplateFragment;
import com.torroren.android.sdk.ui.fragments.AboutTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.AllAvailablePagesFragment;
import com.torroren.android.sdk.ui.fragments.AllAvailablePagesFragment_;
import com.torroren.android.sdk.ui.fragments.ContactUsTemplateFragment;
import com.torroren.android.sdk.ui.fragments.ContactUsTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.LicenseMultiViewTemplateFragment;
import com.torroren.android.sdk.ui.fragments.LicenseMultiViewTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.LicenseStartTemplateFragment;
import com.torroren.android.sdk.ui.fragments.LicenseStartTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.ScanHistoryFragment;
import com.torroren.android.sdk.ui.fragments.ScanHistoryFragment_;
import com.torroren.android.sdk.ui.fragments.SettingsTemplateFragment;
import com.torroren.android.sdk.ui.fragments.SettingsTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.SplashTemplateFragment;
import com.torroren.android.sdk.ui.fragments.SplashTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.TroubleshootingTemplateFragment;
import com.torroren.android.sdk.ui.fragments.TroubleshootingTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.TutorialMainTemplateFragment;
import com.torroren.android.sdk.ui.fragments.TutorialMainTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.TutorialStartTemplateFragment;
import com.torroren.android.sdk.ui.fragments.TutorialStartTemplateFragment_;
import com.torroren.android.sdk.ui.fragments.UsedLibrariesFragment;
import com.torroren.android.sdk.ui.fragments.UsedLibrariesFragment_;
import com.torroren.android.sdk.ui.fragments.WebViewTemplateFragment;
import com.torroren.android.sdk.ui.fragments.WebViewTemplateFragment_;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.security.SecurityUtil;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.core.INetwork;

import java.util.Arrays;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public abstract class CheckIfReal {

    protected static Context context;

    /**
     * Selects between the productive, demo and test back ends; getAvasPublicKey, setCoreSettings
     * and the endpoint getters each branch on it.
     */
    public enum AppBuild {
        PRODUCTIVE,
        DEMO,
        TEST,
    }


    /**
     * Set by onCreate to the instance it was called on; getCheckIfReal() returns null until then.
     */
    private static CheckIfReal checkIfReal;
    /**
     * Each switch below reads this directly; switching on a null enum throws NullPointerException,
     * so it must be assigned before any of them runs.
     */
    public static AppBuild appBuild;

    @Bean
    protected AVCoreWrapper avCoreWrapper;
    @Bean
    protected BackgroundFaktory backgroundFaktory;
    @Bean
    protected NetworkAppDelegate networkAppDelegate;
    @Bean
    protected CoreDelegate coreDelegate;

    /**
     * Generated preferences accessor; setCoreSettings reads installId and coreSettings from it,
     * and getSharedPreferences exposes it.
     */
    @Pref
    protected SDKPreferences_ preferences;

    @Bean
    protected LocalLoopServerCommunication networkSimulation;
    @Bean
    protected ColorInterface colorInterface;
    @Bean
    protected Migration migration;

    /**
     * The three values are distinct, which lets camera, location and storage permission results be
     * told apart when they are used as request codes.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 100;
    public static final int PERMISSIONS_REQUEST_LOCATION = 101;
    public static final int PERMISSIONS_REQUEST_STORAGE = 102;


    public static int scenarioId = 100051;
    /**
     * Evaluates to 18000; it is public and not final, so other code can replace it at run time.
     */
    public static int recordingTime = 5 * 60 * 60 ;

    public static int appearanceId = 1;

    public static String builtTime = "";
    public static String gitMessage = "";

    /**
     * Stored by onCreate, whose application context goes into the static context field.
     */
    private static Application application;

    /**
     * Both are left to the concrete subclass; the other settings below have defaults.
     */
    public abstract AvAppType getAppType();
    public abstract int getAppEdition();

    /**
     * These defaults are plain constants; a subclass overrides whichever it needs.
     */
    public boolean tutorialIsVisible(){
        return true;
    }

    public int getFMAreaSide() {
        return 300;
    }

    public double getSwZoomFactor() {
        return 1.5;
    }

    public double getViewPortFactor() {
        return 1.5;
    }

    public int getVibrationTime() {
        return 250;
    }

    public boolean getInitialIsFlashOn() {
        return true;
    }

    public String getMenuLink1() {
        return null;
    }

    public String getMenuLink2() {
        return null;
    }

    public int getNeededFrameWidth() {
        return 1900;
    }

    public boolean useContinueButtonInResultPage() {
        return false;
    }

    public int getSoundRessourceId(){
        return R.raw.harp_high_note;
    }

    public boolean useUsbCamera() {
        return  false;
    }

    public int getCameraFacing() {
        return CameraInfo.CAMERA_FACING_BACK;
    }

    public int getSleepModeTime() {
        return 0;
    }

    public boolean crashReportingEnabled() {
        // The switch has only a default branch, so this returns true for every build type, but
        // appBuild still has to be non-null.
        switch (appBuild) {
            default:
                return true;
        }
    }

    /**
     * Both static getters return null until onCreate has run once.
     */
    public static Context getApplicationContext() {
        return context;
    }

    public static CheckIfReal getCheckIfReal() {
        return checkIfReal;
    }

    /*
    Activities
     */
    public Class getStartTemplateActivity() {
        // Like the other activity and fragment getters, this returns the generated class with the
        // trailing underscore, which carries the annotation wiring; a subclass overrides such a
        // getter to substitute its own screen.
        return StartTemplateActivity_.class;
    }

    public Class getMainTemplateActivity() {
        return MainTemplateActivity_.class;
    }

    public Class getTutorialStartTemplateActivity() {
        return TutorialStartTemplateActivity_.class;
    }

    public Class getLicenseTemplateActivity() {
        return LicenseTemplateActivity_.class;
    }

    public Class getResultTemplateActivity() {
        return ResultActivity_.class;
    }

    public Class getResultWebViewTemplateActivity() {
        return CampaignActivity_.class;
    }

    /*
    Fragments
     */
    public int createActionbarContent(){
        // Returns a layout resource id, not a fragment instance.
        return R.layout.actionbar_content;
    }

    public AllAvailablePagesFragment createAllAvailablePagesInSDK() {
        return new AllAvailablePagesFragment_();
    }

    public SplashTemplateFragment createSplash() {
        return new SplashTemplateFragment_();
    }
    public ResultFragment createResult() {
        return new ResultFragment_();
    }
    public SettingsTemplateFragment createSettings() {
        return new SettingsTemplateFragment_();
    }
    public AboutTemplateFragment createAbout() {
        return new AboutTemplateFragment_();
    }
    public UsedLibrariesFragment createUsedLibraries() {
        return new UsedLibrariesFragment_();
    }
    public ScanFragment createScan() {
        // The scan screen defaults to the tilt variant of the scan fragment.
        return new ScanFragmentTilt_();
    }
    public TutorialMainTemplateFragment createMainTutorial() {
        return new TutorialMainTemplateFragment_();
    }
    public TutorialStartTemplateFragment createStartTutorial() {
        return new TutorialStartTemplateFragment_();
    }
    public ContactUsTemplateFragment createContactUs() {
        return new ContactUsTemplateFragment_();
    }
    public TroubleshootingTemplateFragment createTroubleshooting() {
        return new TroubleshootingTemplateFragment_();
    }
    public LicenseStartTemplateFragment createLicenseStart() {
        return new LicenseStartTemplateFragment_();
    }
    public LicenseMultiViewTemplateFragment createLicenseMultiView() {
        return new LicenseMultiViewTemplateFragment_();
    }
    public WebViewTemplateFragment createWebView() {
        return new WebViewTemplateFragment_();
    }
    public IncidentReportFragment createIncidentReport() {
        return new IncidentReportFragment_();
    }

    public PushNotificationFragment createPushNotification() {
        return new PushNotificationFragment_();
    }

    public ScanHistoryFragment createScanHistory() {
        return new ScanHistoryFragment_();
    }


    /*
    others
     */

    public ColorInterface getColorInterface() {
        return colorInterface;
    }

    public BackgroundFaktory getBackgroundFactory() {
        return backgroundFaktory;
    }
    public INetwork getNetworkAppDelegate() {
        return networkAppDelegate;
    }
    public INetworkAppControl getNetworkAppControl() {
        // Returns the same networkAppDelegate as getNetworkAppDelegate, exposed through its
        // control interface instead.
        return networkAppDelegate;
    }
    public CoreDelegate getCoreDelegate() {
        return coreDelegate;
    }
    public SDKPreferences_ getSharedPreferences() {
        return preferences;
    }

    public void setAppStyle(){
        // Turns on AppCompat's global switch for using vector drawables from resources; onCreate
        // calls this before the other setup steps.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public String getAvasPublicKey() {
        String key = "";
        // Productive builds get one fixed key, while test and demo builds share another.
        switch(appBuild) {
            case PRODUCTIVE:
                key = "6950deef50787f48f82365ab36cb715e2d1da77061bda2def2ce1514678acd50";
                break;
            case TEST:
            case DEMO:
                key = "e0cd05e97b8e3e8c2775160d8894e82babe43e601a36802f30afb7d00c6d5e0d";
                break;
        }
        return key;
    }

    public void setCoreSettings() {
        // Rebuilds the settings only when none are stored or the stored value starts with a double
        // quote, so a stored value beginning with a brace is kept across launches.
        if (preferences.coreSettings().get().isEmpty() || preferences.coreSettings().get().startsWith("\"")) {
            String settings = "{";
            // install_id is added only when an install id is stored; its trailing comma is needed
            // because the endpoints key follows.
            if(!preferences.installId().get().isEmpty()){
                settings += "\"install_id\":\"" + preferences.installId().get() + "\",";
            }
            settings += "\"endpoints\":[";

            // Productive builds list four endpoints, while test and demo builds list two each.
            switch (appBuild) {
                case PRODUCTIVE:
                    settings += "\"https://app-at1.scanapi.example/api/\", \"https://app-at2.scanapi.example/api/\", \"https://app-ca.scanapi.example/api/\", \"https://app-cn.scanapi.example/api/\"";
                    break;
                case TEST:
                    settings += "\"https://server-testing1.devhost.example/api/\", \"https://server-testing2.devhost.example/api/\"";
                    break;
                case DEMO:
                    settings += "\"https://server-staging1.devhost.example/api/\", \"https://server-staging2.devhost.example/api/\"";
                    break;
            }

            // Example: install id abc on a TEST build stores {"install_id":"abc","endpoints":[the
            // two test endpoints]}.
            settings += "]}";
            preferences.edit().coreSettings().put(settings).apply();
        }
        // Logs the value in effect, whether it was just written or already stored.
        LogAV.d("CheckIfReal, coreSettings:" + preferences.coreSettings().get());
    }

    public void onCreate(Application application) {
        // The static singleton and context are set before anything else, so the getters return
        // them from here on.
        checkIfReal = this;
        CheckIfReal.application = application;

        context = application.getApplicationContext();

        Log.w("AV-SDK", "----------------------------------------------------------------------");
        Log.d("AV-SDK", "----- App:                   " + application.getPackageName());
        Log.d("AV-SDK", "----- AppBuild:              " + appBuild);
        Log.d("AV-SDK", "----- Emulator:              " + SecurityUtil.isEmulator());
        Log.d("AV-SDK", "----- Debuggable:            " + SecurityUtil.isDebuggable(context));
        Log.w("AV-SDK", "----------------------------------------------------------------------");

        // Order is style, then core settings, then migration, so migration runs with the core
        // settings already put into preferences.
        setAppStyle();
        setCoreSettings();
        migrate();
    }

    public void migrate() {
        migration.migrate();
    }


    public boolean isPushNotificationEnabled() {
        return false;
    }

    /**
     * Because this returns true here, getEulaUrl and getTermsUrl take their partner branches
     * unless a subclass overrides it.
     */
    public boolean isPartnerApp() {
        //if true, the partner EULA links are used instead of the locale-specific ones
        return true;
    }

    public String getAboutUrl() {
        return "https://www.vendor.example";
    }

    /**
     * The locale argument is ignored, so every locale gets the same page.
     */
    public String getPrivacyPolicyUrl(String locale) {
        return "https://www.vendor.example/privacy-policy.html";
    }

    public String getEulaUrl(String locale) {
        // Partner apps get the English partner EULA whatever the locale.
        if (isPartnerApp()) {
            return "https://www.vendor.example/eula_partner_en";
        }

        // Only the five listed codes get their own page: de gives eula_de, while fr or null fall
        // back to eula_en, since the list holds no null.
        if (Arrays.asList(new String[]{"en", "de", "ja", "ar", "cn"}).contains(locale)) {
            return "https://www.vendor.example/eula_{locale}".replace("{locale}", locale);
        }
        return "https://www.vendor.example/eula_{locale}".replace("{locale}", "en");
    }

    public String getTermsUrl(String locale) {
        if (isPartnerApp()) {
            // Only en is listed, so every partner locale ends up on the English partner terms
            // anchor.
            if (Arrays.asList(new String[]{"en"}).contains(locale)) {
                return "https://www.vendor.example/eula_partner_{locale}/#terms".replace("{locale}", locale);
            }
            return "https://www.vendor.example/eula_partner_{locale}/#terms".replace("{locale}", "en");
        }

        if (Arrays.asList(new String[]{"en", "de", "ja", "ar", "cn"}).contains(locale)) {
            return "https://www.vendor.example/eula_{locale}/#terms".replace("{locale}", locale);
        }
        return "https://www.vendor.example/eula_{locale}/#terms".replace("{locale}", "en");
    }

    public String getPushNotificationEndpoint() {
        switch(appBuild) {
            case PRODUCTIVE:
                return "https://pushnotification.vendor.example";
            case TEST:
                return "https://testing-pushnotification.devhost.example";
            case DEMO:
                return "https://staging-pushnotification.devhost.example";
        }
        // Needed for compilation because the compiler does not treat an enum switch as exhaustive;
        // each of the three cases above returns on its own.
        return "https://staging-pushnotification.devhost.example";
    }

    public String getIncidentEndpoint() {
        switch (appBuild) {
            case PRODUCTIVE:
                return "https://incident.vendor.example";
            case TEST:
                return "https://incident.devhost.example";
            // DEMO has no return of its own and falls through to the demo endpoint after the
            // switch.
            case DEMO:
        }
        return "https://incident-demo.devhost.example";
    }

    public String getStoreLink() {
        return null;
    }


    public boolean showSplashScreenAvLogo() {
        return true;
    }

    public String getDefaultIncidentConfig() {
        // The default incident config is a JSON object with three string entries under incident.
        return "{ \"incident\": [\"1\", \"2\", \"3\"] }";
    }

}
