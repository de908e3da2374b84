package com.torroren.android.sdk.core.services;

import android.content.Context;

import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The Service Manager.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ServiceManager {

    Context context;

    @Bean
    LocationService locationManager;

    @Bean
    NetworkMetricsService networkMetricsUtil;

    @Bean
    SensorService sensorService;

    /**
     * This flag is static, so repeat start calls are ignored until stopServices resets it. That
     * includes a start that returned early for lack of permission.
     */
    private static boolean servicesAlreadyRunning = false;
    /**
     * empty constructor.
     */
    public ServiceManager() {
    }

    /**
     * Start the Services.
     * @param ctx the context which provides the Location services
     */
    @Background
    public void startServices(Context ctx) {
        // The context is replaced on every call, even when the services are already running.
        context = ctx;
        if (!servicesAlreadyRunning) {
            // The flag is set before starting, so another call arriving during start does not
            // begin a second round.
            servicesAlreadyRunning = true;
            locationManager.start(ctx);
            AVCoreWrapper.telemetryValue(Telemetry.A_NETWORK_INFO.toString(),
                    networkMetricsUtil.getConnectivityStatus());
            sensorService.writeCpuInfoToTelemetry();
        }
    }

    /**
     * Stop the service.
     * @param ctx the context
     */
    @Background
    public void stopServices(Context ctx) {
        // Stop always clears the flag, which lets a later start retry.
        locationManager.stop();
        servicesAlreadyRunning = false;
    }

    /**
     * true if the User has a network access.
     * @return network availability
     */
    public boolean isOnline() {
        return networkMetricsUtil.isOnline();
    }

}
