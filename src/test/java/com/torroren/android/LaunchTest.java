/*
 * Checks where the start activity sends the user. With no accepted licence it opens the licence
 * activity and finishes itself; with an acceptance date stored it opens the tutorial instead.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torroren.android.sdk.ui.activities.LicenseTemplateActivity_;
import com.torroren.android.sdk.ui.activities.StartTemplateActivity_;
import com.torroren.android.sdk.ui.activities.TutorialStartTemplateActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    private Activity start() {
        Activity start = Robolectric.buildActivity(StartTemplateActivity_.class).setup().get();
        // idle lets any work the start activity posted run before the test reads the next started
        // activity.
        idle();
        return start;
    }

    @Test
    public void aFreshInstallGoesToTheLicence() {
        Activity start = start();
        assertEquals(LicenseTemplateActivity_.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void anAcceptedLicenceGoesToTheTutorialOnce() {
        // A stored date of 1 already counts as an accepted licence.
        preferences().edit().eulaAcceptedDate().put(1L).apply();
        Activity start = start();
        assertEquals(TutorialStartTemplateActivity_.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
