/*
 * Shows the outcome of an authentication scan and offers two ways on: scan again or open the
 * recording module. onCreateView reads a layout resource id and a Core.AuthenticationResult from
 * the fragment arguments and inflates the view. Once views are bound, init applies colours from
 * the ColorInterface and picks the result image. The result field is therefore set before init
 * runs and is the only state the two share. Clicks hand navigation to onPage with a Page value.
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
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.core.Core;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(resName = "recording_result_scan")
public class RecordingModuleResultScanFragment extends AbstractHandlingFragment {
    /**
     * Argument key for an int layout resource id; 0 selects recording_result_scan.
     */
    public static final String LAYOUT_OBJECT = "layout";
    public static final String AUTHENTICATION_RESULT = "authentication_result";

    @ViewById
    protected AppCompatButton btnRescan;
    @ViewById
    protected AppCompatButton btnUpload;
    @ViewById
    protected RelativeLayout rlResultBackground;
    @ViewById
    protected RelativeLayout rlResultCircle;
    @ViewById
    protected ImageView ivRecordingResult;


    @Bean
    protected BackgroundFaktory backgroundFaktory;

    @Pref
    protected SDKPreferences_ preferences;

    /**
     * Set in onCreateView and read by init to choose the image; it is never null once onCreateView
     * has returned.
     */
    Core.AuthenticationResult result;

    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState){

        // The arguments must hold an int under LAYOUT_OBJECT, because unboxing a missing entry
        // throws a NullPointerException.
        int rs = (int)getArguments().get(LAYOUT_OBJECT);
        result = (Core.AuthenticationResult) getArguments().get(AUTHENTICATION_RESULT);
        // A missing result falls back to ContradictingEvidence, so init shows the non-authentic
        // image.
        if(result == null){
            result = Core.AuthenticationResult.ContradictingEvidence;
        }
        // A non-zero id lets the caller swap in another layout, which is why init null-checks the
        // buttons and the image.
        if(rs !=0)
            return inflater.inflate(rs, container, false);
        return inflater.inflate(R.layout.recording_result_scan, container,false);
    }


    @AfterViews
    protected void init () {
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();

        rlResultBackground.setBackgroundColor(colorInterface.getFragmentBackgroundMain());
        rlResultCircle.setBackground(backgroundFaktory.getRoundedFragmentDrawable(getContext(),
                colorInterface.getTransparent(), colorInterface.getFragmentBackgroundCircleCenter(),
                colorInterface.getFragmentBackgroundStrokeWarning()));

        if(btnUpload !=null){
            backgroundFaktory.setButtonSecondaryColor(btnUpload,
                    colorInterface.getButton_secondary_1_background(),
                    colorInterface.getButton_secondary_1_text());
        }
        if(btnRescan!=null){
            backgroundFaktory.setButtonPrimaryColor(btnRescan,
                    colorInterface.getButton_primary_2_background(), colorInterface.getButton_primary_2_text());
        }
        if(ivRecordingResult != null) {
            if(result== Core.AuthenticationResult.Authentic) {
                ivRecordingResult.setImageResource(R.drawable.ic_authentic);
            } else {
                ivRecordingResult.setImageResource(R.drawable.ic_non_authentic);
            }
            // The image is made square, with each side the display x length divided by 2.5 and
            // truncated: 1080 gives 432.
            ivRecordingResult.getLayoutParams().height = (int)(MetricsUtil.getDisplayXlength(getContext())/2.5f);
            ivRecordingResult.getLayoutParams().width = (int)(MetricsUtil.getDisplayXlength(getContext())/2.5f);
            // requestLayout is needed because changing the LayoutParams fields in place does not
            // by itself start a new layout pass.
            ivRecordingResult.requestLayout();
        }
    }


    @Click
    public void btnRescanClicked () {
        // Passes null as the fragment, unlike btnUploadClicked, which hands over a new
        // RecordingModuleFragment_.
        onPage(Page.SCAN, null);
    }

    @Click
    public void btnUploadClicked () {
        //Show recording module
        onPage(Page.RECORDING_MODULE, new RecordingModuleFragment_());
  }
}
