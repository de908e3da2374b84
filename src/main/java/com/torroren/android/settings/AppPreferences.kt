/*
 * Exposes the app's settings as properties backed by one private SharedPreferences file, each
 * delegating reads and writes to a typed helper with its key and default. Every instance opens the
 * same file, so values written through one instance are seen by the others.
 */
package com.torroren.android.settings

import android.content.Context
import android.content.SharedPreferences
import com.torroren.android.sdk.commons.settings.bool
import com.torroren.android.sdk.commons.settings.int_
import com.torroren.android.sdk.commons.settings.long_
import com.torroren.android.sdk.commons.settings.stringOpt

class AppPreferences(context: Context) {
    /**
     * The file name locates all stored values; changing it loses them.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("AvAppSharedPreferences", Context.MODE_PRIVATE)

    /**
     * Each key string is the name stored on disk, so renaming one drops the value already saved
     * under it.
     */
    var migrationRevision by int_(prefs, "migrationRevision", 3)
    var firstAppStart by bool(prefs, "firstAppStart", true)
    var isSoundOn by bool(prefs, "isSoundOn", true)
    var isVibrationOn by bool(prefs, "isVibrationOn", true)
    var pushNotificationEnabled by bool(prefs, "pushNotificationEnabled", true)
    var desiredPushToken: String? by stringOpt(prefs, "desiredPushToken")
    var registeredPushToken: String? by stringOpt(prefs, "registeredPushToken")
    var eulaAcceptedDate by long_(prefs, "eulaAcceptedDate", 0L)
    var currentScanId by int_(prefs, "currentScanId", 0)
    var itemIndex by int_(prefs, "itemIndex", 0)
    var notificationPermissionRequested by bool(prefs, "notificationPermissionRequested", false)
    var recording by int_(prefs, "recording", 0)
    var isPublicRecordingApp by bool(prefs, "isPublicRecordingApp", false)
    var isRecModuleSelectAll by bool(prefs, "isRecModuleSelectAll", false)
}
