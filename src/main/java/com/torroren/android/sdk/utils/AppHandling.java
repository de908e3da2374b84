package com.torroren.android.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.torroren.android.sdk.branding.CheckIfReal;

/**
 * Starts the app over from its start activity, in a fresh task, so a new customisation shows.
 */
public final class AppHandling {

    private AppHandling() {
    }

    public static void triggerRebirth(Context context) {
        Intent intent = new Intent(context, CheckIfReal.getCheckIfReal().getStartTemplateActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
