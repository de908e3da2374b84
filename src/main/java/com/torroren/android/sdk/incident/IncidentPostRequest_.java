/*
 * Singleton subclass of IncidentPostRequest, built on the first request from the application
 * context. init_ creates the SDKPreferences_ accessor before calling afterInject, so preferences
 * is ready when sendPost reads the session id. The view-change notifier is set to null during
 * construction and then restored, and later calls ignore their context.
 */
package com.torroren.android.sdk.incident;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentPostRequest_
    extends IncidentPostRequest
{

    private Context context_;
    private static IncidentPostRequest_ instance_;

    private IncidentPostRequest_(Context context) {
        context_ = context;
    }

    public static IncidentPostRequest_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new IncidentPostRequest_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferences = new SDKPreferences_(context_);
        afterInject();
    }

}
