/*
 * Checks what app startup leaves behind: the CheckIfReal singleton bound to the generated app
 * bean, core settings seeded with endpoints, and both migration revisions. The tests then call
 * setCoreSettings and Migration_.migrate directly on edited preferences, to show which stored
 * settings are kept or rebuilt and how migrate treats an older and a newer revision.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torroren.android.helper.AppPreferences_;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.Migration_;

import org.junit.Test;

public class AppStartTest extends AppTest {

    @Test
    public void startSeedsTheEndpointsAndMigratesAFreshStore() {
        assertSame(CheckIfRealApp_.getInstance_(context()), CheckIfReal.getCheckIfReal());
        String settings = preferences().coreSettings().get();
        // Only the start of the JSON is compared. The whole settings string is passed as the
        // message, so a failure prints it.
        assertTrue(settings, settings.startsWith("{\"endpoints\":[\"https://app-at1.scanapi.example/api/\""));
        assertEquals(2, (int) preferences().migrationRevision().get());
        assertEquals(1, (int) new AppPreferences_(context()).migrationRevisionHdmi().get());
    }

    @Test
    public void storedSettingsAreKeptAndAQuotedOneIsRebuilt() {
        // A stored JSON object survives setCoreSettings unchanged, even though an install id is
        // also stored.
        preferences().edit().coreSettings().put("{\"endpoints\":[\"http://127.0.0.1:1/api/\"]}").installId().put("abc").apply();
        CheckIfReal.getCheckIfReal().setCoreSettings();
        assertEquals("{\"endpoints\":[\"http://127.0.0.1:1/api/\"]}", preferences().coreSettings().get());

        // A setting stored as a bare JSON string is rebuilt into an object that starts with the
        // stored install id abc, followed by the endpoints.
        preferences().edit().coreSettings().put("\"old\"").apply();
        CheckIfReal.getCheckIfReal().setCoreSettings();
        assertTrue(preferences().coreSettings().get().startsWith("{\"install_id\":\"abc\",\"endpoints\":["));
    }

    @Test
    public void anOldRevisionIsMigratedStepByStep() {
        preferences().edit().migrationRevision().put(1).apply();
        Migration_.getInstance_(context()).migrate();
        assertEquals(2, (int) preferences().migrationRevision().get());

        // A revision above the current 2, here 7, is left as it is by migrate.
        preferences().edit().migrationRevision().put(7).apply();
        Migration_.getInstance_(context()).migrate();
        assertEquals(7, (int) preferences().migrationRevision().get());
    }
}
