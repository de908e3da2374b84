/*
 * Holds one lazily created AppCrashPostRequest whose preferences come from the application
 * context. Each sendPost call runs on the AndroidAnnotations BackgroundExecutor instead of on the
 * caller's thread.
 */
package com.torroren.android.sdk.userfeedback;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppCrashPostRequest_
        extends AppCrashPostRequest {

    private Context context_;

    private static AppCrashPostRequest_ instance_;

    private AppCrashPostRequest_(Context context) {
        context_ = context;
    }

    /**
     * The first call creates and initialises the instance, and later calls return it and ignore
     * their context. The view notifier is set to null while init_ runs and is restored afterwards.
     */
    public static AppCrashPostRequest_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppCrashPostRequest_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferences = new SDKPreferences_(context_);
        afterInject();
    }

    @Override
    public void sendPost(final String message) {
        // Queued with an empty id, zero delay and an empty serial; anything thrown from the base
        // method goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AppCrashPostRequest_.super.sendPost(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
