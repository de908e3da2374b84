/*
 * Covers the recording module and a few tool pages. A scan made with recording on is stored,
 * listed and uploaded over tus to a loopback server. The all-pages list opens an entry, and the
 * scan history lists stored rows. A city picked in the location simulator shows up in the scan
 * session the engine receives. Recordings are read back from scan_data.info through the storage
 * service and ObjectSerializer. Scans run through a ScanRig, closed by try-with-resources.
 */
package com.torroren.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.services.StorageService_;
import com.torroren.android.sdk.pushnotification.data.PnDataDbDaoV1;
import com.torroren.android.sdk.pushnotification.data.PnDbHelper;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;
import com.torroren.android.sdk.ui.elements.recmodule.RecModuleItem;
import com.torroren.android.sdk.ui.fragments.AboutTemplateFragment;
import com.torroren.android.sdk.ui.fragments.RecordingModuleFragment;
import com.torroren.android.sdk.ui.fragments.RecordingModuleResultScanFragment;
import com.torroren.android.sdk.ui.fragments.SettingsTemplateFragment;
import com.torroren.android.sdk.utils.ObjectSerializer;
import com.torroren.android.sdk.utils.ui.dialogs.LocationSimulatorDialog_;
import com.torroren.core.Core;
import com.torroren.core.IDelegate;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

public class RecordingAndToolsTest extends AppTest {

    @SuppressWarnings("unchecked")
    private List<RecModuleItem> storedRecordings() {
        // The stored bytes deserialize to the list of recordings; the cast is unchecked because
        // erasure leaves no element type to check.
        return (List<RecModuleItem>) ObjectSerializer.deserialize(StorageService_.getInstance_(context()).readScanDataFromStorage("scan_data.info"));
    }

    /** A tus server on loopback, which the JVM's HTTPS proxy settings put in place of the upload host. */
    private static MockWebServer tusServer() throws Exception {
        // The test's finally block clears the https proxy properties that route the upload host to
        // this server.
        return VendorServer.tunnelled(request -> {
            // The client sends its data as a POST marked PATCH.
            if (request.getHeader("X-HTTP-Method-Override") == null && !"PATCH".equals(request.getMethod())) {
                // A request that is neither a PATCH nor marked as one creates the upload: 201,
                // with a Location for the data request that follows.
                return new MockResponse().setResponseCode(201).addHeader("Location", "https://uploads.example:8082/tus/1");
            }
            // Data requests get 204 and an Upload-Offset equal to the bytes received, so the
            // client sees all of them arrived.
            return new MockResponse().setResponseCode(204).addHeader("Upload-Offset", request.getBodySize());
        });
    }

    @Test
    public void aRecordedScanIsListedAndUploaded() throws Exception {
        // Recording is switched on, in its normal mode, through its settings index.
        preferences().edit().recording().put(SettingsTemplateFragment.Recording.NORMAL.getIndex()).apply();
        // The device's storage has 4 GB free.
        ShadowStatFs.registerStats(context().getExternalFilesDirs(null)[0], 1_000_000, 1_000_000, 1_000_000);
        MockWebServer uploads = tusServer();
        try (ScanRig rig = new ScanRig()) {
            rig.scan(10);
            // settle(200) runs 13 idle steps of 16 ms, at 0, 16 and so on up to 192, so the result
            // page's transition has played out.
            settle(200);
            assertTrue(rig.page() instanceof RecordingModuleResultScanFragment);
            List<RecModuleItem> recordings = storedRecordings();
            // Exactly one recording is stored, and it is judged authentic.
            assertEquals(1, recordings.size());
            assertEquals("authentic scan", recordings.get(0).authentic);
            // What goes up is the engine's compressed form of the pack it recorded.
            File pack = new File(recordings.get(0).storagePath).listFiles()[0];
            File compressed = File.createTempFile("pack", ".spk");
            // Compressing the same pack here gives the bytes that the uploaded data must match
            // exactly.
            Core.compressSequencePack(pack.getPath(), compressed.getPath());
            byte[] expected = Files.readAllBytes(compressed.toPath());

            rig.main.findViewById(R.id.btnUpload).performClick();
            idle();
            assertTrue(rig.page() instanceof RecordingModuleFragment);
            ListView list = rig.main.findViewById(R.id.lvRecUpload);
            assertEquals(1, list.getAdapter().getCount());
            ((CheckBox) rig.main.findViewById(R.id.cbSelectAll)).setChecked(true);
            // Ticking select all checks the list's only row before the upload.
            assertTrue(((RecModuleItem) list.getAdapter().getItem(0)).cbChecked);

            rig.main.findViewById(R.id.btnModuleUpload).performClick();
            // The stored list empties once the upload has finished. Only then are the two requests
            // read: the creation with its Upload-Length, then the data.
            waitFor(() -> storedRecordings().isEmpty());
            RecordedRequest create = VendorServer.take(uploads);
            assertEquals(String.valueOf(expected.length), create.getHeader("Upload-Length"));
            assertArrayEquals(expected, VendorServer.take(uploads).getBody().readByteArray());
        } finally {
            // These properties are JVM-wide, so they are cleared even when the test fails;
            // otherwise later tests would send HTTPS to this closed server.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            uploads.shutdown();
        }
    }

