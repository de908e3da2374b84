/*
 * Generated singleton holder that creates one LocationService_ on the first request, bound to the
 * application context, and fills the fields the parent class expects to be injected.
 */
package com.torroren.android.sdk.core.services;

import android.content.Context;
import android.location.LocationManager;

import com.torroren.android.sdk.core.AVCoreWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationService_
        extends LocationService
{

    private static LocationService_ instance_;
    private Context context_;

    private LocationService_(Context context) {
        context_ = context;
    }

    /**
     * The instance is created lazily on the first call; later calls ignore their context argument
     * and return the same object. The view-change notifier is cleared during construction and
     * restored afterwards.
     */
    public static LocationService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Sets the system location manager and the shared AVCoreWrapper_ singleton that start and
        // onLocationChanged rely on.
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        avCoreWrapper = AVCoreWrapper_.getInstance_(context_);
    }

}
