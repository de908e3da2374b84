/*
 * Drives the result screens under Robolectric, with each test building an activity from an intent
 * and then checking what it shows and which intent it starts next. The intent is either the one
 * the previous activity started or one built by hand. Scans run inside a ScanRig, and the tests
 * read its main activity and its engine server. Result pages for engine outcomes are opened from
 * DefaultScanFlowDelegate results passed in the onResult extra. Calls to settle and idle,
 * inherited from AppTest, come before every check that depends on work a screen does after it is
 * built, so their position matters.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.campaign.CampaignActivity_;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.incident.IncidentReportFragment;
import com.torroren.android.sdk.scan.ResultActivity_;
import com.torroren.android.sdk.scan.ScanFragmentTilt;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;
import com.torroren.android.sdk.ui.fragments.TroubleshootingTemplateFragment;
import com.torroren.android.sdk.ui.views.webview.AdvancedWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ResultsTest extends AppTest {

    /**
     * Pops the next intent the activity started, as recorded by its Robolectric shadow; each call
     * consumes one, so a second call for the same start returns the following intent or null.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anAuthenticResultGoesOnToTheCampaignWhoseBridgeOpensContactUs() throws Exception {
        try (ScanRig rig = new ScanRig()) {
            rig.scan(10);
            // The result screen is built from the intent the rig's main activity started, so it
            // sees exactly the extras the scan flow produced.
            ResultActivity_ result = Robolectric.buildActivity(ResultActivity_.class, next(rig.main)).setup().get();
            AdvancedWebView view = result.findViewById(R.id.advancedWebView);
            assertEquals(rig.engine.url("/api/result").toString(), shadowOf(view).getLastLoadedUrl());
            // The campaign is only expected after this three-second pause, which is why
            // next(result) comes after it and not before.
            settle(3000);
            Intent campaignIntent = next(result);
            assertEquals(CampaignActivity_.class.getName(), campaignIntent.getComponent().getClassName());
            assertTrue(result.isFinishing());

            CampaignActivity_ campaign = Robolectric.buildActivity(CampaignActivity_.class, campaignIntent).setup().get();
            AdvancedWebView page = campaign.findViewById(R.id.advancedWebView);
            assertEquals(rig.engine.url("/api/campaign").toString(), shadowOf(page).getLastLoadedUrl());
            // The campaign page exposes a JavaScript bridge under the name TorroRenSDK; reflection
            // calls its method the way the page's script would, since the bridge's class is not
            // referenced here.
            Object bridge = shadowOf(page).getJavascriptInterface("TorroRenSDK");
            Method contactUs = bridge.getClass().getMethod("dismissAndContactUs");
            // getMethod finds only public methods, but the declaring class may still refuse
            // access; setAccessible lets invoke go through either way.
            contactUs.setAccessible(true);
            contactUs.invoke(bridge);
            Intent main = next(campaign);
            assertEquals(MainTemplateActivity_.class.getName(), main.getComponent().getClassName());
            // Contact-us reopens the main template on the CONTACT_US page instead of returning to
            // the result.
            assertEquals(Page.CONTACT_US, main.getSerializableExtra("page"));
        }
    }

    /**
     * Builds a campaign screen whose only extra is the link under isPushNotificationLink, and runs
     * it through setup to the resumed state.
     */
    private CampaignActivity_ campaign(String link) {
        return Robolectric.buildActivity(CampaignActivity_.class, new Intent().putExtra("isPushNotificationLink", link)).setup().get();
    }

    @Test
    public void aCampaignLinkStaysInThePageWhenNoAppPlaysItOrItIsADocument() {
        // checkActivities(true) makes startActivity fail for intents that no registered activity
        // resolves, so the video link finds no player and has to stay in the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CampaignActivity_ video = campaign("https://www.youtube.com/watch?v=label");
        assertFalse(video.isFinishing());
        // The video link is loaded unchanged in the web view, and the screen does not finish.
        assertEquals("https://www.youtube.com/watch?v=label", shadowOf((WebView) video.findViewById(R.id.advancedWebView)).getLastLoadedUrl());

        // A document link is not loaded directly: the expected URL wraps it, percent-encoded, as
        // the url parameter of an embedded viewer, with ':' as %3A, '/' as %2F, '?' as %3F, '=' as
        // %3D and '&' as %26.
        CampaignActivity_ document = campaign("https://docs.vendor.example/get?id=7&name=label.pdf");
        WebView page = document.findViewById(R.id.advancedWebView);
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fdocs.vendor.example%2Fget%3Fid%3D7%26name%3Dlabel.pdf",
            shadowOf(page).getLastLoadedUrl());

        // The camera goes to the campaign's own site alone.
        List<String> answers = new ArrayList<>();
        // Two video-capture requests, one from the document link's own origin and one from
        // elsewhere, go in that order to the page's chrome client, and the answers list records
        // whether each one was granted or denied.
        for (String origin : new String[]{"https://docs.vendor.example/", "https://other.example/"}) {
            shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse(origin); }
                @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                @Override public void grant(String[] resources) { answers.add("granted " + origin); }
                @Override public void deny() { answers.add("denied " + origin); }
            });
        }
        assertEquals(Arrays.asList("granted https://docs.vendor.example/", "denied https://other.example/"), answers);
    }

    @Test
    public void aCounterfeitWithoutResultPageOffersRescanAndReport() throws Exception {
        try (ScanRig rig = new ScanRig()) {
            rig.answer = "{\"result_view_url\":\"skip\"}";
            rig.scan(50);
            Intent intent = next(rig.main);
            assertFalse(intent.getBooleanExtra("isAuthentic", true));
            ResultActivity_ result = Robolectric.buildActivity(ResultActivity_.class, intent).setup().get();
            // Without a result page, the screen shows its own counterfeit text view.
            assertEquals(View.VISIBLE, result.findViewById(R.id.tvFake).getVisibility());
            // The incident button starts the main template on INCIDENT_SERVICE and finishes the
            // result screen.
            result.findViewById(R.id.btnIncidentReport).performClick();
            assertEquals(Page.INCIDENT_SERVICE, next(result).getSerializableExtra("page"));
            assertTrue(result.isFinishing());
        }
    }

    /**
     * Opens the main template with a FlowResult in the onResult extra, then idles once so the page
     * for that result is in place before the caller looks up its views.
     */
    private MainTemplateActivity_ resultPage(DefaultScanFlowDelegate.FlowResult result) {
        MainTemplateActivity_ main = Robolectric.buildActivity(MainTemplateActivity_.class, new Intent().putExtra("onResult", result)).setup().get();
        idle();
        return main;
    }

    /**
     * Casts the view to TextView and returns its text as a String; an id of any other kind of view
     * throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anUnsupportedLabelOffersHelpRescanAndReport() {
        MainTemplateActivity_ main = resultPage(DefaultScanFlowDelegate.getUnsupportedLabelResult(com.torroren.core.Core.AuthenticationResult.UnsupportedLabel));
        assertEquals("Sorry", text(main, R.id.tvResultTitle));
        assertEquals("This label cannot be authenticated with this app.", text(main, R.id.secondaryTxt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reportBtn).getVisibility());

        main.findViewById(R.id.reportBtn).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IncidentReportFragment);
        main.onBackPressed();
        idle();
        main.findViewById(R.id.rescanBtn).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScanFragmentTilt);
    }

    @Test
    public void aTimeoutOffersHelp() {
        MainTemplateActivity_ main = resultPage(DefaultScanFlowDelegate.getTimeoutResult(com.torroren.core.Core.AuthenticationResult.Timeout));
        assertEquals(View.GONE, main.findViewById(R.id.reportBtn).getVisibility());
        main.findViewById(R.id.primaryBtn).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TroubleshootingTemplateFragment);
    }

    @Test
    public void anUpdateRequiredSendsToTheStoreWithoutRescan() {
        MainTemplateActivity_ main = resultPage(DefaultScanFlowDelegate.getUpdateRequiredState("showUpdateRequired"));
        assertEquals(View.GONE, main.findViewById(R.id.rescanBtn).getVisibility());
        Button store = main.findViewById(R.id.primaryBtn);
        assertEquals("Open store", store.getText().toString());
        store.performClick();
        assertEquals("https://campaigns.vendor.example/stores/brand/", next(main).getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anUnexpectedErrorPostsACrashReport() throws Exception {
        // The VendorServer gives the crash report somewhere to go, and the single queued 200 is
        // its answer.
        try (VendorServer server = new VendorServer()) {
            server.answer(200, "");
            MainTemplateActivity_ main = resultPage(DefaultScanFlowDelegate.getCrashedUnexpectedErrorState("Error", "engine log"));
            assertEquals("An unexpected error occurred", text(main, R.id.primaryTxt));
            // take skips tunnel CONNECT requests and waits up to five seconds; if no report
            // arrives it returns null, and getPath then throws a NullPointerException.
            RecordedRequest report = server.take();
            assertEquals("/api/v1/appcrash", report.getPath());
            assertTrue(report.getBody().readUtf8().contains("engine log"));
        }
    }
}
