/*
 * Feeds device position into the core wrapper as a singleton. start checks fine-location
 * permission and then picks a source. When Google Play services are unavailable, it registers
 * itself with the platform LocationManager for GPS and network updates. Otherwise it builds a
 * fused client, forwards the last known fix and subscribes locationCallback to high-accuracy
 * updates. Every path ends in onLocationChanged, which labels the fix by its provider name and
 * passes latitude and longitude as floats to avCoreWrapper.setLocation. stop mirrors start: it
 * unsubscribes the fused callback when a fused client exists, and otherwise removes this listener
 * from LocationManager.
 */
package com.torroren.android.sdk.core.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.Core;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * Location Manager.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocationService extends LocationCallback implements Executor, LocationListener {

    /**
     * Set by the generated LocationService_ from the system location service; it is used on the
     * path without Play services and by stop when no fused client exists.
     */
    @SystemService
    protected LocationManager locationManager;

    /**
     * Set by LocationService_.init_ when the singleton is created; every accepted fix ends up in
     * its setLocation.
     */
    @Bean
    protected AVCoreWrapper avCoreWrapper;

    /**
     * Stays null unless start took the Play services path, and stop uses that null check to choose
     * which source to unsubscribe. It is never cleared, so once set, every later stop takes the
     * fused branch.
     */
    private FusedLocationProviderClient fusedLocationClient;

    private LocationRequest locationRequest;

    /**
     * Kept as one field so the object passed to requestLocationUpdates is the same object stop
     * later removes.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationResultList = locationResult.getLocations();
            // An empty batch is ignored; otherwise only the last entry is used, e.g. with three
            // locations delivered only index 2 is forwarded.
            if (locationResultList.size() > 0) {
                Location currentLocation = locationResultList.get(locationResultList.size() - 1);
                if (null != currentLocation) {
                    onLocationChanged(currentLocation);
                    // Each forwarded fix is also written to telemetry in the Location's string
                    // form.
                    AVCoreWrapper.telemetryValue(Telemetry.A_LOCATION_SERVICE_UPDATE.toString(),
                            currentLocation.toString());
                }
            }
        }
    };

    /**
     * constructor.
     */
    public LocationService() {
    }

    /**
     * Start the Location Manager.
     */
    public void start(Context context) {
        LogAV.d("LocationService, start");
        // The permission check only runs on API 23 and later; without the fine-location grant
        // nothing is registered and the reason goes to telemetry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && CheckIfReal.getApplicationContext().checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            AVCoreWrapper.telemetryValue(Telemetry.A_LOCATION_SERVICES_BEGIN.toString(),
                    "Permission not granted");
            return;
        }

        // Any result other than SUCCESS, such as missing, disabled or outdated Play services,
        // falls back to the platform providers.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                != ConnectionResult.SUCCESS) {
            AVCoreWrapper.telemetryValue(Telemetry.A_LOCATION_SERVICES_BEGIN.toString(),
                    "Play Service failed");
            // Each provider is registered in its own try, so a provider the device lacks, which
            // throws IllegalArgumentException, does not stop the other from registering. Both ask
            // for updates every 100 ms with no minimum distance, delivered on the main looper to
            // onLocationChanged.
            try {
                // GPS provider
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        100, 0, this,
                        Looper.getMainLooper());
            } catch (IllegalArgumentException e) {
                LogAV.e(e.getMessage());
            }

            try {
                // Network provider
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        100, 0, this,
                        Looper.getMainLooper());
            } catch (IllegalArgumentException e) {
                LogAV.e(e.getMessage());
            }
        } else {
            // The cached last fix is requested first so a position can be set before continuous
            // updates begin.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            getLastKnownLocation();
            startLocationUpdates();
        }
    }

    /**
     * Stop the Location Manager.
     */
    public void stop() {
        if (null != fusedLocationClient) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        } else {
            locationManager.removeUpdates(this);
        }
    }


    /*
     * Requests the last known location from the fused provider
     * and passes it on as a location update.
     */
    @SuppressLint("MissingPermission")
    private void getLastKnownLocation() {
        // The Task can yield null when no fix is cached, and that case is skipped. Passing this as
        // the Executor means the listener runs through execute below.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    if (null != location) {
                        onLocationChanged(location);
                        AVCoreWrapper.telemetryValue(
                                Telemetry.A_LOCATION_SERVICES_BEGIN.toString(),
                                location.toString());
                    }
                });
    }

    @SuppressLint({"MissingPermission", "RestrictedApi"})
    private void startLocationUpdates() {
        // Asks for a fix every 500 ms, accepts them as often as every 1 ms, at high accuracy, with
        // results delivered on the main looper to locationCallback.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(500);
        locationRequest.setFastestInterval(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                Looper.getMainLooper());
    }


    @Override
    public void onLocationChanged(Location location) {
        if (null != location) {
            // Provider names are lowercased and matched by substring, with network checked first.
            // "network" maps to Network, "gps" to GPS, and any other name, such as "fused", maps
            // to Fused. Coordinates are narrowed from double to float, which keeps about seven
            // significant digits.
            if (location.getProvider().toLowerCase(Locale.ENGLISH).contains(
                    LocationManager.NETWORK_PROVIDER)) {
                LogAV.d("LocationService, location update via networkAppDelegate");
                avCoreWrapper.setLocation(
                        (float) location.getLatitude(),
                        (float) location.getLongitude(),
                        Core.LocationSource.Network);
            } else if (location.getProvider().toLowerCase(Locale.ENGLISH).contains(
                    LocationManager.GPS_PROVIDER)) {
                LogAV.d("LocationService, location update via GPS");
                avCoreWrapper.setLocation(
                        (float) location.getLatitude(),
                        (float) location.getLongitude(),
                        Core.LocationSource.GPS);
            } else {
                LogAV.d("LocationService, location update via fused");
                avCoreWrapper.setLocation(
                        (float) location.getLatitude(),
                        (float) location.getLongitude(),
                        Core.LocationSource.Fused);
            }
        }
    }

    /**
     * Called if the Provider states changes (Active and Not Active).
     */
    @Override
    public void onProviderEnabled(String provider) {
        // The provider name is appended with no separator, e.g. onProviderEnabledgps.
        AVCoreWrapper.telemetryValue(Telemetry.A_LOCATION_SERVICE_UPDATE.toString(),
                "onProviderEnabled" + provider);
    }

    /**
     * Called if the Provider states changes (Active and Not Active).
     */
    @Override
    public void onProviderDisabled(String provider) {
        AVCoreWrapper.telemetryValue(Telemetry.A_LOCATION_SERVICE_UPDATE.toString(),
                "onProviderDisabled" + provider);
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Runs the command at once on the calling thread, with no hand-off to another thread.
     */
    @Override
    public void execute(@NonNull Runnable command) {
        command.run();
    }

    /**
     * This is used in the simulator to supply the location data.
     * @param latitude  Latitude
     * @param longitude Longitude
     */
    public void setLocationForSimulator(float latitude, float longitude) {
        // Skips every provider and always tags the fix as GPS, so downstream code sees simulated
        // positions the same way as real GPS ones.
        avCoreWrapper.setLocation(latitude, longitude,
                Core.LocationSource.GPS);
    }


}
