/*
 * Supplies one HttpsTcpRequest per process, bound to the application context, and runs afterInject
 * once at creation so the base OkHttp client exists before any request. processRequest is handed
 * to BackgroundExecutor, so the blocking HTTPS work never runs on the caller's thread.
 */
package com.torroren.android.sdk.core.network.request;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HttpsTcpRequest_
    extends HttpsTcpRequest
{

    private Context context_;
    private static HttpsTcpRequest_ instance_;

    private HttpsTcpRequest_(Context context) {
        context_ = context;
    }

    public static HttpsTcpRequest_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HttpsTcpRequest_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        afterInject();
    }

    @Override
    public void processRequest(final Context context, final NetworkAppDelegate.RequestMetaData requestMetaData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    HttpsTcpRequest_.super.processRequest(context, requestMetaData);
                } catch (Throwable e) {
                    // A throwable that escapes the parent goes to the default uncaught handler
                    // rather than being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
