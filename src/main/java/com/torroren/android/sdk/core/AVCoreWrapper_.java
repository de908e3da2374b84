/*
 * Holds one process-wide AVCoreWrapper built on the application context, fills in its preferences
 * and service manager, and makes sure several calls into the base class run on the Android main
 * thread. getInstance_ creates the object lazily and calls init_ before returning it, so
 * preferences and serviceManager are set before any caller sees the instance. startCore,
 * setLocation and finalize call the base method at once when already on the main thread and
 * otherwise post it through UiThreadExecutor. The two network callbacks always post, so their base
 * handling runs later even when they are called from the main thread.
 */
package com.torroren.android.sdk.core;

import android.content.Context;
import android.os.Looper;

import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.services.ServiceManager_;
import com.torroren.core.Core;
import com.torroren.core.NetworkDelegate;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AVCoreWrapper_
        extends AVCoreWrapper {

    private Context context;
    /**
     * Shared by every call to getInstance_ and never cleared, so once it is set, the context
     * passed by later callers is ignored.
     */
    private static AVCoreWrapper_ instance;

    private AVCoreWrapper_(Context context) {
        this.context = context;
    }

    public static AVCoreWrapper_ getInstance_(Context context) {
        if (instance == null) {
            // The current view-change notifier is swapped for null while the instance is built and
            // put back afterwards, leaving the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so an Activity passed in
            // is not held by this long-lived instance.
            instance = new AVCoreWrapper_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        preferences = new SDKPreferences_(context);
        serviceManager = ServiceManager_.getInstance_(context);
    }

    @Override
    protected void startCore() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startCore();
        } else {
            // Posted with an empty id and zero delay; the call returns before the base method has
            // run, so callers cannot rely on its effects right after returning.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AVCoreWrapper_.super.startCore();
                }
            }, 0);
        }
    }

    @Override
    public void setLocation(final float latitude, final float longitude, final Core.LocationSource coreLocationSource) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLocation(latitude, longitude, coreLocationSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AVCoreWrapper_.super.setLocation(latitude, longitude, coreLocationSource);
                }
            }, 0);
        }
    }

    @Override
    public void finalize() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finalize();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AVCoreWrapper_.super.finalize();
                }
            }, 0);
        }
    }

    @Override
    public void networkRequestDone(final long networkRequestInfo, final byte[] response) {
        // Posted even when already on the main thread, so the base handling of a response always
        // runs after the current main-thread task finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AVCoreWrapper_.super.networkRequestDone(networkRequestInfo, response);
            }
        }, 0);
    }

    @Override
    public void networkRequestFailed(final long networkRequestInfo, final NetworkDelegate.NetworkErrorCode error, final int httpErrorCode) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AVCoreWrapper_.super.networkRequestFailed(networkRequestInfo, error, httpErrorCode);
            }
        }, 0);
    }
}
