/*
 * Lazily creates one shared handler bound to the application context and fills its preferences
 * before returning it. Later calls return the same instance and ignore the context they pass. The
 * view-change notifier is cleared during construction and restored afterwards.
 */
package com.torroren.android.sdk.utils.device;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MusicVibrationHandler_
	extends MusicVibrationHandler
{

	private Context context_;
	private static MusicVibrationHandler_ instance_;

	private MusicVibrationHandler_(Context context) {
		context_ = context;
	}

	public static MusicVibrationHandler_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// The application context is stored, so an Activity passed by a caller is not held by
			// the singleton.
			instance_ = new MusicVibrationHandler_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		// Must run before any handler method is called, since each one reads these preferences.
		preferences = new SDKPreferences_(context_);
	}

}
