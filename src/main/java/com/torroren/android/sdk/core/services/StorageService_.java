/*
 * Singleton subclass of StorageService that creates its one instance on the first request, from
 * the application context, and wires its AVCoreWrapper from AVCoreWrapper_'s own singleton. During
 * construction the view-change notifier is set to null and then restored; later calls return the
 * stored instance and ignore the context passed.
 */
package com.torroren.android.sdk.core.services;

import android.content.Context;

import com.torroren.android.sdk.core.AVCoreWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StorageService_
    extends StorageService
{

    private Context context_;
    private static StorageService_ instance_;

    private StorageService_(Context context) {
        context_ = context;
    }

    public static StorageService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new StorageService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        avCoreWrapper = AVCoreWrapper_.getInstance_(context_);
    }

}
