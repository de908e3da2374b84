/*
 * Supplies the shared LocationSimulatorDialog. The first getInstance_ call creates it on the
 * application context and injects the LocationService instance. createDialog is posted to the UI
 * thread, so the dialog is built there whichever thread calls it.
 */
package com.torroren.android.sdk.utils.ui.dialogs;

import android.app.Activity;
import android.content.Context;

import com.torroren.android.sdk.core.services.LocationService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationSimulatorDialog_
        extends LocationSimulatorDialog {

    private Context context_;

    private static LocationSimulatorDialog_ instance_;

    private LocationSimulatorDialog_(Context context) {
        context_ = context;
    }

    public static LocationSimulatorDialog_ getInstance_(Context context) {
            if (instance_ == null) {
                OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
                instance_ = new LocationSimulatorDialog_(context.getApplicationContext());
                instance_.init_();
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
            }
        return instance_;
    }

    private void init_() {
        // Injection happens here, so locationService is set before any createDialog call on an
        // instance obtained from getInstance_.
        locationService = LocationService_.getInstance_(context_);
    }

    @Override
    public void createDialog(final Activity activity, final SelectedCallback selectedCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Runs the base method with the same activity and callback once the task executes
                // on the UI thread.
                LocationSimulatorDialog_.super.createDialog(activity, selectedCallback);
            }
        }, 0L);
    }

}
