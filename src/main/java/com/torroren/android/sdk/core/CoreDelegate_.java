/*
 * Provides the single CoreDelegate for the process: getInstance_ builds it once on the application
 * context, and init_ fills in its preferences and the AVCoreWrapper_ singleton. Because init_
 * calls AVCoreWrapper_.getInstance_, the first request here also creates the wrapper if it does
 * not exist yet.
 */
package com.torroren.android.sdk.core;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CoreDelegate_
        extends CoreDelegate {

    private Context context;

    private static CoreDelegate_ instance;

    private CoreDelegate_(Context context) {
        this.context = context;
    }

    public static CoreDelegate_ getInstance_(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new CoreDelegate_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        preferences = new SDKPreferences_(context);
        avCoreWrapper = AVCoreWrapper_.getInstance_(context);
    }
}
