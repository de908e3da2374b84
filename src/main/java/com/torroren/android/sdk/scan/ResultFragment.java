/*
 * Shows the outcome of a scan flow. A FlowResult taken from the fragment arguments picks the
 * layout and decides which title, image, texts and buttons appear, and each one is hidden when its
 * resource is null. init runs once the views are bound. It applies branding colors from
 * CheckIfReal, wires the primary button to either a store link or troubleshooting, may post a
 * crash report, and for the SLID layout shows the value as a link plus a base 10 number. onResume
 * starts a circle animation and onPause cancels it. The report and rescan buttons move to other
 * pages through onPage.
 */
package com.torroren.android.sdk.scan;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.CoreDelegate;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.fragments.AbstractHandlingFragment;
import com.torroren.android.sdk.userfeedback.AppCrashPostRequest;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.android.sdk.utils.ui.animation.CircleAnimation;

import java.math.BigInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class ResultFragment extends AbstractHandlingFragment {

    /**
     * This is the argument key for the FlowResult. onCreateView reads it, so whoever builds the
     * fragment must store a FlowResult under this key.
     */
    public static final String RESULT_OBJECT = "onResult";


    @Pref
    protected SDKPreferences_ preferences;

    @Bean
    protected CoreDelegate coreDelegate;

    @Bean
    protected AppCrashPostRequest appCrashPostRequest;

    @Bean
    protected BackgroundFaktory backgroundFaktory;

    @ViewById
    protected RelativeLayout rlResultBackground;
    @ViewById
    protected RelativeLayout rlResultCircle;
    @ViewById
    protected TextView tvResultTitle;
    @ViewById
    protected ImageView ivResult;
    @ViewById
    protected TextView primaryTxt;
    @ViewById
    protected TextView secondaryTxt;
    @ViewById
    protected Button primaryBtn;
    @ViewById
    protected Button reportBtn;
    @ViewById
    protected Button rescanBtn;

    /**
     * Every optional field of this result is checked for null in init, so a flow can leave out any
     * title, image, text or button.
     */
    DefaultScanFlowDelegate.FlowResult result;

    protected ValueAnimator widthAnimation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        result = (DefaultScanFlowDelegate.FlowResult) this.getArguments().get(RESULT_OBJECT);

        // A custom layoutRes may leave out some of the views, so they stay null after binding; for
        // that reason init null-checks every view before touching it.
        return result.layoutRes != null ? inflater.inflate(result.layoutRes, container, false) :
                inflater.inflate(R.layout.fragment_result, container, false);
    }

    @AfterViews
    protected void init() {

        final ColorInterface colors = CheckIfReal.getCheckIfReal().getColorInterface();
        rlResultBackground.setBackgroundColor(colors.getFragmentBackgroundMain());
        // The circle gets a rounded drawable with a transparent outer color, the circle center
        // color and the warning stroke color.
        rlResultCircle.setBackground(backgroundFaktory.getRoundedFragmentDrawable(this.getContext(),
                colors.getTransparent(), colors.getFragmentBackgroundCircleCenter(),
                colors.getFragmentBackgroundStrokeWarning()));
        // This runs after setBackgroundColor on purpose: setBackgroundResource replaces that
        // color, so a generic result background from the branding takes priority.
        if (colors.getGetGenericResultBackground() != null) {
            rlResultBackground.setBackgroundResource(colors.getGetGenericResultBackground());
        }

        if (ivResult != null) {
            // The image is a square sized from the display length. For example, if
            // getDisplayXlength returns 1080, both sides become 432 pixels.
            ivResult.getLayoutParams().height = (int) (MetricsUtil.getDisplayXlength(this.getContext()) / 2.5f);
            ivResult.getLayoutParams().width = (int) (MetricsUtil.getDisplayXlength(this.getContext()) / 2.5f);

            ivResult.requestLayout();
        }

        if (tvResultTitle != null) {
            tvResultTitle.setTextColor(colors.getResult_sorry_txt());
            // GONE rather than INVISIBLE, so a missing title takes no space in the layout.
            tvResultTitle.setVisibility(result.topTextRes != null ? View.VISIBLE : View.GONE);
            if (result.topTextRes != null) {
                tvResultTitle.setText(getResources().getText(result.topTextRes));
            }
        }

        if (ivResult != null) {
            ivResult.setVisibility(result.imageRes != null ? View.VISIBLE : View.GONE);
            if (result.imageRes != null) {
                ivResult.setImageDrawable(ResourcesCompat.getDrawable(getResources(), result.imageRes,
                        null));
            }
        }

        if (primaryTxt != null) {
            primaryTxt.setTextColor(colors.getResult_txt_heading_1());
            primaryTxt.setVisibility(result.primaryTxtRes != null ? View.VISIBLE : View.GONE);
            if (result.primaryTxtRes != null) {
                primaryTxt.setText(getResources().getText(result.primaryTxtRes));
            }
        }

        if (secondaryTxt != null) {
            secondaryTxt.setTextColor(colors.getResult_txt_heading_2());
            secondaryTxt.setVisibility(result.secondaryTxtRes != null ? View.VISIBLE : View.GONE);
            if (result.secondaryTxtRes != null) {
                secondaryTxt.setText(getResources().getText(result.secondaryTxtRes));
            }
        }

        if (primaryBtn != null) {
            backgroundFaktory.setButtonSecondaryColor(primaryBtn, colors.getButton_secondary_1_background(),
                    colors.getButton_secondary_1_text());
            primaryBtn.setVisibility(result.primaryBtnTxtRes != null ? View.VISIBLE : View.GONE);
            if (result.primaryBtnTxtRes != null) {
                primaryBtn.setText(getResources().getText(result.primaryBtnTxtRes));
            }
            // Only PLAY_STORE changes the button's colors and action; any other type opens
            // troubleshooting. When the type is null, this code sets no listener.
            if (result.primaryBtnType != null) {
                switch (result.primaryBtnType) {
                    case PLAY_STORE:
                        backgroundFaktory.setButtonPrimaryColor(primaryBtn, colors.getButton_primary_2_background(),
                                colors.getButton_primary_2_text());
                        primaryBtn.setOnClickListener(btnPlayStoreLinkClicked);
                        break;
                    default:
                        primaryBtn.setOnClickListener(btnHelpClickedClicked);
                        break;
                }
            }
        }

        if (reportBtn != null) {
            backgroundFaktory.setButtonPrimaryColor(reportBtn, colors.getButton_primary_2_background(),
                    colors.getButton_primary_2_text());
            // The Boolean may be null, and the explicit null check avoids an unboxing
            // NullPointerException; null counts as hidden.
            reportBtn.setVisibility(result.reportBtnEnabled != null && result.reportBtnEnabled ? View.VISIBLE : View.GONE);
        }

        if (rescanBtn != null) {
            backgroundFaktory.setButtonPrimaryColor(rescanBtn, colors.getButton_primary_2_background(),
                    colors.getButton_primary_2_text());
            rescanBtn.setVisibility(result.rescanBtnEnabled != null && result.rescanBtnEnabled ? View.VISIBLE : View.GONE);
        }

        // Sending is wrapped in try/catch, so a failed crash post is only logged and never stops
        // the result screen from showing.
        if (result.sendCrashReport != null && result.sendCrashReport) {
            LogAV.d("Crashed or Unexpected Error: " + result.additionalInfo);
            try {
                if (CheckIfReal.getCheckIfReal().crashReportingEnabled()) {
                    appCrashPostRequest.sendPost(result.additionalInfo);
                }
            } catch (Exception e) {
                LogAV.e(e.getMessage());
            }
        }
        // Show the SLID as a base 36 link and as a base 10 number
        if (result.layoutRes != null && result.layoutRes == R.layout.result_show_slid && !TextUtils.isEmpty(result.additionalInfo)){
            if (secondaryTxt != null) {
                secondaryTxt.setVisibility(View.VISIBLE);
                secondaryTxt.setClickable(true);
                secondaryTxt.setMovementMethod(LinkMovementMethod.getInstance());
                // additionalInfo must be a valid base-36 string, otherwise the BigInteger
                // constructor throws NumberFormatException. For example, "10" gives 36 and "z"
                // gives 35.
                String htmlText = String.format("Base36: <a href='https://lookup.example/server/prod/slid/%s?base36=1'> %s </a> <br> Base10: %s", result.additionalInfo, result.additionalInfo, new BigInteger(result.additionalInfo, 36));
                secondaryTxt.setText(Html.fromHtml(htmlText));
            }
        }
        coreDelegate.setFlowController(null);

    }

    /**
     * Opens the troubleshooting page with no fragment attached.
     */
    private View.OnClickListener btnHelpClickedClicked = view -> onPage(Page.TROUBLESHOOTING, null);

    private View.OnClickListener btnPlayStoreLinkClicked = view -> {
        String realUrl;
        // A store link from the branding wins. When it is null, a market URI is built from the
        // host app's package name.
        if ((realUrl = CheckIfReal.getCheckIfReal().getStoreLink()) == null) {
            String checkIfRealPackageName = getActivity().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + checkIfRealPackageName)));
                getActivity().finish();
            } catch (ActivityNotFoundException anfe) {
                LogAV.e(anfe.getMessage());
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                checkIfRealPackageName)));
                // Every path finishes the hosting activity after starting the store intent.
                getActivity().finish();
            }
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl)));
            getActivity().finish();

        }
    };

    @Override
    public void onResume() {
        LogAV.d("ResultFragment, onResume");
        super.onResume();
        // The animator is kept so that onPause can cancel it; a new one is started on each resume.
        widthAnimation = CircleAnimation.startAnimation(getContext(), rlResultCircle);
    }

    @Override
    public void onPause() {
        LogAV.d("ResultFragment, onPause");
        super.onPause();
        // The animator is cancelled and dropped only while it is still running.
        if (widthAnimation != null) {
            if (widthAnimation.isRunning()) {
                widthAnimation.cancel();
                widthAnimation = null;
            }
        }
    }

    @Click
    public void reportBtnClicked() {
        Bundle bundle = new Bundle();
        // The stored incident report configuration is passed to the fragment under
        // "incident_config". CheckIfReal decides which fragment handles the report.
        bundle.putString("incident_config", preferences.incidentReportConf().get());
        AbstractHandlingFragment abstractHandlingFragment = CheckIfReal.getCheckIfReal().createIncidentReport();
        abstractHandlingFragment.setArguments(bundle);
        onPage(Page.INCIDENT_SERVICE, abstractHandlingFragment);
    }


    @Click
    public void rescanBtnClicked() {
        // Goes back to the scan page with no fragment attached.
        onPage(Page.SCAN, null);
    }


}
