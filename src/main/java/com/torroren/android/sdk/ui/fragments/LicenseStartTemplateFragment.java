/*
 * Shows the license acceptance screen: both checkboxes must be ticked before the continue button
 * is enabled, and continuing stores the acceptance time in preferences and replaces the license
 * activity with the configured start activity. init styles every view from the branding
 * ColorInterface, wires the checkbox listeners and builds two texts with clickable spans. Those
 * spans replace the license_content container with either the license pager, opened at page 0 or
 * 1, or a web view for the privacy policy, each pushed onto the back stack. onResume restores the
 * button state and starts the circle animation, which onPause cancels. The view fields must be
 * bound before init runs.
 */
package com.torroren.android.sdk.ui.fragments;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.ui.activities.LicenseTemplateActivity;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.android.sdk.utils.ui.animation.CircleAnimation;

import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * License acceptance screen shown before the app can be used.
 */
@EFragment(resName = "fragment_license")
public class LicenseStartTemplateFragment
    extends Fragment
{


    /**
     * Receives the acceptance timestamp written in openStartActivity.
     */
    @Pref protected SDKPreferences_ preferences;
    @Bean protected BackgroundFaktory backgroundFaktory;
    @ViewById protected Button btnContinue;
    @ViewById protected Button btnCancel;
    @ViewById protected CheckBox cbLicense1;
    @ViewById protected CheckBox cbLicense2;
    @ViewById protected TextView tvLicenseMainText;
    @ViewById protected TextView tvLicenseText1;
    @ViewById protected TextView tvLicenseText2;
    @ViewById protected RelativeLayout rlLicenseBackground;
    @ViewById protected RelativeLayout rlFragmentCircle;
    /**
     * Set by each onResume and cancelled and cleared in onPause when still running.
     */
    protected ValueAnimator widthAnimation;


    /**
     * Applies the branding colors and sets up listeners and license texts.
     */
    @AfterViews
    protected void init() {
        ((LicenseTemplateActivity) getActivity()).disableActionBar();
        // The main text gets a fixed width of the display width divided by 1.8, for example 1080
        // px gives 600 px; requestLayout makes the new width take effect.
        tvLicenseMainText.getLayoutParams().width = (int) (MetricsUtil.getDisplayXlength(getContext()) / 1.8f);
        tvLicenseMainText.requestLayout();
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        rlLicenseBackground.setBackgroundColor(colorInterface.getFragmentBackgroundMain());
        rlFragmentCircle.setBackground(
            backgroundFaktory.getRoundedFragmentDrawable(getContext(), colorInterface.getTransparent(),
                colorInterface.getFragmentBackgroundCircleCenter(),
                colorInterface.getFragmentBackgroundStrokeStd()));
        tvLicenseMainText.setTextColor(colorInterface.getLicense_main_txt());
        backgroundFaktory.setButtonPrimaryColor(btnContinue, colorInterface.getButton_primary_1_background(),
            colorInterface.getButton_primary_1_text());
        backgroundFaktory.setButtonSecondaryColor(btnCancel, colorInterface.getButton_secondary_1_background(),
            colorInterface.getButton_secondary_1_text());
        backgroundFaktory
            .setCheckBoxColor(cbLicense1, colorInterface.getCbCheckedColor(), colorInterface.getCbUnCheckedColor());
        backgroundFaktory
            .setCheckBoxColor(cbLicense2, colorInterface.getCbCheckedColor(), colorInterface.getCbUnCheckedColor());

        //If we have overridden the Background Ressource we display this one:
        if (colorInterface.getLicenseStartBackground() != null) {
            // Runs after the background color is set, so a configured resource replaces that
            // color.
            rlLicenseBackground.setBackgroundResource(colorInterface.getLicenseStartBackground());
        }

        setupListeners();

        setTvLicenseText1Text();
        setTvLicenseText2Text();
    }


    /**
     * Sets listeners for UI Elements.
     */
    protected void setupListeners() {
        // Each listener reads the other box's current state, so ticking box 1 while box 2 is
        // unticked passes false and the button stays disabled.
        cbLicense1.setOnCheckedChangeListener((buttonView, isChecked) -> setContinueBtn(isChecked && cbLicense2.isChecked()));
        cbLicense2.setOnCheckedChangeListener((buttonView, isChecked) -> setContinueBtn(isChecked && cbLicense1.isChecked()));
    }


    @Override
    public void onResume() {
        LogAV.d("LicenseStartTemplateFragment, onResume");
        super.onResume();
        // set continue button when returning to this fragment
        setContinueBtn(cbLicense1.isChecked() && cbLicense2.isChecked());
        // A new animation starts on every resume; keeping the reference lets onPause stop it.
        widthAnimation = CircleAnimation.startAnimation(getContext(), rlFragmentCircle);
    }


    @Override
    public void onPause() {
        LogAV.d("LicenseStartTemplateFragment, onPause");
        super.onPause();
        // Only a running animation is cancelled and cleared; a finished one keeps its reference
        // until the next onResume overwrites it.
        if (widthAnimation != null && widthAnimation.isRunning()) {
            widthAnimation.cancel();
            widthAnimation = null;
        }
    }


    /**
     * Sets the button enabled according to input or no.
     *
     * @param enabled true or false.
     */
    protected void setContinueBtn(boolean enabled) {
        // Disabling also clears the color filter so the button loses its primary tint;
        // invalidating the root view forces the whole screen to redraw with the new state.
        btnContinue.setEnabled(enabled);
        if (enabled) {
            ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
            backgroundFaktory.setButtonPrimaryColor(btnContinue, colorInterface.getButton_primary_1_background(),
                colorInterface.getButton_primary_1_text());
        } else {
            backgroundFaktory.clearButtonColorFilter(btnContinue);
        }
        btnContinue.getRootView().invalidate();
    }


    /**
     * Button has been clicked.
     */
    @Click
    public void btnContinueClicked() {
        // proceed if all checkboxes are ticked
        if (cbLicense1.isChecked() && cbLicense2.isChecked()) {
            // Both boxes are checked again, so a click that reaches here while either is unticked
            // does nothing.
            openStartActivity();
        }
    }


    /**
     * Opens the main activity.
     */
    protected void openStartActivity() {
        // Stores the current epoch milliseconds; apply writes the preference in the background
        // without blocking this call.
        Date actualDate = new Date(System.currentTimeMillis());
        // save date to shared preferences
        preferences.edit().eulaAcceptedDate().put(actualDate.getTime()).apply();
        // Finishing right after starting the start activity removes the license screen, so back
        // does not return to it.
        startActivity(new Intent(getActivity(), CheckIfReal.getCheckIfReal().getStartTemplateActivity()));
        getActivity().finish();
        // For right-to-left layouts the transition is mirrored: the new screen enters from the
        // left and the old one leaves to the right.
        if (getContext().getResources().getBoolean(R.bool.is_right_to_left)) {
            getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }


    /**
     * Sets the text for first license is accepted text view.
     */
    protected void setTvLicenseText1Text() {
        Resources res = getResources();
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        String linkString1 = getResources().getString(R.string.LicenseHlText1),
            linkString2 = getResources().getString(R.string.LicenseHlText2);
        SpannableString styledText1 = new SpannableString(res.getString(R.string.LicenseText1));
        // Partner apps show an alternate sentence, and the link phrases must appear in whichever
        // text is chosen.
        if (CheckIfReal.getCheckIfReal().isPartnerApp()) {
            styledText1 = new SpannableString(res.getString(R.string.LicenseText1Partner));
        }

        // Each phrase is split on single spaces and every word counts its length plus one, so the
        // total is the phrase length plus one and the span end subtracts that one; for "ab cd" the
        // total is 3 + 3 = 6 and the span covers 5 characters starting at the first occurrence of
        // "ab".
        String[] words1 = linkString1.split(" ");
        String[] words2 = linkString2.split(" ");

        int lengthWords1 = 0;
        for (String entry : words1) {
            lengthWords1 += entry.length() + 1;
        }
        int lengthWords2 = 0;
        for (String entry : words2) {
            lengthWords2 += entry.length() + 1;
        }

        ClickableSpan clickable1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The first link opens the license pager at page 0 and the second at page 1.
                licenseMultiView(0);
            }


            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link look with the branding color and an underline.
                ds.setColor(colorInterface.getButton_spannable_text());
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan clickable2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                licenseMultiView(1);
            }


            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(colorInterface.getButton_spannable_text());
                ds.setUnderlineText(true);
            }
        };

        // If a first word is missing from the text, indexOf returns -1 and setSpan throws; the
        // exception is logged, any span not yet set is skipped and the text is still shown.
        try {
            styledText1.setSpan(clickable1, styledText1.toString().indexOf(
                words1[0]), styledText1.toString().indexOf(words1[0]) + lengthWords1 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText1.setSpan(clickable2, styledText1.toString().indexOf(
                words2[0]), styledText1.toString().indexOf(words2[0]) + lengthWords2 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            LogAV.e("LicenseFragmentOverride", ex);
        }

        tvLicenseText1.setText(styledText1);
        // LinkMovementMethod is what routes taps on the text to the spans' onClick.
        tvLicenseText1.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Sets the text for second license is accepted.
     */
    protected void setTvLicenseText2Text() {
        Resources res = getResources();
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        // Newlines become spaces so the split and length count treat them as word breaks, and the
        // web view title is shown on one line.
        final String linkString1 = getResources().getString(R.string.LicenseHlText3).replace("\n", " ");
        SpannableString styledText2 = new SpannableString(res.getString(R.string.LicenseText2));
        if (CheckIfReal.getCheckIfReal().isPartnerApp()) {
            styledText2 = new SpannableString(res.getString(R.string.LicenseText2Partner));
        }

        String[] words1 = linkString1.split(" ");

        int lengthWords1 = 0;
        for (String entry : words1) {
            lengthWords1 += entry.length() + 1;
        }


        ClickableSpan clickable1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The privacy policy URL is chosen by the device's current language code.
                openWebview(linkString1,
                    CheckIfReal.getCheckIfReal().getPrivacyPolicyUrl(Locale.getDefault().getLanguage()));
            }


            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(colorInterface.getButton_spannable_text());
                ds.setUnderlineText(true);
            }
        };
        try {
            // Same span rule as in setTvLicenseText1Text: it starts at the first word's first
            // occurrence and covers the whole phrase length.
            styledText2.setSpan(clickable1, styledText2.toString().indexOf(
                words1[0]), styledText2.toString().indexOf(words1[0]) + lengthWords1 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            LogAV.e(e.getMessage());
        }

        tvLicenseText2.setText(styledText2);
        tvLicenseText2.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Cancel button has been clicked
     */
    @Click
    public void btnCancelClicked() {
        // Cancelling closes the activity without storing an acceptance date.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    /**
     * Opens the WEbview
     *
     * @param title Title string.
     * @param url   URL string.
     */
    protected void openWebview(String title, String url) {
        Bundle arguments = new Bundle();
        // The title and URL travel to the web view fragment in its arguments under these two keys.
        arguments.putString("topBarTitle", title);
        arguments.putString("url", url);
        Fragment webViewFragment = CheckIfReal.getCheckIfReal().createWebView();
        webViewFragment.setArguments(arguments);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replacing inside license_content with a back stack entry lets back return to this
        // screen, and the action bar that init disables is turned on for the pushed screen.
        fragmentTransaction.replace(R.id.license_content, webViewFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack("licensePrivacyPolicy");
        fragmentTransaction.commit();
        ((LicenseTemplateActivity) getActivity()).enableActionBar();
    }


    protected void licenseMultiView(int position) {
        Bundle arguments = new Bundle();
        // The position selects the pager's starting page through the key that
        // LicenseMultiViewTemplateFragment reads in its init.
        arguments.putInt(LicenseMultiViewTemplateFragment.INITIAL_POSITION, position);
        Fragment webViewFragment = CheckIfReal.getCheckIfReal().createLicenseMultiView();
        webViewFragment.setArguments(arguments);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.license_content, webViewFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack("licenseMultiview");
        fragmentTransaction.commit();
        ((LicenseTemplateActivity) getActivity()).enableActionBar();
    }


}
