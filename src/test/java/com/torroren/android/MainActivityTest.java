/*
 * Drives the main activity under Robolectric and checks which page sits in its content frame after
 * a splash start, drawer taps, back presses, intent extras and settings changes. Every test first
 * calls open, which stores the activity in the main field. page and tapDrawerRow read that field,
 * so open must come before them. A page is identified by the class of the fragment in
 * content_frame. The highlighted drawer row is identified by the adapter's mySelectedItem.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.torroren.android.scan.TutorialMainFragmentOverride;
import com.torroren.android.sdk.R;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.pushnotification.PushNotificationFragment;
import com.torroren.android.sdk.scan.ResultFragment;
import com.torroren.android.sdk.scan.ScanFragmentTilt;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;
import com.torroren.android.sdk.ui.activities.StartTemplateActivity_;
import com.torroren.android.sdk.ui.fragments.AboutTemplateFragment;
import com.torroren.android.sdk.ui.fragments.ContactUsTemplateFragment;
import com.torroren.android.sdk.ui.fragments.SettingsTemplateFragment;
import com.torroren.android.sdk.ui.fragments.TroubleshootingTemplateFragment;
import com.torroren.android.sdk.utils.device.MusicVibrationHandler_;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTest {

    /**
     * Set only by open. It stays null until a test has opened the activity, and page and
     * tapDrawerRow depend on it.
     */
    private MainTemplateActivity_ main;

    private MainTemplateActivity_ open(Intent intent) {
        // setup takes the activity through create, start and resume. idle is called before
        // returning, so callers inspect the activity after its pending main-thread work has run.
        main = Robolectric.buildActivity(MainTemplateActivity_.class, intent).setup().get();
        idle();
        return main;
    }

    private Fragment page() {
        // The current page is whatever fragment occupies content_frame. This is null if no
        // fragment has been added there.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void tapDrawerRow(int position) {
        DrawerLayout drawer = main.findViewById(R.id.dlMainMenu);
        // The drawer opens here with animation, unlike in the back-press test, so the settle
        // afterwards gives it time before a row is clicked.
        drawer.openDrawer(GravityCompat.START);
        settle(1000);
        ListView rows = main.findViewById(R.id.lvDrawerMainMenu);
        // performItemClick needs a row view, so one is built from the adapter at that position.
        // The position is also passed as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        settle(2000);
    }

    @Test
    public void theSplashOpensTheMainActivityOnTheScanPage() {
        // Preset so that the splash, as the assertions below expect, starts the main activity
        // directly.
        preferences().edit().eulaAcceptedDate().put(1L).isFirstTime().put(false).apply();
        StartTemplateActivity_ start = Robolectric.buildActivity(StartTemplateActivity_.class).setup().get();
        // Two seconds of main-looper time let the splash's delayed work start the next activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainTemplateActivity_.class.getName(), next.getComponent().getClassName());

        open(next);
        assertTrue(page() instanceof ScanFragmentTilt);
        // Nine drawer rows in all, including the dividers and the logo. Row 1 is the scan entry,
        // and it is highlighted at start.
        assertEquals(9, ((ListView) main.findViewById(R.id.lvDrawerMainMenu)).getAdapter().getCount());
        assertEquals(1, main.menuListAdapter.mySelectedItem);
    }

    @Test
    public void eachVisibleDrawerRowOpensItsPage() {
        open(new Intent());
        // Each pair is a drawer position and the page class that row must open. The scan row comes
        // last so the loop ends back on the scan page, which the divider check after the loop
        // relies on.
        Object[][] rows = {{2, SettingsTemplateFragment.class}, {4, TutorialMainFragmentOverride.class},
            {5, TroubleshootingTemplateFragment.class}, {6, ContactUsTemplateFragment.class},
            {8, AboutTemplateFragment.class}, {1, ScanFragmentTilt.class}};
        for (Object[] row : rows) {
            tapDrawerRow((Integer) row[0]);
            assertTrue(row[1] + " at " + row[0], ((Class<?>) row[1]).isInstance(page()));
            // The highlighted row must follow each tap, so the adapter's selection has to be
            // updated along with the page.
            assertEquals(row[0], main.menuListAdapter.mySelectedItem);
        }
        // Dividers and the logo open nothing.
        tapDrawerRow(3);
        assertTrue(page() instanceof ScanFragmentTilt);
    }

    @Test
    public void backGivesWayToTheScanPagePopsDeeperPagesAndClosesTheDrawerFirst() {
        open(new Intent());
        // Opening USED_LIBRARIES from About puts a page one level below a drawer page, so the
        // first back press has something to pop.
        main.openPage(Page.ABOUT, null);
        idle();
        main.openPage(Page.USED_LIBRARIES, null);
        idle();
        main.onBackPressed();
        idle();
        assertTrue(page() instanceof AboutTemplateFragment);
        // Popping back to About also restores About's drawer row, 8.
        assertEquals(8, main.menuListAdapter.mySelectedItem);

        DrawerLayout drawer = main.findViewById(R.id.dlMainMenu);
        // Opened without animation so the drawer is open at once and the next back press meets it
        // open.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        idle();
        // With the drawer open, back must leave the page untouched.
        assertTrue(page() instanceof AboutTemplateFragment);
        // Closed by hand so the next press is judged on the page alone.
        drawer.closeDrawer(GravityCompat.START, false);

        main.onBackPressed();
        idle();
        // From a top-level page other than scan, back returns to the scan page without finishing.
        // Only back on the scan page finishes the activity.
        assertTrue(page() instanceof ScanFragmentTilt);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void intentExtrasChooseThePage() {
        DefaultScanFlowDelegate.FlowResult result = DefaultScanFlowDelegate.getTimeoutResult(com.torroren.core.Core.AuthenticationResult.Timeout);
        // Any FlowResult under the onResult extra opens the result page. A timeout result is used
        // here.
        open(new Intent().putExtra("onResult", result));
        assertTrue(page() instanceof ResultFragment);

        // onNewIntent is called on the running activity, so the page and push extras switch pages
        // without building a new activity.
        main.onNewIntent(new Intent().putExtra("page", Page.CONTACT_US));
        idle();
        assertTrue(page() instanceof ContactUsTemplateFragment);

        main.onNewIntent(new Intent().putExtra("pushnotification_data", "1"));
        idle();
        assertTrue(page() instanceof PushNotificationFragment);
    }

    @Test
    public void settingsShowAndStoreSoundVibrationAndPush() {
        // Vibration is switched off beforehand while sound keeps its default, so the two switches
        // start in opposite states.
        preferences().edit().isVibrationOn().put(false).apply();
        open(new Intent().putExtra("page", Page.SETTINGS));
        Switch sound = main.findViewById(R.id.switchSound);
        Switch vibration = main.findViewById(R.id.switchVibration);
        assertTrue(sound.isChecked());
        assertFalse(vibration.isChecked());
        // Toggling the switches alone writes the preferences, which are read back right after with
        // no save step.
        sound.setChecked(false);
        vibration.setChecked(true);
        ((Switch) main.findViewById(R.id.switchPushNotifications)).setChecked(false);
        assertFalse(preferences().isSoundOn().get());
        assertTrue(preferences().isVibrationOn().get());
        assertFalse(preferences().isPushNotificationsON().get());

        // The scan's result signal follows them: no sound now, but a vibration.
        MusicVibrationHandler_.getInstance_(main).playSoundAndVibrate(main);
        assertTrue(shadowOf((android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
