package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.scan.ResultActivity_;
import com.torroren.android.sdk.scan.ResultFragment;
import com.torroren.core.IDelegate;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ScanTest extends AppTest {

    @Test
    public void anAuthenticLabelOpensTheResultActivityWithSoundAndVibration() throws Exception {
        try (ScanRig rig = new ScanRig()) {
            rig.open();
            rig.await(IDelegate.State.FindingLabel);
            shadowOf(rig.main).clickMenuItem(R.id.menu_action_flash_on_off);
            assertFalse(preferences().isFlashOn().get());
            RecordedRequest session = rig.engine.takeRequest();
            assertEquals("/api/session", session.getPath());
            assertTrue(session.getBody().readUtf8().contains("\"install_id\""));

            rig.label(10);
            assertEquals(IDelegate.State.AuthenticationCompleted, com.torroren.android.sdk.core.CoreDelegate.currentCoreState);
            Intent result = shadowOf(rig.main).getNextStartedActivity();
            assertEquals(ResultActivity_.class.getName(), result.getComponent().getClassName());
            assertTrue(result.getBooleanExtra("isAuthentic", false));
            assertEquals(250, shadowOf((Vibrator) rig.main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            // The sound played to its end, and the app released its player.
            assertEquals(ShadowMediaPlayer.State.END, rig.sounds.get(0).getState());
            assertEquals(16, preferences().savedSLID().get().length());
        }
    }

    /** Scans a label whose frames have the given luma and returns the result page's main text. */
    private String otherResult(int luma) throws Exception {
        try (ScanRig rig = new ScanRig()) {
            rig.scan(luma);
            settle(800);
            assertTrue(rig.page() instanceof ResultFragment);
            return ((TextView) rig.main.findViewById(R.id.primaryTxt)).getText().toString();
        }
    }

    @Test
    public void contradictingEvidenceCouldNotBeAuthenticated() throws Exception {
        assertEquals("The label could not be authenticated", otherResult(100));
    }

    @Test
    public void aStandard2DCodeIsNamed() throws Exception {
        assertEquals("This is a standard 2D code", otherResult(150));
    }

    @Test
    public void anUnsupportedLabelIsNamed() throws Exception {
        assertEquals("Unsupported label", otherResult(200));
    }

    @Test
    public void aTimeoutCouldNotBeAuthenticated() throws Exception {
        assertEquals("The label could not be authenticated", otherResult(250));
    }

    @Test
    public void aRefusedRequestShowsTheNetworkErrorAndTriesAgain() throws Exception {
        try (ScanRig rig = new ScanRig()) {
            rig.refusing = true;
            rig.open();
            rig.await(IDelegate.State.NetworkError);
            assertEquals(1, rig.scanPage().rlLoadingBack.getChildCount());
            assertNotNull(rig.main.findViewById(R.id.ivNoServerConnection));
            rig.refusing = false;
            rig.await(IDelegate.State.FindingLabel);
            assertEquals(0, rig.scanPage().rlLoadingBack.getChildCount());
            assertEquals(1, rig.scanPage().rlBracketPreview.getChildCount());
        }
    }
}
