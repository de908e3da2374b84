/*
 * Revision-based app migration run after the SDK migration. It reads the stored HDMI revision: 0
 * (nothing stored yet) runs init, which records revision 1, and 1 only logs that it is current.
 * Any other stored value matches no case and does nothing.
 */
package com.torroren.android.helper;

import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.log.LogAV;

import java.util.Date;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class HdmiMigration {
    @Pref
    protected AppPreferences_ appPreferences;
    @Pref
    protected SDKPreferences_ sdkPreferences;

    /**
     * The value init stores; the case 1 branch in migrate must match it.
     */
    static final int MIGRATION_REVISION = 1;

    public void migrate() {
        LogAV.d("CustomerAMigration:" + appPreferences.migrationRevisionHdmi().get());
        // Trace: on first launch get() returns the default 0, so init stores 1. On the next launch
        // get() returns 1, so only the up-to-date message is logged.
        switch (appPreferences.migrationRevisionHdmi().get()) {
            case 0:
                init();
                break;
            case 1:
                LogAV.d("CustomerAMigration Up-to-date");
                break;
        }
    }

    private void init() {
        LogAV.d("CustomerBMigration: init()");

        // apply updates the in-memory preferences immediately and writes to disk asynchronously,
        // so a second migrate call in the same run already sees 1.
        appPreferences.edit().migrationRevisionHdmi().put(MIGRATION_REVISION).apply();
    }

    @SuppressWarnings("unused")
    private void disableLincensePage() {
        if (sdkPreferences.eulaAcceptedDate().get() == 0) {
            Date now = new Date(System.currentTimeMillis());
            sdkPreferences.edit().eulaAcceptedDate().put(now.getTime()).apply();
        }
    }

    @SuppressWarnings("unused")
    private void showLincensePageAgain() {
        sdkPreferences.edit().eulaAcceptedDate().put(0).apply();
    }

    private void increaseRevisionAndMigrate() {
        int newRevision = appPreferences.migrationRevisionHdmi().get() + 1;
        LogAV.d("CustomerBMigration: increaseRevisionAndMigrate() to:" + newRevision);
        appPreferences.edit().migrationRevisionHdmi().put(newRevision).apply();
        migrate();
    }
}
