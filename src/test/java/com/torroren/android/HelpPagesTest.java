/*
 * Drives the help pages of the main activity under Robolectric. Each test starts
 * MainTemplateActivity_ with a Page in the "page" extra and drains the paused main looper. It then
 * acts on views and tells which page is open from the fragment in the content frame. The
 * troubleshooting, contact-us and about pages are covered. The contact form is checked for its
 * field rules and for its post to a loopback VendorServer, including a user who leaves before the
 * answer arrives.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.remoteconfig.RCacDataBaseHelper;
import com.torroren.android.sdk.scan.ScanFragmentTilt;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;
import com.torroren.android.sdk.ui.fragments.ContactUsTemplateFragment;
import com.torroren.android.sdk.ui.fragments.LicenseMultiViewTemplateFragment;
import com.torroren.android.sdk.ui.fragments.TroubleshootingWebTemplateFragment;
import com.torroren.android.sdk.ui.fragments.UsedLibrariesFragment;
import com.torroren.android.sdk.ui.fragments.WebViewTemplateFragment;
import com.torroren.android.sdk.ui.views.webview.AdvancedWebView;

import com.torroren.core.Core;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HelpPagesTest extends AppTest {

    /**
     * The activity of the current test. Every helper below reads it, so open must run before any
     * of them.
     */
    private MainTemplateActivity_ main;

    private void open(Page page) {
        // setup() takes the activity through create, start and resume, so the page named by the
        // extra is chosen before it returns; idle then runs what those steps posted to the paused
        // main looper.
        main = Robolectric.buildActivity(MainTemplateActivity_.class, new Intent().putExtra("page", page)).setup().get();
        idle();
    }

    private Fragment page() {
        // Whatever fragment sits in R.id.content_frame is the page on screen; tests compare its
        // class to tell which page is open.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void tapRow(int list, int position) {
        ListView rows = main.findViewById(list);
        // A row view is built from the adapter and passed to performItemClick, which calls the
        // list's item listener as a tap would; the id argument is simply the position. idle lets
        // the resulting page change run.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        idle();
    }

    @Test
    public void troubleshootingRowsOpenTheirFilledInPages() {
        open(Page.TROUBLESHOOTING);
        assertEquals(5, ((ListView) main.findViewById(R.id.lvTroubleshooting)).getAdapter().getCount());
        // Row 2, the third of the five, is the connection entry; its page is filled in from that
        // entry's title and text.
        tapRow(R.id.lvTroubleshooting, 2);
        assertTrue(page() instanceof TroubleshootingWebTemplateFragment);
        // The HTML is read from the WebView shadow's last loadDataWithBaseURL call. It must hold
        // the entry's text and title, and must not contain that one colour value.
        String html = shadowOf((android.webkit.WebView) main.findViewById(R.id.wvTroubleshooting)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Turn on mobile data or Wi-Fi and try again.") && html.contains(">Connection<"));
        assertFalse(html.contains("#00a8d0"));
    }

    /**
     * Tapping the mail action of the options menu is what submits the form, so every call both
     * fills the fields and sends; idle runs the handlers the tap posts.
     */
    private void fill(String firstName, String mail, String message) {
        ((EditText) main.findViewById(R.id.etFirstName)).setText(firstName);
        ((EditText) main.findViewById(R.id.etMail)).setText(mail);
        ((EditText) main.findViewById(R.id.etMessage)).setText(message);
        shadowOf(main).clickMenuItem(R.id.menu_action_mail);
        idle();
    }

    /**
     * Each fill puts one bad value in a single field. An error appears only on that field, and a
     * field that is now valid loses its earlier error.
     */
    @Test
    public void contactUsRefusesEachBadFieldWithItsMessage() {
        open(Page.CONTACT_US);
        // An empty first name is refused even though mail and message are valid.
        fill("", "a@b.example", "hi");
        assertEquals("This field is required", ((EditText) main.findViewById(R.id.etFirstName)).getError().toString());
        // Text with no mail form is refused, and the now filled first name has its error cleared.
        fill("Ann", "no mail", "hi");
        assertNull(((EditText) main.findViewById(R.id.etFirstName)).getError());
        assertEquals("This field is required", ((EditText) main.findViewById(R.id.etMail)).getError().toString());
        fill("Ann", "a@b.example", "");
        assertEquals("This field is required", ((EditText) main.findViewById(R.id.etMessage)).getError().toString());
        // None of the three refused sends left the contact page.
        assertTrue(page() instanceof ContactUsTemplateFragment);
    }

    /**
     * The form goes out as a multipart POST to the contact path. Once the 200 answer is handled,
     * the app returns to the scan page and dismisses its progress dialog.
     */
    @Test
    public void contactUsPostsTheFormAndGoesBackOnSuccess() throws Exception {
        try (VendorServer server = new VendorServer()) {
            server.answer(200, "{}");
            open(Page.CONTACT_US);
            fill("Ann", "ann@example.org", "The label peels off");
            RecordedRequest post = server.take();
            assertEquals("/api/v1/contact", post.getPath());
            String form = post.getBody().readUtf8();
            assertTrue(form, form.contains("name=\"first_name\"") && form.contains("Ann") && form.contains("The label peels off"));
            // The answer is handled asynchronously, so waitFor keeps running the looper until the
            // scan page replaces the form.
            waitFor(() -> page() instanceof ScanFragmentTilt);
            assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        }
    }

    /**
     * Runs once with a success and once with a server error. In both cases back is pressed while
     * the slow answer is pending, and the answer must then do nothing: no finish, no toast.
     */
    @Test
    public void contactUsLeftDuringTheSendIgnoresItsAnswer() throws Exception {
        for (int status : new int[]{200, 500}) {
            try (VendorServer server = new VendorServer()) {
                server.answerSlowly(status, "");
                open(Page.CONTACT_US);
                fill("Ann", "ann@example.org", "Hello");
                main.onBackPressed();
                // Waiting until the background send has ended gives a late answer its chance to
                // act before the checks.
                waitForBackgroundWork();
                assertTrue(page() instanceof ScanFragmentTilt);
                assertFalse(main.isFinishing());
                assertNull(ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * A 500 answer shows the failure toast and leaves the contact form on screen.
     */
    @Test
    public void contactUsShowsTheFailure() throws Exception {
        try (VendorServer server = new VendorServer()) {
            server.answer(500, "");
            open(Page.CONTACT_US);
            fill("Ann", "ann@example.org", "Hello");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
            assertTrue(page() instanceof ContactUsTemplateFragment);
        }
    }

    @Test
    public void aboutShowsTheVersionsAndItsRowsOpenTheirPages() {
        open(Page.ABOUT);
        // The app version row need only contain the version number, while the core row must equal
        // Core.getVersion() exactly.
        assertTrue(((TextView) main.findViewById(R.id.tvVersionAppValue)).getText().toString().contains("5.15.0"));
        assertEquals(Core.getVersion(), ((TextView) main.findViewById(R.id.tvVersionCoreValue)).getText().toString());

        tapRow(R.id.lvAbout, 1);
        assertTrue(page() instanceof LicenseMultiViewTemplateFragment);
        // Row 1 opens the multi-view licence page on its second tab, index 1; back after each row
        // returns to the about list for the next tap.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpSliderLicenseMultiview)).getCurrentItem());
        main.onBackPressed();
        idle();
        tapRow(R.id.lvAbout, 2);
        assertTrue(page() instanceof WebViewTemplateFragment);
        assertEquals("https://www.customer.example/privacypolicy.aspx", shadowOf((AdvancedWebView) main.findViewById(R.id.awvWebView)).getLastLoadedUrl());
        main.onBackPressed();
        idle();
        tapRow(R.id.lvAbout, 3);
        assertTrue(page() instanceof UsedLibrariesFragment);
        ListView libraries = main.findViewById(R.id.lvUsedLibraries);
        // Item 3 of the used-libraries list is the OkHttp entry.
        assertTrue(libraries.getAdapter().getItem(3).toString().startsWith("OkHttp"));
        main.onBackPressed();
        idle();

        // Row 4 opens the vendor's site with an ACTION_VIEW intent. A browser is registered for
        // that exact intent first, so it resolves in Robolectric's package manager.
        Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.vendor.example"));
        android.content.pm.ResolveInfo browserApp = new android.content.pm.ResolveInfo();
        browserApp.activityInfo = new android.content.pm.ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "Browser";
        browserApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browser, browserApp);
        tapRow(R.id.lvAbout, 4);
        assertEquals("https://www.vendor.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Ten taps on the app version leave the stored colour alone. The eleventh resets it to -1 and
     * empties the customisation database.
     */
    @Test
    public void elevenTapsOnTheVersionClearTheCustomisation() {
        storeCustomisation("Brand", "#123456");
        // The preference holds the colour as the opaque ARGB int 0xFF123456, that is #123456 with
        // a full alpha byte.
        preferences().edit().primaryColor().put(0xFF123456).apply();
        open(Page.ABOUT);
        TextView version = main.findViewById(R.id.tvVersionAppValue);
        for (int tap = 0; tap < 10; tap++) {
            version.performClick();
        }
        assertEquals(0xFF123456, (int) preferences().primaryColor().get());
        version.performClick();
        assertEquals(-1, (int) preferences().primaryColor().get());
        assertNull(new RCacDataBaseHelper(context()).getLastDataFromDB());
    }
}
