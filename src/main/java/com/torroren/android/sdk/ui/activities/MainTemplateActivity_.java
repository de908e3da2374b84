/*
 * Fills the injected fields of MainTemplateActivity. In onCreate it sets preferences and
 * backgroundFaktory and registers for view-change notices. Once a layout is set it binds the
 * drawer, the list, the left panel and the toolbar, then calls init(). Its own notifier is current
 * only around init_ and super.onCreate, so the registration goes to it, and the previous notifier
 * is then restored. Each setContentView overload sends a notice, so init() runs again whenever the
 * content view is replaced.
 */
package com.torroren.android.sdk.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainTemplateActivity_ extends MainTemplateActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes this instance's notifier current and returns the old one, which is
    // restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // The beans are set before super.onCreate, so the base class can use them from the start.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout sends the notice that binds the views and runs init() before onCreate
    // returns.
    setContentView(R.layout.activity_main);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Gives null for an id that is not in the current layout.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    preferences = new SDKPreferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    backgroundFaktory = BackgroundFaktory_.getInstance_(this);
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
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.av_main, menu);
    // The menu is inflated before the super call, so the super call already sees its items.
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Every notice rebinds all four fields before init() runs, so init() always sees views from
    // the current layout.
    dlMainMenu = (DrawerLayout) hasViews.internalFindViewById(R.id.dlMainMenu);
    lvDrawerMainMenu = (ListView) hasViews.internalFindViewById(R.id.lvDrawerMainMenu);
    rlLeftDrawerMain = (RelativeLayout) hasViews.internalFindViewById(R.id.rlLeftDrawerMain);
    toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
    init();
  }
}
