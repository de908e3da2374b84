/*
 * Declares every stored SDK setting as a key with its default value; SDKPreferences_ exposes the
 * same keys with the same defaults, so a change to a name or default here must be matched there,
 * or reads and writes will disagree.
 */
package com.torroren.android.sdk.config;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * With UNIQUE scope all readers share one preferences file, which SDKPreferences_ opens under the
 * name "SDKPreferences".
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SDKPreferences {

    @DefaultBoolean(false)
    boolean camera1fallback();

    @DefaultBoolean(false)
    boolean refreshedToken();

    @DefaultString("")
    String pushNotificationID();

    /**
     * This and isFirstTime, isFlashOn, isSoundOn and isVibrationOn default to true, so they read
     * as on until set to false.
     */
    @DefaultBoolean(true)
    boolean isPushNotificationsON();

    @DefaultBoolean(false)
    boolean isLocationNeverAskAgainSelected();

    @DefaultBoolean(false)
    boolean isLocationPermissionDenied();

    @DefaultInt(-1)
    int primaryColor();

    /**
     * 0 means no revision stored yet, which Migration treats as a fresh install and moves straight
     * to its current revision.
     */
    @DefaultInt(0)
    int migrationRevision();

    @DefaultLong(0)
    long eulaAcceptedDate();

    @DefaultString("")
    String coreSettings();

    @DefaultString("")
    String installId();

    @DefaultBoolean(true)
    boolean isFirstTime();

    @DefaultBoolean(true)
    boolean isFlashOn();

    @DefaultBoolean(true)
    boolean isSoundOn();

    @DefaultBoolean(true)
    boolean isVibrationOn();

    @DefaultString("")
    String sessionID();

    @DefaultString("")
    String savedSLID();

    /**
     * Defaults to 1, but AVCoreWrapper.setup writes 0 on every setup, so after one setup it reads
     * 0 until something else writes it.
     */
    @DefaultLong(1)
    long suggestedUsabilityID();

    @DefaultString("")
    String incidentReportConf();

    @DefaultInt(0)
    int scanLogCounter();

    @DefaultString("")
    String scanLogData();

    @DefaultBoolean(false)
    boolean isPublicRecApp();

    @DefaultBoolean(false)
    boolean recModuleSelectAll();

    @DefaultInt(0)
    int itemIndex();

    @DefaultInt(0)
    int recording();

    @DefaultInt(0)
    int currentScanId();
}
