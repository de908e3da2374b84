/*
 * Registers itself as a view-change listener during onCreate. After any setContentView overload it
 * receives onViewChanged and calls init(). The notifier swap around init_ and super.onCreate sends
 * the registration to this instance's notifier, and the previous notifier is restored afterwards.
 */
package com.torroren.android.sdk.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torroren.android.sdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialStartTemplateActivity_ extends TutorialStartTemplateActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Registers before super.onCreate, so the listener is in place before the layout is set.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Fires onViewChanged, which runs init() and so adds the tutorial.
    setContentView(R.layout.activity_tutorial_start);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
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

  @Override
  public void onViewChanged(HasViews hasViews) {
    // There are no views to bind, so the notice only runs init(). When setContentView is called
    // again, init() runs again, and its null check keeps it from adding a second tutorial.
    init();
  }
}
