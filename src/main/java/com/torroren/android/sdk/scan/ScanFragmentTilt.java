/*
 * Scan screen for the tilt layout, built on ScanFragment. After the views are bound it styles the
 * intro spinner and texts and passes itself to ScanProgressBar. On each resume it resets the bar
 * and shows a "connecting" intro. The scan callbacks from the base class are forwarded as
 * SCAN_STATE values to the progress bar, and finding a label hides the intro spinner. While the
 * network is busy, a bracket overlay is shown or removed depending on whether that spinner is
 * visible.
 */
package com.torroren.android.sdk.scan;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.scan.progressbar.ScanProgressBar;
import com.torroren.android.sdk.scan.progressbar.spinkit.style.DoubleBounce;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.Core;
import com.torroren.core.IDelegate;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_scan_tilt")
public class ScanFragmentTilt extends ScanFragment {

    @ViewById
    public ProgressBar pbIntro;

    @ViewById
    public ProgressBar pbScan;

    @Bean
    public ScanProgressBar scanProgressBarHybrid;

    @ViewById
    public TextView idIntialConnecting;
    @ViewById
    public TextView tvIntro1;
    @ViewById
    public TextView tvIntro2;
    @ViewById
    public ImageView ivIntroScreen;

    /**
     * Needs the views bound, so it runs after them and before onResume uses them in initIntro.
     */
    @AfterViews
    protected void initOverride() {
        LogAV.d("ScanFragmentTilt, init");
        DoubleBounce doubleBounce = new DoubleBounce();
        pbIntro.setIndeterminateDrawable(doubleBounce);
        // The spinner is a square, a quarter of the display length. For example, 1080 gives 270
        // pixels per side.
        pbIntro.getLayoutParams().height = (int) (MetricsUtil.getDisplayXlength(this.getContext()) / 4f);
        pbIntro.getLayoutParams().width = (int) (MetricsUtil.getDisplayXlength(this.getContext()) / 4f);

        final ColorInterface colors = CheckIfReal.getCheckIfReal().getColorInterface();
        idIntialConnecting.setTextColor(colors.getScan_intro_text1());
        CheckIfReal.getCheckIfReal().getBackgroundFactory().setProgressBarColor(pbScan,
                colors.getWhite(),
                colors.getTransparent());
        // The progress bar gets this fragment so it can reach the scan views.
        scanProgressBarHybrid.init(this);
    }

    @Override
    public void onResume() {
        LogAV.d("ScanFragmentTilt, onResume");
        super.onResume();
        //reset scanProgressBarHybrid whenever the fragment resumes
        scanProgressBarHybrid.reset();
        // The intro is restored on each resume, so returning to the screen starts again from the
        // connecting state.
        initIntro();
    }

    /**
     * With REUSE, the method runs directly when already on the UI thread and is posted to it
     * otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initIntro() {
        pbIntro.setVisibility(View.VISIBLE);
        idIntialConnecting.setText(R.string.ResultConnecting);
        idIntialConnecting.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the image's space so the layout does not shift;
        // initBracketAnimationFinished shows it again.
        ivIntroScreen.setVisibility(View.INVISIBLE);
        final ColorInterface colors = CheckIfReal.getCheckIfReal().getColorInterface();
        rlFront.setBackgroundColor(colors.getScan_intro_background());
        tvIntro1.setTextColor(colors.getScan_intro_text1());
        tvIntro2.setTextColor(colors.getScan_intro_text2());
        // Old intro texts are cleared on each resume; their colors are set again from the
        // branding.
        tvIntro1.setText("");
        tvIntro2.setText("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initCamera() {
        super.initCamera();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showScanState(ScanProgressBar.SCAN_STATE scanState) {
        // showScanState may be called from callbacks, so it checks that the bean is set first.
        if (scanProgressBarHybrid != null) {
            scanProgressBarHybrid.showScanState(scanState);
        }
    }

    @Override
    public void initBracketAnimationFinished() {
        super.initBracketAnimationFinished();
        // Any error while showing the intro views is only logged, so the bracket animation flow
        // goes on.
        try {
            ivIntroScreen.setVisibility(View.VISIBLE);
            tvIntro1.setVisibility(View.VISIBLE);
            tvIntro2.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogAV.e(e.getMessage(), e);
        }
    }

    @Override
    public void onFindingLabel() {
        super.onFindingLabel();
        showScanState(ScanProgressBar.SCAN_STATE.FindingLabel);
        // Once a label is being searched for, the connecting spinner and text are hidden. That
        // INVISIBLE state is also what networkBusyStateChanged checks.
        pbIntro.setVisibility(View.INVISIBLE);
        idIntialConnecting.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShowUsabilityId() {
        super.onShowUsabilityId();
        showScanState(ScanProgressBar.SCAN_STATE.UsabilityIDAvailable);
    }

    @Override
    public void onLabelDetected() {
        if (scanProgressBarHybrid != null) {
            scanProgressBarHybrid.labelDetected();
        }
    }

    @Override
    public void onAuthenticationCompleted(Core.AuthenticationResult authenticationResult, String base64EncodedImage) {
        super.onAuthenticationCompleted(authenticationResult, base64EncodedImage);
        showScanState(ScanProgressBar.SCAN_STATE.AuthenticationCompleted);
    }

    @Override
    public void networkBusyStateChanged(boolean busy, IDelegate.State state) {
        super.networkBusyStateChanged(busy, state);
        // Network callbacks can arrive when the views are not bound, so it does nothing then.
        if (pbIntro == null) {
            return;
        }
        // pbIntro is INVISIBLE after onFindingLabel and VISIBLE again after initIntro, so its
        // visibility tells which phase the scan is in when the busy state changes.
        if (busy && pbIntro.getVisibility() == View.INVISIBLE) {
            bracketViewStd.showNetworkBusyView(this);
        } else if (!busy && pbIntro.getVisibility() == View.VISIBLE) {
            bracketViewStd.removeNetworkBusyView(this);
        }
    }
}
