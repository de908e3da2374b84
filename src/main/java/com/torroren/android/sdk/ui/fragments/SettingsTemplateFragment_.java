/*
 * Subclass that performs the injection and view binding SettingsTemplateFragment declares. It
 * creates the SDKPreferences_ and BackgroundFaktory_ instances, binds the nine view fields and
 * then calls init. onCreate registers the fragment with its own OnViewChangedNotifier.
 * onViewCreated fires that notifier, which runs onViewChanged, so all lookups happen once the view
 * exists and init sees bound fields. contentView_ is the root that lookups search, and it is
 * cleared together with the view fields in onDestroyView. FragmentBuilder_ returns instances
 * carrying the builder's arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsTemplateFragment_ extends SettingsTemplateFragment
    implements HasViews, OnViewChangedListener
{

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this fragment's notifier makes the register call in init_ attach to it; the
    // previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so preferences and backgroundFaktory are set before any base
    // lifecycle code.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    // Null when no view is held, that is before onCreateView or after onDestroyView.
    return (T)((contentView_ == null)?null:contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Fallback used only if the superclass returns no view.
      contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the root and each bound field lets the destroyed view tree be released while the
    // fragment itself lives on.
    contentView_ = null;
    this.tvTopBarTitle = null;
    this.rlTopBar = null;
    this.switchSound = null;
    this.switchVibration = null;
    this.switchPushNotifications = null;
    this.rlAdditionalConfig = null;
    this.rlPushNotifications = null;
    this.tvScanOptionMain = null;
    this.tvAdditionalOptionMain = null;
  }

  private void init_(Bundle savedInstanceState) {
    this.preferences = new SDKPreferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    this.tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
    this.rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
    this.switchSound = ((Switch) hasViews.internalFindViewById(R.id.switchSound));
    this.switchVibration = ((Switch) hasViews.internalFindViewById(R.id.switchVibration));
    this.switchPushNotifications = ((Switch) hasViews.internalFindViewById(R.id.switchPushNotifications));
    this.rlAdditionalConfig = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlAdditionalConfig));
    this.rlPushNotifications = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlPushNotifications));
    this.tvScanOptionMain = ((TextView) hasViews.internalFindViewById(R.id.tvScanOptionMain));
    this.tvAdditionalOptionMain = ((TextView) hasViews.internalFindViewById(R.id.tvAdditionalOptionMain));
    // init and setUpListeners use these fields without null checks, so fragment_settings must
    // contain every id looked up above, or a NullPointerException follows.
    init();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SettingsTemplateFragment> {


    @Override
    public SettingsTemplateFragment build() {
      SettingsTemplateFragment_ fragment_ = new SettingsTemplateFragment_();
      // The builder's collected arguments become the fragment's arguments.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
