/*
 * Builds one process-wide connectivity monitor by hand and wires in its location and
 * network-metrics services. Its start and stop calls hand the inherited logic to a background
 * executor task, so callers return at once. Failures inside a task are passed to the thread's
 * default uncaught-exception handler.
 */
package com.torroren.android.sdk.scan.session.connectivity;

import android.content.Context;

import com.torroren.android.sdk.commons.service.LocationServiceLegacy_;
import com.torroren.android.sdk.commons.service.NetworkMetricsService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class BackgroundConnectivityMonitor extends ConnectivityMonitor {

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static BackgroundConnectivityMonitor instance;
    private Context context;

    private BackgroundConnectivityMonitor(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds and wires the instance; later calls return it and ignore their
     * context argument.
     */
    public static BackgroundConnectivityMonitor getInstance(Context context) {
        if (instance == null) {
            // Clears the active view notifier while the services are built, and puts the previous
            // one back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context, so the long-lived singleton holds no short-lived
            // context such as an activity.
            instance = new BackgroundConnectivityMonitor(context.getApplicationContext());
            instance.locationService = LocationServiceLegacy_.getInstance_(instance.context);
            instance.networkMetrics = NetworkMetricsService_.getInstance_(instance.context);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    @Override
    public void startMonitoring(final Context context) {
        // Queues the superclass logic as a task with no id, no delay and no serial group, so it
        // runs right away off the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BackgroundConnectivityMonitor.super.startMonitoring(context);
                } catch (Throwable e) {
                    // A throwable from the task would otherwise stay inside the executor, so it is
                    // passed to the default handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void stopMonitoring(final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BackgroundConnectivityMonitor.super.stopMonitoring(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
