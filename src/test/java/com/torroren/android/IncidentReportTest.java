/*
 * Covers the incident report page of the main activity. Each test stores a JSON incident
 * configuration in preferences, opens the page, then checks which form sections show, how missing
 * fields are refused and what is posted to a loopback VendorServer. With entries 1, 2 and 3, the
 * picture, buying location and mail rows show, and the name and comment rows are gone. Sending is
 * the mail menu action, and photos come from a faked camera result.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.incident.IncidentReportFragment;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IncidentReportTest extends AppTest {

    private MainTemplateActivity_ main;

    /** Opens the report as the main activity does, with the stored incident configuration. */
    private void open(String configuration) {
        // Stored before the activity is built, so the configuration is in effect when the page
        // first lays out its sections.
        preferences().edit().incidentReportConf().put(configuration).apply();
        main = Robolectric.buildActivity(MainTemplateActivity_.class, new Intent().putExtra("page", Page.INCIDENT_SERVICE)).setup().get();
        idle();
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void type(int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    private void send() {
        shadowOf(main).clickMenuItem(R.id.menu_action_mail);
        idle();
    }

    /** Taps the picture button and answers the camera's request with a photo; returns that request. */
    private Intent takePicture() {
        // The capture button starts the camera for a result. The shadow then hands back RESULT_OK
        // with a 4x4 bitmap in the "data" extra, where an image-capture activity returns its
        // thumbnail.
        main.findViewById(R.id.ibtnCapturePicture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
            new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        return camera.intent;
    }

    private int shown(int section) {
        // Gives View.VISIBLE, INVISIBLE or GONE for a section's container.
        return main.findViewById(section).getVisibility();
    }

    @Test
    public void withAPictureSectionTheReportNeedsAPhotoAndPostsIt() throws Exception {
        try (VendorServer server = new VendorServer()) {
            server.answer(200, "{}");
            open("{ \"incident\": [\"1\", \"2\", \"3\"] }");
            assertEquals(View.VISIBLE, shown(R.id.rlPicture));
            assertEquals(View.VISIBLE, shown(R.id.rlBuyingLoc));
            assertEquals(View.VISIBLE, shown(R.id.rlMail));
            assertEquals(View.GONE, shown(R.id.rlName));
            assertEquals(View.GONE, shown(R.id.rlComment));

            // A first send with every field empty marks the mail field as required.
            send();
            assertEquals("This field is required", ((EditText) main.findViewById(R.id.etMail)).getError().toString());
            type(R.id.etMail, "ann@example.org");
            type(R.id.etBuyingLoc, "Market street");
            // With mail and location filled in, the location error is gone, yet the report stays
            // open, because no photo has been taken.
            send();
            assertNull(((EditText) main.findViewById(R.id.etBuyingLoc)).getError());
            assertTrue(page() instanceof IncidentReportFragment);

            // The camera is asked for with the standard image-capture action.
            assertEquals("android.media.action.IMAGE_CAPTURE", takePicture().getAction());
            send();

            RecordedRequest report = server.take();
            assertEquals("/api/v1/incident", report.getPath());
            String form = report.getBody().readUtf8();
            // The photo travels as a PNG part named photo.png beside the typed fields; the CRLF
            // between the part's headers belongs to the multipart format.
            assertTrue(form.contains("Market street") && form.contains("filename=\"photo.png\"\r\nContent-Type: image/png"));
            // After the answer the report page is replaced, and its progress dialog has been
            // dismissed.
            waitFor(() -> !(page() instanceof IncidentReportFragment));
            assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        }
    }

    /**
     * A photo taken before the user went to another page and came back is not kept. The next send
     * marks the capture button with a colour filter.
     */
    @Test
    public void aPictureTakenOnAnEarlierViewOfTheFormIsAskedForAgain() throws Exception {
        open("{\"incident\":[1]}");
        takePicture();
        main.openPage(Page.USED_LIBRARIES, null);
        idle();
        main.onBackPressed();
        idle();
        assertTrue(page() instanceof IncidentReportFragment);
        send();
        assertTrue(((ImageView) main.findViewById(R.id.ibtnCapturePicture)).getColorFilter() != null);
    }

    /**
     * Leaving during a slow 500 answer shows no failure toast, even once the background send has
     * ended.
     */
    @Test
    public void aReportLeftDuringAFailingSendShowsNothing() throws Exception {
        try (VendorServer server = new VendorServer()) {
            server.answerSlowly(500, "");
            open("{\"incident\":[4]}");
            type(R.id.etName, "Ann");
            send();
            main.onBackPressed();
            waitForBackgroundWork();
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * With only entries 4 and 5 the picture row is hidden and the post carries no photo part. The
     * 500 answer then shows the failure toast.
     */
    @Test
    public void withoutAPictureSectionTheFormAloneIsSentAndAFailureShown() throws Exception {
        try (VendorServer server = new VendorServer()) {
            server.answer(500, "");
            open("{\"incident\":[4,5]}");
            assertEquals(View.GONE, shown(R.id.rlPicture));
            type(R.id.etName, "Ann");
            type(R.id.etComment, "Looks different");
            send();
            String form = server.take().getBody().readUtf8();
            assertTrue(form.contains("Looks different") && !form.contains("photo.png"));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        }
    }
}
