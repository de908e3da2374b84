/*
 * Lazily creates one NetworkMetricsService_ per process from the application context and sets its
 * connectivityManager from the system connectivity service. Later calls return that instance
 * whatever context they pass, and the view-change notifier is suspended only while the instance is
 * built.
 */
package com.torroren.android.sdk.core.services;

import android.content.Context;
import android.net.ConnectivityManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkMetricsService_
        extends NetworkMetricsService
{

    private static NetworkMetricsService_ instance_;
    private Context context_;

    private NetworkMetricsService_(Context context) {
        context_ = context;
    }

    public static NetworkMetricsService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the long-lived singleton holds no reference
            // to the caller's context.
            instance_ = new NetworkMetricsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

}
