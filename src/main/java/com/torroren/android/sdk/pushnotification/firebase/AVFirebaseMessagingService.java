/*
 * Receives Firebase Cloud Messaging events for the SDK: a new registration token resets the core
 * settings and is saved, and each incoming message is parsed for two optional data entries. A "v1"
 * entry holding notification fields shows a status bar notification and bumps the launcher badge.
 * A "remoteConfig" entry with app customization replaces the stored branding, removes the old
 * shortcut and restarts the app. Both entries are JSON strings inside the data map, parsed in that
 * order, and a parse failure in the first stops handling of the second.
 */
package com.torroren.android.sdk.pushnotification.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.branding.remoteconfig.AppCustomizationData;
import com.torroren.android.sdk.branding.remoteconfig.RCacDataBaseHelper;
import com.torroren.android.sdk.pushnotification.data.PnDataDbDaoV1;
import com.torroren.android.sdk.pushnotification.data.PnDbHelper;
import com.torroren.android.sdk.utils.AppHandling;
import com.torroren.android.sdk.utils.device.ShortcutCreator;
import com.torroren.android.sdk.utils.log.LogAV;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class AVFirebaseMessagingService extends FirebaseMessagingService {

    public static final String PN_VERSION = "v1";
    public static final String PUSHNOTIFICATION_DATA = "pushnotification_data";

    @Override
    public void onNewToken(String token) {
        // Reset the core settings and store the new token
        CheckIfReal.getCheckIfReal().getSharedPreferences().edit().coreSettings()
        .put("").apply();
        CheckIfReal.getCheckIfReal().setCoreSettings();

        CheckIfReal.getCheckIfReal().getSharedPreferences().edit().pushNotificationID()
                .put(token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        LogAV.d("AVMessagingService,From: " + remoteMessage.getFrom());

        // When push notifications are disabled in the SDK, the message is dropped before any
        // parsing, so remote config updates are ignored as well.
        if (!CheckIfReal.getCheckIfReal().isPushNotificationEnabled()) {
            return;
        }

        if (remoteMessage.getData().size() > 0) {
            LogAV.d("AVMessagingService, Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogAV.d("AVMessagingService, Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        String imageUri = "";
        String title = "";
        String description = "";
        String link = "";

        try {
            if (remoteMessage.getData().containsKey(PN_VERSION)) {

                JSONObject jsonObject = new JSONObject(remoteMessage.getData().get(PN_VERSION));

                // image_uri is optional, unlike the fields below.
                if (jsonObject.has("image_uri")) {
                    imageUri = jsonObject.getString("image_uri");
                    PnDataDbDaoV1.getBitmapFromURL(imageUri);
                }
                // getString throws JSONException if title, description or link is missing; the
                // catch at the end then skips the rest, including the remoteConfig entry.
                title = jsonObject.getString("title");
                description = jsonObject.getString("description");

                link = jsonObject.getString("link");

                LogAV.d("AVMessagingService," + imageUri + ";" + title + ";" + description + ";" + link);

                // The notification also requires the user-facing switch read from shared
                // preferences, separate from the SDK flag checked above.
                if (title != null && CheckIfReal.getCheckIfReal().getSharedPreferences()
                        .isPushNotificationsON().get()) {
                    showNotificationInTopBar(title, description);

                    int unreadPnCount = new PnDbHelper(getApplicationContext()).getUnreadPnCount();
                    // This method stores nothing in the table, so one is added for the incoming
                    // message: with 2 unread rows the badge shows 3.
                    ShortcutBadger.applyCount(getApplicationContext(), unreadPnCount + 1);
                }

            }

            if (remoteMessage.getData().containsKey("remoteConfig")) {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("remoteConfig"));
                // Only the "v2" layout is handled; other versions inside remoteConfig are ignored.
                if (jsonObject.has("v2")) {
                    JSONObject arrayOfRc = jsonObject.getJSONObject("v2");

                    if (arrayOfRc.has("appCustomization")) {
                        JSONObject appC = arrayOfRc.getJSONObject("appCustomization");
                        // All four keys are required; a missing one throws and leaves the stored
                        // customization untouched.
                        String appName = appC.getString("app_name");
                        String actionBar = appC.getString("action_bar_logo_uri");
                        String mainLogo = appC.getString("main_logo_uri");
                        String primaryColor = appC.getString("primary_color");

                        LogAV.d("AVMessagingService, App Customization: " + appName + "; " + actionBar + "; " + mainLogo + "; " + primaryColor);

                        // A non-empty action bar logo URI means new branding, and an empty one
                        // means revert to defaults. Both logos are downloaded synchronously, and a
                        // failed download leaves that bitmap null.
                        if (!actionBar.isEmpty()) {
                            Bitmap actionBarBitmap = PnDataDbDaoV1.getBitmapFromURL(actionBar);
                            Bitmap mainLogoBitmap = PnDataDbDaoV1.getBitmapFromURL(mainLogo);
                            AppCustomizationData appCustomizationData = new AppCustomizationData();

                            appCustomizationData.appName = appName;
                            appCustomizationData.actionBarLogoBitmap = actionBarBitmap;
                            appCustomizationData.mainLogoBitmap = mainLogoBitmap;
                            appCustomizationData.primaryColor = primaryColor;

                            // The current customization is read before
                            // addToRemoteConfigAppCustomizationDB clears the table, so the old app
                            // name is still available to remove its shortcut.
                            AppCustomizationData appCustomizationDataNew = getAppCustomization();
                            if (appCustomizationDataNew != null) {
                                ShortcutCreator.removeShortcut(this, appCustomizationDataNew.appName);
                            }

                            addToRemoteConfigAppCustomizationDB(appCustomizationData);
                        } else {
                            AppCustomizationData appCustomizationDataOld = getAppCustomization();
                            if (appCustomizationDataOld != null) {
                                ShortcutCreator.removeShortcut(this, appCustomizationDataOld.appName);
                            }

                            CheckIfReal.getCheckIfReal().getSharedPreferences()
                                    .edit().primaryColor().put(-1).apply();

                            addToRemoteConfigAppCustomizationDB(null);
                        }

                        //restart Application
                        AppHandling.triggerRebirth(this);
                    }
                }
            }

        } catch (JSONException je) {
            LogAV.e(this.getClass().getName(), je);
        }
    }

    /**
     * The title argument travels as an intent extra to the main template activity; the shown text
     * is the fixed PushNotificationReceived string.
     */
    private void showNotificationInTopBar(String title, String description) {
        LogAV.d("AVMessagingService, data");

        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();

        String channelId = "av_sdk_channel_01";
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(this, CheckIfReal.getCheckIfReal().getMainTemplateActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PUSHNOTIFICATION_DATA, title);

        // FLAG_ONE_SHOT lets the intent be sent only once. FLAG_IMMUTABLE, required for apps
        // targeting Android 12 and above unless FLAG_MUTABLE is given, keeps its contents fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder pushNotification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(this.getResources().getString(R.string.PushNotificationReceived))
                .setSmallIcon(R.drawable.ic_stat_pushnotification)
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setColor(colorInterface.getColorPrimary())
                .setContentIntent(pendingIntent);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it, and only
            // the name and description can be updated this way.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "AV_SDK_CHANNEL_01",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("AV SDK Channle");
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, pushNotification.build());
    }

    /**
     * Clears the customization table first, so a null object leaves it empty and otherwise only
     * the new entry is inserted.
     */
    private void addToRemoteConfigAppCustomizationDB(AppCustomizationData object) {
        RCacDataBaseHelper rCacDataBaseHelper = new RCacDataBaseHelper(this.getApplicationContext());
        rCacDataBaseHelper.clearDBTable();

        if (object != null) {
            rCacDataBaseHelper.insertIntoDB(object);
        }
    }

    /**
     * Static and uses the application context from CheckIfReal, so it needs no service instance;
     * returns null when nothing is stored.
     */
    public static AppCustomizationData getAppCustomization() {
        AppCustomizationData appCustomizationData = new RCacDataBaseHelper(
                CheckIfReal.getApplicationContext()).getLastDataFromDB();
        if (appCustomizationData == null) {
            return null;
        } else {
            return appCustomizationData;
        }
    }

    /**
     * Empties the customization table without touching shortcuts or the saved primary color.
     */
    public static void clearAppCustomizationDb() {
        new RCacDataBaseHelper(CheckIfReal.getApplicationContext()).clearDBTable();
    }
}
