/*
 * Wraps LocalLoopServerCommunication in one lazily created instance bound to the application
 * context, and fills its appCrashPostRequest and avCoreWrapper fields with those types' own
 * instances. sendNetworkRequest is handed to BackgroundExecutor, so the caller returns at once.
 * done is posted to the UI thread, so the parent's network work and its completion run on
 * different threads.
 */
package com.torroren.android.sdk.core.network.offline;

import android.content.Context;

import com.torroren.android.sdk.core.AVCoreWrapper_;
import com.torroren.android.sdk.userfeedback.AppCrashPostRequest_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalLoopServerCommunication_
    extends LocalLoopServerCommunication
{

    private Context context_;
    private static LocalLoopServerCommunication_ instance_;

    private LocalLoopServerCommunication_(Context context) {
        context_ = context;
    }

    public static LocalLoopServerCommunication_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the instance is built and is put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocalLoopServerCommunication_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        appCrashPostRequest = AppCrashPostRequest_.getInstance_(context_);
        avCoreWrapper = AVCoreWrapper_.getInstance_(context_);
    }

    @Override
    protected void done(final long handler, final byte[] responseBody) {
        // A delay of 0 posts the task without waiting, so the parent's done runs later on the UI
        // thread instead of in the caller's frame.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocalLoopServerCommunication_.super.done(handler, responseBody);
            }

        }
        , 0);
    }

    @Override
    public void sendNetworkRequest(final long handler, final String url, final byte[] requestData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LocalLoopServerCommunication_.super.sendNetworkRequest(handler, url, requestData);
                } catch (Throwable e) {
                    // A throwable from the parent goes to the process-wide default handler instead
                    // of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
