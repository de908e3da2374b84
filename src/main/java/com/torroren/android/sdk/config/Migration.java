/*
 * Brings stored preferences up to the current revision: migrate reads the stored number and picks
 * a step, and each step writes a newer revision and calls migrate again until it reaches the
 * current one, which is only logged.
 */
package com.torroren.android.sdk.config;

import com.torroren.android.sdk.utils.log.LogAV;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class Migration {
    public static final int MIGRATION_INIT = 0;
    static final int SDK_MIGRATION_REVISION = 2;

    @Pref
    protected SDKPreferences_ preferences;

    public Migration() {
    }

    public void migrate() {
        LogAV.d("SDK Migration: " + preferences.migrationRevision().get());

        // A fresh install (0) jumps straight to revision 2; a stored value above 2 or below 0
        // matches no case and leaves everything as is.
        switch (preferences.migrationRevision().get()) {
            case MIGRATION_INIT:
                init();
                break;
            case 1:
                migrateFromRevision1();
                break;
            case SDK_MIGRATION_REVISION:
                LogAV.d("SDK Migration Up-to-date");
                break;
        }
    }

    private void init() {
        LogAV.d("Migration: init()");
        preferences.edit().migrationRevision().put(SDK_MIGRATION_REVISION).apply();
    }

    private void migrateFromRevision1(){
        increaseRevisionAndMigrate();
    }

    private void increaseRevisionAndMigrate() {
        int nextRevision = preferences.migrationRevision().get() + 1;
        // apply updates the in-memory value at once, so the recursive migrate reads 2 when coming
        // from 1.
        preferences.edit().migrationRevision().put(nextRevision).apply();
        migrate();
    }
}
