/*
 * Shows one tutorial page whose layout resource id arrives in the arguments, optionally with a
 * continue button. onCreateView inflates that layout and reads the button flag. init then styles
 * whichever of the button and the four tutorial images the layout contains. A click on the button
 * clears the first-time flag and moves to the start activity. newInstance builds instances and
 * stores both values in the arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class TutorialContentFragment extends Fragment {

    /**
     * Argument keys: FRAGMENT holds a layout resource id, and SHOW_BUTTON holds a boolean that
     * defaults to true.
     */
    protected static final String FRAGMENT = "fragment";
    protected static final String SHOW_BUTTON = "showButton";

    @Bean
    protected BackgroundFaktory backgroundFaktory;
    @Pref
    protected SDKPreferences_ preferences;

    @ViewById
    protected Button btnContinue;
    @ViewById
    protected View ivTutorial1;
    @ViewById
    protected View ivTutorial2;
    @ViewById
    protected View ivTutorial3;
    @ViewById
    protected View ivTutorial4;
    /**
     * Read from the arguments, so a fragment the system restores keeps it.
     */
    private boolean showButton = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments must be non-null here, which newInstance ensures; a missing FRAGMENT entry
        // reads as 0, which is not a valid layout id and makes inflate throw.
        showButton = getArguments().getBoolean(SHOW_BUTTON, true);
        return inflater.inflate(getArguments().getInt(FRAGMENT), container, false);
    }


    /**
     * Each view is optional because the page layouts differ; only views found in the inflated
     * layout are touched.
     */
    @AfterViews protected void init() {
        if(btnContinue != null) {
            // INVISIBLE hides the button but keeps its space, and the button is still styled.
            if(!showButton) { btnContinue.setVisibility(View.INVISIBLE); }
            ColorInterface cif = CheckIfReal.getCheckIfReal().getColorInterface();
            backgroundFaktory.setButtonPrimaryColor(btnContinue, cif.getButton_primary_1_background(), cif.getButton_primary_1_text());
        }
        if(ivTutorial1 != null) {
            // Each image becomes a square whose side is the display X length divided by 1.8 and
            // truncated, so 1080 px gives 600 px and 720 px gives 400 px; requestLayout makes the
            // new size take effect.
            ivTutorial1.getLayoutParams().height = (int)(MetricsUtil.getDisplayXlength(getContext())/1.8f);
            ivTutorial1.getLayoutParams().width = (int)(MetricsUtil.getDisplayXlength(getContext())/1.8f);
            ivTutorial1.requestLayout();
        }
        if(ivTutorial2 != null) {
            ivTutorial2.getLayoutParams().height = (int)(MetricsUtil.getDisplayXlength(getContext())/1.8f);
            ivTutorial2.getLayoutParams().width = (int)(MetricsUtil.getDisplayXlength(getContext())/1.8f);
            ivTutorial2.requestLayout();
        }
        if(ivTutorial3 != null) {
            ivTutorial3.getLayoutParams().height = (int)(MetricsUtil.getDisplayXlength(getContext())/1.8f);
            ivTutorial3.getLayoutParams().width = (int)(MetricsUtil.getDisplayXlength(getContext())/1.8f);
            ivTutorial3.requestLayout();
        }
        if(ivTutorial4 != null) {
            ivTutorial4.getLayoutParams().height = (int)(MetricsUtil.getDisplayXlength(getContext())/1.8f);
            ivTutorial4.getLayoutParams().width = (int)(MetricsUtil.getDisplayXlength(getContext())/1.8f);
            ivTutorial4.requestLayout();
        }
    }

    @Click
    public void btnContinueClicked() {
        // Sets isFirstTime to false, opens the activity class that CheckIfReal names as the start
        // template, and finishes the hosting activity.
        preferences.edit().isFirstTime().put(false).apply();
        Intent startIntent = new Intent(getActivity(), CheckIfReal.getCheckIfReal().getStartTemplateActivity());
        startActivity(startIntent);
        getActivity().finish();

        // overridePendingTransition comes right after finish so it applies to this switch;
        // right-to-left layouts mirror the slide direction.
        if(getContext().getResources().getBoolean(R.bool.is_right_to_left)) {
            getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    /**
     * The field is also set directly, but onCreateView reads the value back from the arguments,
     * which survive the fragment being recreated.
     */
    public static TutorialContentFragment newInstance(int fragmentToShow, boolean showButton) {
        TutorialContentFragment myFragment = new TutorialContentFragment_();
        myFragment.showButton = showButton;
        Bundle args = new Bundle();
        args.putInt(FRAGMENT, fragmentToShow);
        args.putBoolean(SHOW_BUTTON, showButton);
        myFragment.setArguments(args);
        return myFragment;
    }
}
