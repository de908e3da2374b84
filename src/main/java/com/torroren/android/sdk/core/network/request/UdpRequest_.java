/*
 * Generated singleton subclass that builds its one instance on the application context and
 * reroutes processRequest onto a background executor.
 */
package com.torroren.android.sdk.core.network.request;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UdpRequest_ extends UdpRequest {

    private Context context_;
    private static UdpRequest_ instance_;

    private UdpRequest_(Context context) {
        context_ = context;
    }

    /**
     * The first call creates the instance from the application context; later calls return it
     * whatever context they pass. Swapping the view notifier out during construction leaves the
     * current one unaffected.
     */
    public static UdpRequest_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UdpRequest_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_(){
    }

    @Override
    public void processRequest(final Context context, final NetworkAppDelegate.RequestMetaData requestMetaData) {
        // Runs the parent's blocking resend loop as an executor task with an empty id, no delay
        // and an empty serial; any throwable is handed to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UdpRequest_.super.processRequest(context, requestMetaData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
