/*
 * Subclass that does the wiring RecordingModuleResultScanFragment declares by annotation: it
 * injects preferences and backgroundFaktory, binds the view fields, attaches click listeners and
 * then calls init. In onCreate it registers itself with its own OnViewChangedNotifier.
 * onViewCreated fires that notifier, which leads to onViewChanged, so view lookup only happens
 * after the view exists. contentView_ is the root every lookup searches, and onDestroyView clears
 * it along with each view field. FragmentBuilder_ creates instances with their arguments attached.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordingModuleResultScanFragment_ extends RecordingModuleResultScanFragment
    implements HasViews, OnViewChangedListener
{

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in so that the register call in init_ binds this fragment to its own
    // notifier, and it is restored afterwards so outer code keeps its previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);;
    // Runs before super.onCreate, so the injected fields exist by the time the base lifecycle
    // continues.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView or after onDestroyView, which leaves the bound fields null.
    return (T)((contentView_ == null)?null:contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Fallback for a null from the superclass; the base onCreateView returns an inflated view on
    // both of its paths.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.recording_result_scan, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping these references keeps the fragment from holding the destroyed view hierarchy while
    // it stays alive.
    contentView_ = null;
    btnRescan = null;
    btnUpload = null;
    rlResultBackground = null;
    rlResultCircle = null;
    ivRecordingResult = null;
  }

  private void init_(Bundle savedInstanceState) {
    preferences = new SDKPreferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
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
    btnRescan = ((AppCompatButton) hasViews.internalFindViewById(R.id.btnRescan));
    btnUpload = ((AppCompatButton) hasViews.internalFindViewById(R.id.btnUpload));
    rlResultBackground = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlResultBackground));
    rlResultCircle = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlResultCircle));
    ivRecordingResult = ((ImageView) hasViews.internalFindViewById(R.id.ivRecordingResult));
    // These null checks cover a custom layout, passed through the arguments, that lacks either
    // button.
    if (btnRescan != null) {
      btnRescan.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          RecordingModuleResultScanFragment_.this.btnRescanClicked();
        }

      });
    }
    if (btnUpload != null) {
      btnUpload.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          RecordingModuleResultScanFragment_.this.btnUploadClicked();
        }

      });
    }
    // init runs last, after every field above is bound.
    init();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, RecordingModuleResultScanFragment>
  {


    @Override
    public RecordingModuleResultScanFragment build() {
      RecordingModuleResultScanFragment_ fragment_ = new RecordingModuleResultScanFragment_();
      // args holds whatever the caller put into the builder, including the layout id that the base
      // onCreateView requires.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
