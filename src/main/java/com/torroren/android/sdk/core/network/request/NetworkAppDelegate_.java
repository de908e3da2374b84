/*
 * Supplies one NetworkAppDelegate per process, bound to the application context, and fills its
 * injected fields with each collaborator's single instance. Because httpsTcpRequest is set to
 * HttpsTcpRequest_, every TCP request the delegate starts runs on a background thread.
 */
package com.torroren.android.sdk.core.network.request;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper_;
import com.torroren.android.sdk.core.CoreDelegate_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkAppDelegate_
    extends NetworkAppDelegate
{

    private Context context_;
    private static NetworkAppDelegate_ instance_;

    private NetworkAppDelegate_(Context context) {
        super();
        context_ = context;
    }

    public static NetworkAppDelegate_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NetworkAppDelegate_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // All injected fields are set here, inside getInstance_, before the instance is returned
        // to any caller.
        preferences = new SDKPreferences_(context_);
        avCoreWrapper = AVCoreWrapper_.getInstance_(context_);
        coreDelegate = CoreDelegate_.getInstance_(context_);
        httpsTcpRequest = HttpsTcpRequest_.getInstance_(context_);
        udpRequest = UdpRequest_.getInstance_(context_);
    }

    @Override
    public void httpsTcpRequestDelayed(final Context context, final RequestMetaData requestMetaData) {
        // Runs the parent 500 ms later, so the UDP attempt has had that long. The parent sends
        // over TCP only if the idempotency key is still pending in the map.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {


            @Override
            public void execute() {
                try {
                    NetworkAppDelegate_.super.httpsTcpRequestDelayed(context, requestMetaData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
