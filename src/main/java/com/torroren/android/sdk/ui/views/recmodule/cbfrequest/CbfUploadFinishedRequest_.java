/*
 * Supplies the singleton: the first getInstance_ call builds one instance bound to the application
 * context and injects its preferences, and later calls return that same instance. The view-change
 * notifier is cleared while it is built and restored afterwards.
 */
package com.torroren.android.sdk.ui.views.recmodule.cbfrequest;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CbfUploadFinishedRequest_ extends CbfUploadFinishedRequest {
    private Context context;
    private static CbfUploadFinishedRequest_ instance;

    private CbfUploadFinishedRequest_(Context context) {
        this.context = context;
    }

    public static CbfUploadFinishedRequest_ getInstance_(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new CbfUploadFinishedRequest_(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init() {
        preferences = new SDKPreferences_(context);
    }
}
