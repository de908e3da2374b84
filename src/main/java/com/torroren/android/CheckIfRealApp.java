/*
 * Application-wide branding and configuration singleton that the application's own onCreate hands
 * itself to. Its onCreate marks the build as productive before the base setup runs, then copies
 * build metadata into inherited fields and starts Fabric with Crashlytics for JVM and native crash
 * reports. The remaining overrides supply app-specific pieces to the SDK base class: the color
 * palette bean, two tutorial fragments, an extra HDMI migration step, locale-dependent license
 * links, and the app type and edition.
 */
package com.torroren.android;

import android.app.Application;

import com.torroren.android.helper.HdmiMigration;
import com.torroren.android.scan.TutorialMainFragmentOverride_;
import com.torroren.android.scan.TutorialStartFragmentOverride_;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.AvAppType;
import com.torroren.android.sdk.ui.fragments.TutorialMainTemplateFragment;
import com.torroren.android.sdk.ui.fragments.TutorialStartTemplateFragment;
import com.torroren.android.sdk.utils.log.LogAV;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CheckIfRealApp extends CheckIfReal {
    @Bean
    protected HdmiMigration hdmiMigration;

    @Override
    public void onCreate(Application application) {
        // Set before super.onCreate, so whatever the base initialization reads from appBuild
        // already holds the productive value.
        appBuild = AppBuild.PRODUCTIVE;
        super.onCreate(application);

        // Inherited fields filled from the generated build constants after base setup.
        gitMessage = com.torroren.android.BuildConfig.GIT_MESSAGE;
        builtTime = BuildConfig.BUILD_TIME;

        /**
         Fabric Analytics und Crashlytics
         */
        final Fabric fabric = new Fabric.Builder(this.getApplicationContext())
            .debuggable(true)
            .kits(new Crashlytics(), new CrashlyticsNdk())
            .build();
        // Registers the built instance globally, which starts both crash-reporting kits.
        Fabric.with(fabric);
    }

    @Bean
    ColorInterfaceOverride colorInterfaceOverride;

    @Override
    public ColorInterface getColorInterface() {
        // Hands the SDK the injected brand palette instead of the base colorInterface. Both beans
        // are wired in CheckIfRealApp_.init_.
        return colorInterfaceOverride;
    }

    @Override
    public TutorialMainTemplateFragment createMainTutorial() {
        LogAV.d("Override Tutorial Main - Template");

        // Instantiates the generated subclass with the trailing underscore, which is the
        // annotation-processed version of the fragment.
        return new TutorialMainFragmentOverride_();
    }

    @Override
    public TutorialStartTemplateFragment createStartTutorial() {
        LogAV.d("Override Tutorial Start - Template");

        return new TutorialStartFragmentOverride_();
    }

    @Override
    public void migrate() {
        // SDK migration runs first and the app-specific HDMI step second, so the app step sees
        // already-migrated SDK state.
        super.migrate();
        hdmiMigration.migrate();
    }

    @Override
    public String getEulaUrl(String locale) {
        // The {language} slot becomes a file-name pattern whose {locale} slot is filled below. For
        // example, locale "ja" yields a path ending in eula_brand_ja.html.
        final String ari = "https://campaigns.vendor.example/license/brand/{language}".replace("{language}", "eula_brand_{locale}.html");
        final List<String> CHINESE_LOCALES = Arrays.asList("en", "cn", "ja", "zh");
        // Exact, case-sensitive match. Any other value, such as "de", "EN" or null, falls through
        // to the English file eula_brand_en.html.
        if (CHINESE_LOCALES.contains(locale)) {
            return ari.replace("{locale}", locale);
        }
        return ari.replace("{locale}", "en");
    }

    @Override
    public AvAppType getAppType() {
        return AvAppType.DTagScanner;
    }

    @Override
    public int getAppEdition() {
        // The edition comes from the generated build constant, not a literal.
        return BuildConfig.APP_EDITION;
    }

    @Override
    public String getPrivacyPolicyUrl(String locale) {
        // locale is ignored
        return "https://www.customer.example/privacypolicy.aspx";
    }

    @Override
    public String getStoreLink() {
        return "https://campaigns.vendor.example/stores/brand/";
    }
}
