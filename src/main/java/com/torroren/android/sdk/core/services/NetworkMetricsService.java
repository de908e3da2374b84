/*
 * Reads the active network from ConnectivityManager, both to answer whether the device is online
 * and to describe that network as a small JSON string. Each call queries afresh, so nothing is
 * cached between calls.
 */
package com.torroren.android.sdk.core.services;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * Online state and connectivity of the device, for the scan and its telemetry.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetworkMetricsService {

    @SystemService
    protected ConnectivityManager connectivityManager;

    /**
     * No active network counts as offline, and so does a network that exists but is not yet
     * connected.
     */
    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The active network as JSON, for example {"online":true,"type":"WIFI","subtype":"","metered":false}.
     */
    public String getConnectivityStatus() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "{\"online\":false}";
        }
        // Type and subtype are the platform's names for the network; for example, a mobile network
        // gives type MOBILE with a subtype such as LTE, while Wi-Fi usually has an empty subtype.
        return "{\"online\":" + networkInfo.isConnected()
            + ",\"type\":\"" + networkInfo.getTypeName()
            + "\",\"subtype\":\"" + networkInfo.getSubtypeName()
            + "\",\"metered\":" + connectivityManager.isActiveNetworkMetered() + "}";
    }
}
