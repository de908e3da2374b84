/*
 * Supplies the singleton: the first getInstance_ call builds one instance bound to the application
 * context, injects the preferences and storage service, and later calls return that same instance.
 * startTimer is overridden so the countdown is always created on the main looper thread.
 */
package com.torroren.android.sdk.ui.views.recmodule;

import android.content.Context;
import android.os.Looper;

import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.services.StorageService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordingModuleHandler_ extends RecordingModuleHandler {
    private Context context;
    private static RecordingModuleHandler_ instance;

    private RecordingModuleHandler_(Context context) {
        this.context = context;
    }

    public static RecordingModuleHandler_ getInstance_(Context context) {
        if (instance == null) {
            // The active view-change notifier is cleared during construction and restored
            // afterwards, so init does not register with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context keeps the long-lived singleton from referencing an
            // Activity.
            instance = new RecordingModuleHandler_(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init() {
        preferences = new SDKPreferences_(context);
        storageService = StorageService_.getInstance_(context);
    }

    @Override
    public void startTimer(final String slid) {
        // Main-thread callers run directly; any other thread posts the call to the main thread
        // with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startTimer(slid);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RecordingModuleHandler_.super.startTimer(slid);
                }
            }, 0L);
        }
    }
}
