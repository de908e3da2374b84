/*
 * Lazily creates one shared request instance from the application context, sets its preferences
 * and then calls afterInject. Later calls return the same instance whatever context they pass.
 */
package com.torroren.android.sdk.pushnotification;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PushNotificationGetRequest_
    extends PushNotificationGetRequest {

  private static PushNotificationGetRequest_ instance_;
  private Context context_;

  private PushNotificationGetRequest_(Context context) {
    context_ = context;
  }

  public static PushNotificationGetRequest_ getInstance_(Context context) {
    if (instance_ == null) {
      // The notifier is set to null during creation so the new instance does not register with a
      // fragment's notifier.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is stored so that the shared instance does not keep an activity
      // alive.
      instance_ = new PushNotificationGetRequest_(context.getApplicationContext());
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
