/*
 * Singleton subclass of CameraDelegate: getInstance_ creates the one instance on the application
 * context at the first call, and setFlash is moved onto a background thread.
 */
package com.torroren.android.sdk.scan.camera;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraDelegate_
    extends CameraDelegate
{

    private Context context_;
    private static CameraDelegate_ instance_;

    private CameraDelegate_(Context context) {
        context_ = context;
    }

    public static CameraDelegate_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CameraDelegate_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

    @Override
    public void setFlash(final boolean on) {
        // Queued with no delay, so the call returns at once and the flash changes later on the
        // executor's thread; any Throwable goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CameraDelegate_.super.setFlash(on);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
