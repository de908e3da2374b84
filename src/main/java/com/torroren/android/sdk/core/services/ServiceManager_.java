/*
 * Generated singleton that wires the manager to the shared location, network metrics and sensor
 * singletons, all built from one application context. It also turns startServices and stopServices
 * into asynchronous calls. Each call queues the parent method on BackgroundExecutor and returns at
 * once, so callers cannot assume the services have started or stopped when the call returns.
 */
package com.torroren.android.sdk.core.services;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceManager_
        extends ServiceManager
{

    private static ServiceManager_ instance_;
    private Context context_;

    private ServiceManager_(Context context) {
        context_ = context;
    }

    public static ServiceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ServiceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Each getInstance_ returns a process-wide singleton, so these are the same objects that other
     * callers of those factories receive.
     */
    private void init_() {
        locationManager = LocationService_.getInstance_(context_);
        networkMetricsUtil = NetworkMetricsService_.getInstance_(context_);
        sensorService = SensorService_.getInstance_(context_);
    }

    @Override
    public void startServices(final Context ctx) {
        // Queued with zero delay, so the parent body runs on a background thread rather than the
        // caller's. Location callbacks still arrive on the main looper, because LocationService
        // names it explicitly. Any Throwable is passed to the default uncaught handler, so
        // failures are reported rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceManager_.super.startServices(ctx);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void stopServices(final Context ctx) {
        // Uses the same dispatch as startServices; the parent stop unsubscribes location updates
        // and clears the running flag on the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceManager_.super.stopServices(ctx);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
