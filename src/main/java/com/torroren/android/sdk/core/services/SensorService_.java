/*
 * Lazily creates the single SensorService_ from the application context and gives it the shared
 * StorageService_ instance that the temperature-path search depends on. Later calls return the
 * same object, and the view-change notifier is cleared only during construction.
 */
package com.torroren.android.sdk.core.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SensorService_
        extends SensorService
{

    private static SensorService_ instance_;
    private Context context_;

    private SensorService_(Context context) {
        context_ = context;
    }

    public static SensorService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SensorService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        storageService = StorageService_.getInstance_(context_);
    }

}
