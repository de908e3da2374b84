/*
 * Pins and removes launcher shortcuts whose id and label are both the given name, and whose intent
 * opens CheckIfReal's start activity with ACTION_MAIN. Removal must be given the same name that
 * was used when adding, since both removal paths match on it.
 */
package com.torroren.android.sdk.utils.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.torroren.android.sdk.branding.CheckIfReal;

import java.util.Collections;

/**
 * Launcher shortcuts for a remote app customisation: its name and logo, opening the start
 * activity. The shortcut's id is its name.
 */
public final class ShortcutCreator {

    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private ShortcutCreator() {
    }

    public static void addShortcut(Context context, String name, Bitmap icon) {
        ShortcutInfoCompat.Builder shortcut = new ShortcutInfoCompat.Builder(context, name)
            .setShortLabel(name)
            .setIntent(launchIntent(context));
        if (icon != null) {
            shortcut.setIcon(IconCompat.createWithBitmap(icon));
        }
        // The pin goes through ShortcutManagerCompat, and no callback IntentSender is passed, so
        // the caller is not told whether the user accepted the pin.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut.build(), null);
    }

    public static void removeShortcut(Context context, String name) {
        // From API 26 the shortcut is only disabled by its id. Older launchers get the uninstall
        // broadcast instead, which matches on label and intent, so launchIntent must build the
        // same intent here as it did when adding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(ShortcutManager.class).disableShortcuts(Collections.singletonList(name));
        } else {
            Intent remove = new Intent(ACTION_UNINSTALL_SHORTCUT);
            remove.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            remove.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context));
            context.sendBroadcast(remove);
        }
    }

    private static Intent launchIntent(Context context) {
        Intent intent = new Intent(context, CheckIfReal.getCheckIfReal().getStartTemplateActivity());
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }
}
