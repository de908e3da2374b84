/*
 * A subclass that wires up the annotations on PushNotificationFragment. It injects the dialog
 * factory and the request singleton, inflates the layout, binds the view fields and then calls
 * init. It also routes the refresh menu item and sends the annotated methods to the main thread or
 * to a background executor. The order is: onCreate registers this fragment as a listener,
 * onCreateView inflates, onViewCreated notifies, and onViewChanged binds and runs init.
 * onDestroyView then clears the view fields, so code that runs later sees nulls.
 */
package com.torroren.android.sdk.pushnotification;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.utils.ui.DialogFactory_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PushNotificationFragment_ extends PushNotificationFragment
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is swapped in so that the registration in init_ lands in it; the
    // previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Both beans are obtained with the activity as context.
    dialogFactory = DialogFactory_.getInstance_(getActivity());
    pushNotificationGetRequest = PushNotificationGetRequest_.getInstance_(getActivity());
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView and after onDestroyView, so lookups made then return null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent's view is used if it supplies one; otherwise the layout is inflated without
    // attaching, since the fragment manager adds it to the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_push_notification, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing rvNotifications here is what the null check in initializeRecyclerView relies on
    // when a fetch ends after the view is gone.
    contentView_ = null;
    tvTopBarTitle = null;
    tvNoPN1 = null;
    tvNoPN2 = null;
    rlTopBar = null;
    rvNotifications = null;
    ivNoPushNotifcationReceived = null;
    rlNoPushNotification = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged, which binds the fields and runs init.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the refresh item is handled here; any other item goes to the superclass.
    if (item.getItemId()==R.id.menu_refresh) {
      return onSendClicked();
    }
    return super.onOptionsItemSelected(item);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Every field is bound before init is called, because init uses them.
    tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
    tvNoPN1 = ((TextView) hasViews.internalFindViewById(R.id.tvNoPN1));
    tvNoPN2 = ((TextView) hasViews.internalFindViewById(R.id.tvNoPN2));
    rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
    rvNotifications = ((RecyclerView) hasViews.internalFindViewById(R.id.rvNotifications));
    ivNoPushNotifcationReceived = ((ImageView) hasViews.internalFindViewById(R.id.ivNoPushNotifcationReceived));
    rlNoPushNotification = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlNoPushNotification));
    init();
  }

  @Override
  public void initializeRecyclerView() {
    // On the main thread the body runs at once; otherwise it is posted to the main thread with no
    // delay. The three methods below follow the same pattern.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.initializeRecyclerView();
      return ;
    }
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PushNotificationFragment_.super.initializeRecyclerView();
      }
    }, 0L);
  }

  @Override
  public void showError() {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.showError();
      return ;
    }
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PushNotificationFragment_.super.showError();
      }
    }, 0L);
  }

  @Override
  public void createProgressDialog() {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.createProgressDialog();
      return ;
    }
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PushNotificationFragment_.super.createProgressDialog();
      }
    }, 0L);
  }

  @Override
  public void cancelProgressDialog() {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.cancelProgressDialog();
      return ;
    }
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PushNotificationFragment_.super.cancelProgressDialog();
      }
    }, 0L);
  }

  @Override
  protected void loadPnData() {
    // The sync runs on the background executor. Any throwable is passed to the default
    // uncaught-exception handler instead of being lost inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PushNotificationFragment_.super.loadPnData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * build creates the subclass, so the wiring above applies, and hands it the collected arguments.
   */
  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PushNotificationFragment> {

    @Override
    public PushNotificationFragment build() {
      PushNotificationFragment_ fragment_ = new PushNotificationFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
