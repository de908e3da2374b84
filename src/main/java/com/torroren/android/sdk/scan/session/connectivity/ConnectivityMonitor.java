/*
 * Starts and stops location tracking for a scan session and records connectivity as a telemetry
 * value when monitoring begins. A static flag makes repeated start calls do nothing until stop is
 * called. Online checks are answered by the network-metrics service.
 */
package com.torroren.android.sdk.scan.session.connectivity;

import android.content.Context;

import com.torroren.android.sdk.commons.service.LocationServiceLegacy;
import com.torroren.android.sdk.commons.service.NetworkMetricsService;
import com.torroren.android.sdk.scan.session.legacy.CoreLegacy;
import com.torroren.android.sdk.scan.session.telemetry.TelemetryEvent;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
@Deprecated
public class ConnectivityMonitor {

    /**
     * Static, so every instance, subclasses included, shares one started state.
     */
    private static boolean started = false;

    @Bean
    LocationServiceLegacy locationService;

    @Bean
    NetworkMetricsService networkMetrics;

    public boolean isOnline() {
        return networkMetrics.isOnline();
    }

    /**
     * Once the flag is set, later calls skip both the location start and the telemetry report
     * until stopMonitoring clears it.
     */
    @Background
    public void startMonitoring(final Context context) {
        if (!started) {
            started = true;
            locationService.start(context);
            CoreLegacy.telemetryValue(
                    TelemetryEvent.A_NETWORK_INFO.toString(),
                    networkMetrics.getConnectivityStatus()
            );
        }
    }

    @Background
    public void stopMonitoring(final Context context) {
        // Stops location tracking even if monitoring was never started, then clears the flag so
        // the next start runs in full.
        locationService.stop();
        started = false;
    }
}
