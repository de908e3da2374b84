/*
 * Drives the scan flow through a ScanRig, which each test opens in try-with-resources so it is
 * closed even when an assertion fails. A test opens the scan page, waits for engine states, feeds
 * label frames, and then checks the UI, the stored preferences and the requests recorded by the
 * rig's engine server. Setting `refusing` before opening holds the engine in NetworkError, and
 * clearing it lets the retry reach FindingLabel. The helper otherResult turns a frame luma into
 * the result page's main text, so one test can compare several outcomes.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.scan.bracket.BracketRectangleView;
import com.torroren.android.sdk.scan.bracket.BracketView_;
import com.torroren.android.sdk.scan.ResultActivity_;
import com.torroren.android.sdk.scan.ResultFragment;
import com.torroren.core.IDelegate;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ScanTest extends AppTest {

    @Test
    public void anAuthenticLabelOpensTheResultActivityWithSoundAndVibration() throws Exception {
        try (ScanRig rig = new ScanRig()) {
            rig.open();
            rig.await(IDelegate.State.FindingLabel);
            // The label is framed inside the preview, above the panel of intro texts.
            BracketRectangleView bracket = BracketView_.getInstance_(context()).getBracketView();
            // Both edges are checked. For example, with a bracket at y = 100 and sideLength = 400,
            // rlFront must start at y 500 or lower on the page.
            assertTrue(bracket.getY() > 0 && bracket.getY() + bracket.sideLength <= rig.scanPage().rlFront.getY());
            shadowOf(rig.main).clickMenuItem(R.id.menu_action_flash_on_off);
            assertFalse(preferences().isFlashOn().get());
            // takeRequest() without a timeout blocks until the app has sent something, so the
            // first recorded request is the one checked. Its JSON body must carry the install_id
            // key.
            RecordedRequest session = rig.engine.takeRequest();
            assertEquals("/api/session", session.getPath());
            assertTrue(session.getBody().readUtf8().contains("\"install_id\""));

            // After label(10) the engine has decided. The usability id it stored picks which
            // completed intro drawable the page is expected to show.
            rig.label(10);
            // The label's shape, of the usability id that the engine found, is shown completed.
            long usabilityId = preferences().suggestedUsabilityID().get();
            // Only ids 1 and 2 are accepted. Id 1 expects the rounded drawable and 2 the shield
            // drawable; any other id fails here.
            assertTrue(usabilityId == 1 || usabilityId == 2);
            assertEquals(usabilityId == 1 ? R.drawable.intro_rounded_5 : R.drawable.intro_shield_5,
                shadowOf(rig.scanPage().ivIntroScreen.getDrawable()).getCreatedFromResId());
            // getNextStartedActivity pops the next intent the main activity started. The extra is
            // read with a default of false, so a missing isAuthentic fails the check.
            Intent result = shadowOf(rig.main).getNextStartedActivity();
            assertEquals(ResultActivity_.class.getName(), result.getComponent().getClassName());
            assertTrue(result.getBooleanExtra("isAuthentic", false));
            // The vibrator shadow records the duration of the last vibration, which must be 250
            // ms.
            assertEquals(250, shadowOf((Vibrator) rig.main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            // The sound played to its end, and the app released its player.
            assertEquals(ShadowMediaPlayer.State.END, rig.sounds.get(0).getState());
            // The SLID the core wrapper reports must have been saved to preferences.
            assertEquals(AVCoreWrapper.getSlid(), preferences().savedSLID().get());
        }
    }

    /** Scans a label whose frames have the given luma and returns the result page's main text. */
    private String otherResult(int luma) throws Exception {
        // Each call builds and closes its own rig, so the four scans in the test below share no
        // rig state.
        try (ScanRig rig = new ScanRig()) {
            rig.scan(luma);
            settle(800);
            // The page is checked to be a ResultFragment before primaryTxt is read from the main
            // activity's view tree.
            assertTrue(rig.page() instanceof ResultFragment);
            return ((TextView) rig.main.findViewById(R.id.primaryTxt)).getText().toString();
        }
    }

    @Test
    public void theOtherResultsShowTheirPages() throws Exception {
        // The lumas 100, 150, 200 and 250 each lead to their own outcome. The timeout case at 250
        // shares its text with the case at 100.
        assertEquals("The label could not be authenticated", otherResult(100));
        assertEquals("This is a standard 2D code", otherResult(150));
        assertEquals("Unsupported label", otherResult(200));
        // Timeout
        assertEquals("The label could not be authenticated", otherResult(250));
    }

    @Test
    public void aRefusedRequestShowsTheNetworkErrorAndTriesAgain() throws Exception {
        try (ScanRig rig = new ScanRig()) {
            // refusing is set before open, so even the first session request fails and the engine
            // reaches NetworkError.
            rig.refusing = true;
            rig.open();
            rig.await(IDelegate.State.NetworkError);
            // During the error, the loading layer holds exactly one child, and the no-connection
            // image can be found in the activity.
            assertEquals(1, rig.scanPage().rlLoadingBack.getChildCount());
            assertNotNull(rig.main.findViewById(R.id.ivNoServerConnection));
            // The flash setting is on, and the camera has a torch, off during the error.
            Camera camera = rig.camera();
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("flash-mode-values", "off,torch");
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            // Clearing refusing lets the next retry succeed, and await then blocks until
            // FindingLabel.
            rig.refusing = false;
            rig.await(IDelegate.State.FindingLabel);
            assertEquals(0, rig.scanPage().rlLoadingBack.getChildCount());
            assertEquals(1, rig.scanPage().rlBracketPreview.getChildCount());
            // The torch is switched on again once the preview is back.
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        }
    }

    @Test
    public void withLocationAllowedTheDevicesFixAndTheTelemetryReachTheEngine() throws Exception {
        // The permission is granted before the rig opens, so the app can register for GPS updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (ScanRig rig = new ScanRig()) {
            // Holding the engine in NetworkError keeps sessions failing until the fix has been
            // delivered.
            rig.refusing = true;
            rig.open();
            rig.await(IDelegate.State.NetworkError);
            LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
            // A fix simulated before any GPS listener is registered would reach nobody, so the
            // test waits for one.
            waitFor(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // 47.75 and 13.0625 are exact in binary floating point, so six-decimal formatting
            // yields exactly 47.750000 and 13.062500.
            fix.setLatitude(47.75);
            fix.setLongitude(13.0625);
            shadowOf(locations).simulateLocation(fix);
            rig.refusing = false;
            rig.await(IDelegate.State.FindingLabel);
            // The session that went through carries the fix; network and CPU info went with one.
            StringBuilder sessions = new StringBuilder();
            String last = null;
            // A zero timeout makes takeRequest return null as soon as the queue is empty. This
            // drains every recorded request: last keeps the final body and sessions keeps all of
            // them.
            for (RecordedRequest request; (request = rig.engine.takeRequest(0, TimeUnit.SECONDS)) != null;) {
                last = request.getBody().readUtf8();
                sessions.append(last);
            }
            assertTrue(last, last.contains("\"latitude\":47.750000,\"longitude\":13.062500,\"location_source\":1"));
            // The telemetry keys may sit in any request, so all bodies are searched together. That
            // text also serves as the failure message.
            assertTrue(sessions.toString(), sessions.indexOf("\"A_NETWORK_INFO\"") > 0 && sessions.indexOf("\"A_CPU_INFO\"") > 0);
        }
    }
}
