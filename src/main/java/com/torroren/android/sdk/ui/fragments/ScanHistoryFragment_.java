/*
 * Subclass that supplies the view binding ScanHistoryFragment relies on: it binds the seven view
 * fields from the inflated layout and then calls init. onCreate registers the fragment with its
 * own OnViewChangedNotifier. onViewCreated fires that notifier, leading to onViewChanged, so
 * lookups happen only once the view exists. contentView_ is the root that lookups search, and it
 * is cleared with the view fields in onDestroyView. FragmentBuilder_ builds instances carrying the
 * builder's arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanHistoryFragment_ extends ScanHistoryFragment
    implements HasViews, OnViewChangedListener
{

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap makes the registration in init_ land on this fragment's notifier; the previous
    // notifier is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);;
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    // Yields null whenever no view is held, that is before onCreateView or after onDestroyView.
    return (T)((contentView_ == null)?null:contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Used only when the superclass supplies no view.
      contentView_ = inflater.inflate(R.layout.fragment_push_notification, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these fields stops the fragment from keeping the destroyed view tree alive between
    // onDestroyView and a later onCreateView.
    contentView_ = null;
    tvTopBarTitle = null;
    tvNoPN1 = null;
    tvNoPN2 = null;
    rlTopBar = null;
    rvNotifications = null;
    ivNoPushNotifcationReceived = null;
    rlNoPushNotification = null;
  }

  private void init_(Bundle savedInstanceState) {
    // There are no injected beans here, so registering the listener is the only setup done before
    // super.onCreate.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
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
    tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
    tvNoPN1 = ((TextView) hasViews.internalFindViewById(R.id.tvNoPN1));
    tvNoPN2 = ((TextView) hasViews.internalFindViewById(R.id.tvNoPN2));
    rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
    rvNotifications = ((RecyclerView) hasViews.internalFindViewById(R.id.rvNotifications));
    ivNoPushNotifcationReceived = ((ImageView) hasViews.internalFindViewById(R.id.ivNoPushNotifcationReceived));
    rlNoPushNotification = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlNoPushNotification));
    // init dereferences these fields without null checks, so fragment_push_notification must
    // contain every id looked up above.
    init();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, ScanHistoryFragment>
  {


    @Override
    public ScanHistoryFragment build() {
      ScanHistoryFragment_ fragment_ = new ScanHistoryFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
