/*
 * Lazily creates one ContactUsPostRequest bound to the application context, building its
 * preferences and calling afterInject before returning it. Later calls reuse it and ignore their
 * context. sendPost is not overridden, so it still runs on the caller's thread.
 */
package com.torroren.android.sdk.userfeedback;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactUsPostRequest_
        extends ContactUsPostRequest {

    private Context context_;

    private static ContactUsPostRequest_ instance_;

    private ContactUsPostRequest_(Context context) {
        context_ = context;
    }

    public static ContactUsPostRequest_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContactUsPostRequest_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferences = new SDKPreferences_(context_);
        afterInject();
    }

}
