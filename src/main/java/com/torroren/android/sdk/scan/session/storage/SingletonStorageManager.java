/*
 * Builds one process-wide storage manager by hand and gives it its core service, which supplies
 * the context used for storage lookups. The instance is made on the first getInstance call and
 * returned unchanged after that.
 */
package com.torroren.android.sdk.scan.session.storage;

import android.content.Context;

import com.torroren.android.sdk.scan.session.legacy.CoreLegacy_;

import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class SingletonStorageManager extends StorageManager {

    private static SingletonStorageManager instance;
    private Context context;

    private SingletonStorageManager(Context context) {
        this.context = context;
    }

    public static SingletonStorageManager getInstance(Context context) {
        if (instance == null) {
            // The view notifier is cleared while the core service is built and restored
            // afterwards. Later calls ignore their context argument.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SingletonStorageManager(context.getApplicationContext());
            instance.coreService = CoreLegacy_.getInstance_(instance.context);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }
}
