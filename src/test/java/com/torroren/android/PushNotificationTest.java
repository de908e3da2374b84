/*
 * Tests push notifications from storage to screen. It covers the database helper that stores them,
 * and the notification page of the main activity, which fetches new notifications from a loopback
 * VendorServer and lists them. It also covers the Firebase messaging service's token and message
 * handlers. The page opens through the "pushnotification_data" extra, and its fetch names the
 * install id and the highest id already stored. Rows that come back are stored before the list
 * shows them.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.torroren.android.sdk.R;
import com.torroren.android.sdk.campaign.CampaignActivity_;
import com.torroren.android.sdk.pushnotification.data.PnDataDbDaoV1;
import com.torroren.android.sdk.pushnotification.data.PnDbHelper;
import com.torroren.android.sdk.pushnotification.firebase.AVFirebaseMessagingService;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PushNotificationTest extends AppTest {

    @Test
    public void thePushPageFetchesStoresAndListsNewNotifications() throws Exception {
        // One stored notification with id 4 and a known install id fix the fetch query to
        // install_id=install-1 and last_pn_id=4.
        PnDbHelper database = new PnDbHelper(context());
        PnDataDbDaoV1 old = new PnDataDbDaoV1();
        old.pnId = 4;
        old.title = "Older";
        old.timeStamp = "01.01.2020";
        database.insertIntoDB(old);
        preferences().edit().installId().put("install-1").apply();

        try (VendorServer server = new VendorServer()) {
            // The answer holds one notification, id 5, in a v1 array.
            server.answer(200, "{\"v1\":[{\"pn_id\":5,\"title\":\"New label\",\"message\":\"Now with a hologram\","
                + "\"link\":\"https://www.vendor.example/news\",\"image_url\":null}]}");
            MainTemplateActivity_ main = Robolectric.buildActivity(MainTemplateActivity_.class,
                new Intent().putExtra("pushnotification_data", "tap")).setup().get();
            RecordedRequest fetch = server.take();
            assertEquals("/api/v1/notifications?install_id=install-1&last_pn_id=4", fetch.getPath());

            RecyclerView list = main.findViewById(R.id.rvNotifications);
            // The fetch completes asynchronously, so the looper runs until the adapter holds the
            // old row and the new one.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            // Both rows count as unread, and the highest stored id is now 5.
            assertEquals(5L, (long) database.getLastPnId());
            assertEquals(2, database.getUnreadPnCount());
            // The list has no parent layout pass in this test. It is measured and laid out by hand
            // so its children exist, with the newest row first.
            list.measure(0, 0);
            list.layout(0, 0, 320, 1000);
            TextView newest = list.getChildAt(0).findViewById(R.id.tvTitle);
            assertEquals("New label", newest.getText().toString());

            // Tapping the card opens the campaign activity with the link in the
            // "isPushNotificationLink" extra and marks that row read, leaving one unread.
            list.getChildAt(0).findViewById(R.id.cvPushNotification).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(CampaignActivity_.class.getName(), opened.getComponent().getClassName());
            assertEquals("https://www.vendor.example/news", opened.getStringExtra("isPushNotificationLink"));
            assertEquals(1, database.getUnreadPnCount());

            // Leaving the page lets go of the fetch's dialog, hidden since the fetch ended.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            main.onBackPressed();
            idle();
            assertTrue(shadowOf(progress).hasBeenDismissed());
        }
    }

    /**
     * Back during a slow fetch keeps the activity running. Once the background work has ended, the
     * answer has still been stored, as the last id of 5 shows.
     */
    @Test
    public void thePushPageLeftDuringAFetchIgnoresItsAnswer() throws Exception {
        try (VendorServer server = new VendorServer()) {
            server.answerSlowly(200, "{\"v1\":[{\"pn_id\":5,\"title\":\"New label\",\"message\":\"\",\"link\":null,\"image_url\":null}]}");
            MainTemplateActivity_ main = Robolectric.buildActivity(MainTemplateActivity_.class,
                new Intent().putExtra("pushnotification_data", "tap")).setup().get();
            idle();
            main.onBackPressed();
            waitForBackgroundWork();
            assertEquals(5L, (long) new PnDbHelper(context()).getLastPnId());
            assertFalse(main.isFinishing());
        }
    }

    /**
     * The last id is 0 on an empty table. Inserting 7 and then 3 shows that getLastPnId returns
     * the highest id, while getDataFromDB lists the latest insert first. Marking that row opened
     * takes the unread count from 2 to 1.
     */
    @Test
    public void theDatabaseKeepsTheLastIdAndTheReadFlag() {
        PnDbHelper database = new PnDbHelper(context());
        assertEquals(0L, (long) database.getLastPnId());
        for (long id : new long[]{7, 3}) {
            PnDataDbDaoV1 row = new PnDataDbDaoV1();
            row.pnId = id;
            row.title = "pn " + id;
            row.timeStamp = "now";
            database.insertIntoDB(row);
        }
        assertEquals(7L, (long) database.getLastPnId());
        PnDataDbDaoV1 newest = database.getDataFromDB().get(0);
        assertEquals("pn 3", newest.title);
        newest.wasOpened = true;
        database.updateRow(newest);
        assertEquals(1, database.getUnreadPnCount());
    }

    @Test
    public void aNewTokenIsStoredAndTheSettingsRebuilt() {
        // The settings start with only an unreachable loopback endpoint, so the rebuilt value can
        // be told apart from it.
        preferences().edit().coreSettings().put("{\"endpoints\":[\"http://127.0.0.1:1/api/\"]}").apply();
        AVFirebaseMessagingService service = Robolectric.buildService(AVFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        assertEquals("token-2", preferences().pushNotificationID().get());
        // After the token change the rebuilt settings include the scan API endpoint.
        assertTrue(preferences().coreSettings().get().contains("https://app-at1.scanapi.example/api/"));

        // Push is off in this app: a message raises no notification.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("v1",
            "{\"title\":\"t\",\"description\":\"d\",\"link\":\"l\"}").build());
        assertEquals(0, shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
