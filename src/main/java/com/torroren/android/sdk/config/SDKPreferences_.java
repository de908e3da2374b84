/*
 * Gives typed access to the app's private "SDKPreferences" SharedPreferences file: each read
 * method returns a field bound to one key and its default, and edit() returns an editor whose
 * methods return writable fields for the same keys. A write is chained, e.g.
 * edit().migrationRevision().put(2).apply(), and the value becomes visible to every reader of the
 * file. Readers and editor methods meet only through the key strings, so each pair must use the
 * identical string and the defaults must match those declared in SDKPreferences.
 */
package com.torroren.android.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SDKPreferences_ extends SharedPreferencesHelper {
    /**
     * MODE_PRIVATE keeps the file to this app; every instance over any Context of the app opens
     * the same named file, so writes from Migration_ and AVCoreWrapper are seen by each other.
     */
    public SDKPreferences_(Context context) {
        super(context.getSharedPreferences("SDKPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call makes a fresh editor; the puts collected on it are applied only when apply is
     * called, as every write in the shown code does.
     */
    public SDKPreferences_.SDKPreferencesEditor_ edit() {
        return new SDKPreferences_.SDKPreferencesEditor_(this.getSharedPreferences());
    }

    /**
     * The second argument is what get returns while the key has never been written, here false.
     */
    public BooleanPrefField camera1fallback() {
        return this.booleanField("camera1fallback", false);
    }

    public BooleanPrefField refreshedToken() {
        return this.booleanField("refreshedToken", false);
    }

    /**
     * AVCoreWrapper.getDeviceData polls this until it is non-empty and may store the text "null"
     * here once its wait runs out.
     */
    public StringPrefField pushNotificationID() {
        return this.stringField("pushNotificationID", "");
    }

    public BooleanPrefField isPushNotificationsON() {
        return this.booleanField("isPushNotificationsON", true);
    }

    public BooleanPrefField isLocationNeverAskAgainSelected() {
        return this.booleanField("isLocationNeverAskAgainSelected", false);
    }

    public BooleanPrefField isLocationPermissionDenied() {
        return this.booleanField("isLocationPermissionDenied", false);
    }

    public IntPrefField primaryColor() {
        return this.intField("primaryColor", -1);
    }

    /**
     * Migration reads this to choose its step and writes the next revision through the matching
     * editor method.
     */
    public IntPrefField migrationRevision() {
        return this.intField("migrationRevision", 0);
    }

    public LongPrefField eulaAcceptedDate() {
        return this.longField("eulaAcceptedDate", 0L);
    }

    public StringPrefField coreSettings() {
        return this.stringField("coreSettings", "");
    }

    public StringPrefField installId() {
        return this.stringField("installId", "");
    }

    public BooleanPrefField isFirstTime() {
        return this.booleanField("isFirstTime", true);
    }

    public BooleanPrefField isFlashOn() {
        return this.booleanField("isFlashOn", true);
    }

    public BooleanPrefField isSoundOn() {
        return this.booleanField("isSoundOn", true);
    }

    public BooleanPrefField isVibrationOn() {
        return this.booleanField("isVibrationOn", true);
    }

    public StringPrefField sessionID() {
        return this.stringField("sessionID", "");
    }

    public StringPrefField savedSLID() {
        return this.stringField("savedSLID", "");
    }

    public LongPrefField suggestedUsabilityID() {
        // Unlike the other int and long keys, which start at 0, this one defaults to 1;
        // AVCoreWrapper.setup overwrites it with 0.
        return this.longField("suggestedUsabilityID", 1L);
    }

    public StringPrefField incidentReportConf() {
        return this.stringField("incidentReportConf", "");
    }

    public IntPrefField scanLogCounter() {
        return this.intField("scanLogCounter", 0);
    }

    public StringPrefField scanLogData() {
        return this.stringField("scanLogData", "");
    }

    /**
     * Its position differs from SDKPreferences, which does not matter; only the key string and the
     * default must agree.
     */
    public IntPrefField currentScanId() {
        return this.intField("currentScanId", 0);
    }

    public BooleanPrefField isPublicRecApp() {
        return this.booleanField("isPublicRecApp", false);
    }

    public BooleanPrefField recModuleSelectAll() {
        return this.booleanField("recModuleSelectAll", false);
    }

    public IntPrefField itemIndex() {
        return this.intField("itemIndex", 0);
    }

    public IntPrefField recording() {
        return this.intField("recording", 0);
    }

    /**
     * Editor returned by edit(); its methods take only the key, since defaults apply to reads
     * alone, and put on each returned field gives back this editor so several puts can be chained
     * before one apply.
     */
    public static final class SDKPreferencesEditor_ extends EditorHelper<SDKPreferencesEditor_> {
        SDKPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> camera1fallback() {
            return this.booleanField("camera1fallback");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> refreshedToken() {
            return this.booleanField("refreshedToken");
        }

        /**
         * AVCoreWrapper.getDeviceData writes the text "null" here after roughly five seconds
         * without a token, and later treats any ID containing "null" as no token.
         */
        public StringPrefEditorField<SDKPreferencesEditor_> pushNotificationID() {
            return this.stringField("pushNotificationID");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> isPushNotificationsON() {
            return this.booleanField("isPushNotificationsON");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> isLocationNeverAskAgainSelected() {
            return this.booleanField("isLocationNeverAskAgainSelected");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> isLocationPermissionDenied() {
            return this.booleanField("isLocationPermissionDenied");
        }

        public IntPrefEditorField<SDKPreferencesEditor_> primaryColor() {
            return this.intField("primaryColor");
        }

        /**
         * Must name the same key as the reader migrationRevision(); a different string would store
         * a value that Migration never reads.
         */
        public IntPrefEditorField<SDKPreferencesEditor_> migrationRevision() {
            return this.intField("migrationRevision");
        }

        public LongPrefEditorField<SDKPreferencesEditor_> eulaAcceptedDate() {
            return this.longField("eulaAcceptedDate");
        }

        public StringPrefEditorField<SDKPreferencesEditor_> coreSettings() {
            return this.stringField("coreSettings");
        }

        public StringPrefEditorField<SDKPreferencesEditor_> installId() {
            return this.stringField("installId");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> isFirstTime() {
            return this.booleanField("isFirstTime");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> isFlashOn() {
            return this.booleanField("isFlashOn");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> isSoundOn() {
            return this.booleanField("isSoundOn");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> isVibrationOn() {
            return this.booleanField("isVibrationOn");
        }

        public StringPrefEditorField<SDKPreferencesEditor_> sessionID() {
            return this.stringField("sessionID");
        }

        public StringPrefEditorField<SDKPreferencesEditor_> savedSLID() {
            return this.stringField("savedSLID");
        }

        /**
         * AVCoreWrapper.setup uses this to write 0 at the start of every setup.
         */
        public LongPrefEditorField<SDKPreferencesEditor_> suggestedUsabilityID() {
            return this.longField("suggestedUsabilityID");
        }

        public StringPrefEditorField<SDKPreferencesEditor_> incidentReportConf() {
            return this.stringField("incidentReportConf");
        }

        public IntPrefEditorField<SDKPreferencesEditor_> scanLogCounter() {
            return this.intField("scanLogCounter");
        }

        public StringPrefEditorField<SDKPreferencesEditor_> scanLogData() {
            return this.stringField("scanLogData");
        }

        public IntPrefEditorField<SDKPreferencesEditor_> currentScanId() {
            return this.intField("currentScanId");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> isPublicRecApp() {
            return this.booleanField("isPublicRecApp");
        }

        public BooleanPrefEditorField<SDKPreferencesEditor_> recModuleSelectAll() {
            return this.booleanField("recModuleSelectAll");
        }

        public IntPrefEditorField<SDKPreferencesEditor_> itemIndex() {
            return this.intField("itemIndex");
        }

        public IntPrefEditorField<SDKPreferencesEditor_> recording() {
            return this.intField("recording");
        }
    }
}
