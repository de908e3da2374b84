/*
 * Subclass of ResultFragment that fills in its injected fields and views and connects them to the
 * lifecycle. onCreate makes this fragment's notifier current while init_ sets up preferences and
 * beans and registers for view changes, then restores the previous notifier. onCreateView keeps
 * the inflated root. onViewCreated fires the notifier, and onViewChanged then looks up each view
 * by id, attaches the report and rescan click handlers and calls init. onDestroyView drops all
 * view references. builder creates instances with their arguments set.
 */
package com.torroren.android.sdk.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.CoreDelegate_;
import com.torroren.android.sdk.userfeedback.AppCrashPostRequest_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResultFragment_ extends ResultFragment
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The listener registration in init_ goes to whichever notifier is current, so this swap ties
    // it to this fragment's notifier and not to another one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, so any view looked up then stays
    // null.
    return contentView_ == null? null : (T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these references keeps the fragment from holding a destroyed view hierarchy while
    // it lives on, for example on the back stack.
    contentView_ = null;
    rlResultBackground = null;
    rlResultCircle = null;
    tvResultTitle = null;
    ivResult = null;
    primaryTxt = null;
    secondaryTxt = null;
    primaryBtn = null;
    reportBtn = null;
    rescanBtn = null;
  }

  private void init_(Bundle savedInstanceState) {
    preferences = new SDKPreferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
    coreDelegate = CoreDelegate_.getInstance_(getActivity());
    appCrashPostRequest = AppCrashPostRequest_.getInstance_(getActivity());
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
    rlResultBackground = hasViews.internalFindViewById(R.id.rlResultBackground);
    rlResultCircle = hasViews.internalFindViewById(R.id.rlResultCircle);
    tvResultTitle = hasViews.internalFindViewById(R.id.tvResultTitle);
    ivResult = hasViews.internalFindViewById(R.id.ivResult);
    primaryTxt = hasViews.internalFindViewById(R.id.primaryTxt);
    secondaryTxt = hasViews.internalFindViewById(R.id.secondaryTxt);
    primaryBtn = hasViews.internalFindViewById(R.id.primaryBtn);
    reportBtn = hasViews.internalFindViewById(R.id.reportBtn);
    rescanBtn = hasViews.internalFindViewById(R.id.rescanBtn);
    View view_reportBtn = hasViews.internalFindViewById(R.id.reportBtn);
    // Click handlers are attached only when the layout has the button, which matches the null
    // checks in init.
    if (view_reportBtn != null) {
      view_reportBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ResultFragment_.this.reportBtnClicked();
        }
      });
    }
    View view_rescanBtn = hasViews.internalFindViewById(R.id.rescanBtn);
    if (view_rescanBtn != null) {
      view_rescanBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ResultFragment_.this.rescanBtnClicked();
        }
      });
    }
    // Runs last, so init sees every view field already resolved.
    init();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ResultFragment> {

    @Override
    public ResultFragment build() {
      // Callers must put a FlowResult under RESULT_OBJECT in the builder's args, because
      // onCreateView reads it without a default.
      ResultFragment_ fragment_ = new ResultFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