    private MainTemplateActivity_ main() {
        // A plain intent opens the main activity on its default page.
        MainTemplateActivity_ main = Robolectric.buildActivity(MainTemplateActivity_.class, new Intent()).setup().get();
        idle();
        return main;
    }

    private static Fragment page(MainTemplateActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theAllPagesListShowsItsSectionsAndOpensAnEntry() {
        MainTemplateActivity_ main = main();
        main.openPage(Page.ALL_AVAILABLE_PAGES_PAGE, CheckIfReal.getCheckIfReal().createAllAvailablePagesInSDK());
        idle();
        RecyclerView sections = main.findViewById(R.id.rvSectionHeader);
        sections.measure(0, 0);
        // A 20000-px-tall layout lets every section and entry be bound as a child, so the loop
        // below can reach the about entry.
        sections.layout(0, 0, 320, 20000);
        TextView first = sections.getChildAt(0).findViewById(R.id.header_id);
        assertEquals("ACTIVITIES", first.getText().toString());
        for (int i = 0; i < sections.getChildCount(); i++) {
            TextView entry = sections.getChildAt(i).findViewById(R.id.item_content);
            // Rows without an item_content view, such as the header, give null and are skipped; an
            // entry is matched on Page.ABOUT's text.
            if (entry != null && entry.getText().toString().equals(Page.ABOUT.toString())) {
                sections.getChildAt(i).findViewById(R.id.direction_card_view).performClick();
            }
        }
        idle();
        assertTrue(page(main) instanceof AboutTemplateFragment);
    }

    @Test
    public void theScanHistoryListsTheStoredEntries() {
        // One stored row must make the history list, which reuses the notification list view, hold
        // exactly one item.
        PnDataDbDaoV1 entry = new PnDataDbDaoV1();
        entry.pnId = 1;
        entry.title = "Scan of 1 May";
        entry.timeStamp = "01.05.2020";
        new PnDbHelper(context()).insertIntoDB(entry);
        MainTemplateActivity_ main = main();
        main.openPage(Page.PUSH_NOTIFICATIONS, CheckIfReal.getCheckIfReal().createScanHistory());
        idle();
        RecyclerView list = main.findViewById(R.id.rvNotifications);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Confirming row 3 of the simulator's city list calls the callback. Once the scan is finding a
     * label, the session the engine receives carries that city's latitude and a location_source of
     * 1.
     */
    @Test
    public void theSimulatedLocationIsWhatTheScanReports() throws Exception {
        try (ScanRig rig = new ScanRig()) {
            MainTemplateActivity_ main = main();
            AtomicBoolean chosen = new AtomicBoolean();
            LocationSimulatorDialog_.getInstance_(main).createDialog(main, () -> chosen.set(true));
            idle();
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ListView cities = dialog.findViewById(R.id.lvLocations);
            // Row 0 of the city list is Salzburg; row 3 is the city whose latitude is checked
            // below.
            assertEquals("Salzburg", ((TextView) cities.getAdapter().getView(0, null, cities)).getText().toString());
            cities.getAdapter().getView(3, null, cities).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(chosen.get());

            rig.open();
            rig.await(IDelegate.State.FindingLabel);
            // The first request the engine server recorded after the rig opened the scan is the
            // session post.
            String session = rig.engine.takeRequest().getBody().readUtf8();
            assertTrue(session, session.contains("\"latitude\":35.689487") && session.contains("\"location_source\":1"));
        }
    }
}
