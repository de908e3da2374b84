/*
 * Provides one process-wide LogWriterAV: the first getInstance_ call builds it on the application
 * context and sets its preferences, and later calls return that same object.
 */
package com.torroren.android.sdk.utils.log;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LogWriterAV_
    extends LogWriterAV {

  private Context context;

  private static LogWriterAV_ instance_;

  private LogWriterAV_(Context context) {
    this.context = context;
  }

  public static LogWriterAV_ getInstance_(Context context) {
    if (instance_ == null) {
      // The notifier is set to null during construction and the previous one is restored
      // afterwards, so building the bean does not report view changes to whatever notifier was
      // active.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is used so the long-lived instance does not keep the caller's
      // context.
      instance_ = new LogWriterAV_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    preferences = new SDKPreferences_(context);
  }

}
