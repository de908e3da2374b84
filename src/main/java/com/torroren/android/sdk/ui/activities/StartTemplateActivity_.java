/*
 * Sets the preferences field in onCreate, then sets the activity_start layout. Its own notifier is
 * current only around init_ and super.onCreate, and the previous notifier is restored afterwards.
 * Each setContentView overload sends a view-change notice.
 */
package com.torroren.android.sdk.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartTemplateActivity_ extends StartTemplateActivity
    implements HasViews {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so preferences is already set when onResume routes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set before onResume runs, so start_content already exists when onResume adds
    // the splash.
    setContentView(R.layout.activity_start);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Looks up ids in the activity's content view and gives null for an id that is not there.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    preferences = new SDKPreferences_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
    super.setContentView(view, layoutParams);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }
}
