/*
 * Drives the scan progress bar and intro image through three scan states. init wires the
 * fragment's views and sizes the image, showScanState sets the two intro texts and plays a scale
 * animation, and labelDetected advances the display on every eighth detection. Progress moves from
 * a start value of 5 to 20, then in steps of 10 up to 80, and jumps to 100 when authentication
 * completes, each change animated over 500 ms. The intro image is chosen by the suggested
 * usability ID stored in shared preferences and tinted with the interface color. init must run
 * before any other method, and showScanState must set a state before labelDetected reaches
 * changeHoloImage.
 */
package com.torroren.android.sdk.scan.progressbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.scan.ScanFragmentTilt;
import com.torroren.android.sdk.scan.bracket.BracketView;
import com.torroren.android.sdk.utils.device.MetricsUtil;

import org.androidannotations.annotations.EBean;

@SuppressWarnings({"WeakerAccess", "deprecation"})
@EBean(scope = EBean.Scope.Singleton)
public class ScanProgressBar {
    // Duration in milliseconds of the scale animation played when the state changes to QR read or
    // authenticated.
    public static int STATE_CHANGE_ANIMATION = 300;
    // Last state passed to showScanState; changeHoloImage switches on it, so a null value there
    // would throw.
    SCAN_STATE currentStatus;

    public enum SCAN_STATE {
        FindingLabel,
        UsabilityIDAvailable,
        AuthenticationCompleted,
    }

    // One thirtieth of the display Y length from MetricsUtil; the intro image is sized to five of
    // these units on each side.
    int dimensionBackground;

    // The progress animator last started, kept so reset and setProgress can cancel it before the
    // bar is changed again.
    ObjectAnimator animation;
    protected AnimatorSet bullet12AnimatorSet;
    protected AnimatorSet bullet23AnimatorSet;
    

    // Counts detections toward the next image change; reset does not clear it, so a partial count
    // carries over into the next scan.
    protected int labelCount = 0;

    protected int progress = 0;

    // Marks a fresh scan: changeHoloImage treats progress equal to this value as the first QR
    // step.
    private static int START_PROGRESS = 5;

    ScanFragmentTilt scanTemplateFragment;

    ProgressBar pbScan;
    RelativeLayout rlFront;
    TextView tvIntro1;
    TextView tvIntro2;
    ImageView ivIntroScreen;

    public ScanProgressBar() {

    }

    public void init(ScanFragmentTilt scanTemplateFragment) {
        this.scanTemplateFragment = scanTemplateFragment;
        pbScan = scanTemplateFragment.pbScan;
        rlFront = scanTemplateFragment.rlFront;
        ivIntroScreen = scanTemplateFragment.ivIntroScreen;
        tvIntro1 = scanTemplateFragment.tvIntro1;
        tvIntro2 = scanTemplateFragment.tvIntro2;

        // Example: a Y length of 1920 gives 64 here, so the intro image becomes 320 by 320.
        dimensionBackground = (int) (MetricsUtil.getDisplayYlength(scanTemplateFragment.getContext())/30.0F);
        RelativeLayout.LayoutParams paramsIntro = (RelativeLayout.LayoutParams) ivIntroScreen.getLayoutParams();
        paramsIntro.width = dimensionBackground*5;
        paramsIntro.height = dimensionBackground*5;
        ivIntroScreen.setLayoutParams(paramsIntro);
    }

    /**
     * Reset all progressbar parts
     */
    public void reset() {

        // Clears the image so no picture from the previous scan shows before the next
        // showScanState.
        ivIntroScreen.setImageDrawable(null);

        progress = START_PROGRESS;

        if(animation != null && animation.isRunning()){
            animation.cancel();
        }

        // Sets the bar directly instead of animating, after cancelling any animator that would
        // otherwise keep moving it away from the start value.
        pbScan.setProgress(progress);

    }

    public void labelDetected(){
        labelCount++;
        // Every eighth call resets the counter and advances the display, so calls 8, 16 and 24
        // each reach changeHoloImage.
        if(labelCount >= 8) {
            labelCount = 0;
            changeHoloImage();
        }
    }

    /** ***************************************************************
     ************************************************** ANIMATION HOLO
     ****************************************************************/
    protected void changeHoloImage() {
        // Read as a boxed Long; each comparison with 1 or 2 unboxes it, and any other ID leaves
        // the image unchanged.
        Long suggestedUsabilityID = CheckIfReal.getCheckIfReal().getSharedPreferences().suggestedUsabilityID().get();
        switch (currentStatus){
            // While a label is still being searched for, detections do not move the bar.
            case FindingLabel:
                break;
            case UsabilityIDAvailable:

                // First step after reset: progress jumps from 5 to 20 and the first image of the
                // matching set is shown.
                if(progress == START_PROGRESS){

                    progress = 20;
                    setProgress(progress);

                    if(suggestedUsabilityID == 1) {
                        setIntroImageBackgroundDrawable(R.drawable.intro_rounded_1);
                    }else if(suggestedUsabilityID == 2) {
                        setIntroImageBackgroundDrawable(R.drawable.intro_shield_1);
                    }

                }else{
                    // Capped at 80 so only the authenticated state fills the bar; 70 becomes 80,
                    // and at 80 it stays there.
                    if (progress < 80) {
                        progress = progress + 10;
                        setProgress(progress);
                    }

                    // The image follows the new value: 30 or 40 selects image 2, 50 or 60 image 3,
                    // and 70 or 80 image 4.
                    if (progress <= 40) {
                        if(suggestedUsabilityID == 1) {
                            setIntroImageBackgroundDrawable(R.drawable.intro_rounded_2);
                        }else if(suggestedUsabilityID == 2) {
                            setIntroImageBackgroundDrawable(R.drawable.intro_shield_2);
                        }
                    }else if (progress <= 60) {
                        if(suggestedUsabilityID == 1) {
                            setIntroImageBackgroundDrawable(R.drawable.intro_rounded_3);
                        }else if(suggestedUsabilityID == 2) {
                            setIntroImageBackgroundDrawable(R.drawable.intro_shield_3);
                        }
                    }else if (progress <= 80) {
                        if(suggestedUsabilityID == 1) {
                            setIntroImageBackgroundDrawable(R.drawable.intro_rounded_4);
                        }else if(suggestedUsabilityID == 2) {
                            setIntroImageBackgroundDrawable(R.drawable.intro_shield_4);
                        }
                    }
                }

                break;
            case AuthenticationCompleted:
                // Completion always fills the bar and shows image 5 of the set for the stored ID.
                progress = 100;
                setProgress(progress);

                long completedUsabilityID = CheckIfReal.getCheckIfReal().getSharedPreferences().suggestedUsabilityID().get();
                if(completedUsabilityID == 1)
                    setIntroImageBackgroundDrawable(R.drawable.intro_rounded_5);
                else if(completedUsabilityID == 2)
                    setIntroImageBackgroundDrawable(R.drawable.intro_shield_5);
                break;
        }
    }


    // Stores the state first so that the changeHoloImage call inside qrAnimation and holoAnimation
    // switches on the new state.
    public void showScanState(SCAN_STATE state){
        currentStatus = state;
        switch (state){
            case FindingLabel:
                tvIntro1.setText(scanTemplateFragment.getResources().getString(R.string.Intro1_State_1));
                tvIntro2.setText(scanTemplateFragment.getResources().getString(R.string.Intro2_State_1));
                initAnimation();
                break;
            case UsabilityIDAvailable:
                tvIntro1.setText(scanTemplateFragment.getResources().getString(R.string.Intro1_QR_was_read));
                tvIntro2.setText(scanTemplateFragment.getResources().getString(R.string.Intro2_QR_was_read));
                qrAnimation();
                break;
            case AuthenticationCompleted:
                tvIntro1.setText(scanTemplateFragment.getResources().getString(R.string.Intro1_Holo_was_read));
                tvIntro2.setText(scanTemplateFragment.getResources().getString(R.string.Intro2_Holo_was_read));
                holoAnimation();
                break;

        }
    }

    // The parameter shadows the field. The bar animates from its current value to the given one
    // over 500 ms with deceleration, and any earlier animator is cancelled so two never drive the
    // bar at once.
    protected void setProgress(int progress) {
        if(animation != null && animation.isRunning()){
            animation.cancel();
        }
        animation = ObjectAnimator.ofInt(pbScan, "progress", progress);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    protected void initAnimation() {

        // Picks the bracket image by app type; DataMatrixScanner, LTagScanner and DTagScanner
        // share one image, and an unlisted type keeps the current image.
        switch (CheckIfReal.getCheckIfReal().getAppType()) {
            case DataMatrixScanner:
            case LTagScanner:
            case DTagScanner:
                setIntroImageBackgroundDrawable(R.drawable.bracket_1_intro_dtag);
                break;
            case QTagScanner:
                setIntroImageBackgroundDrawable(R.drawable.bracket_1_intro_qtag);
                break;
            case HybridScanner:
                setIntroImageBackgroundDrawable(R.drawable.bracket_1_intro_hybrid);
                break;

        }


        // Grows the image from a tenth of its size to full size by the midpoint of the bracket
        // intro duration, then holds full size for the second half.
        ObjectAnimator scaleXBullet1 = ObjectAnimator.ofFloat(ivIntroScreen, "scaleX", 0.1f, 1f, 1f);
        ObjectAnimator scaleYBullet1 = ObjectAnimator.ofFloat(ivIntroScreen, "scaleY", 0.1f, 1f, 1f);

        AnimatorSet scaleBullet1Animation = new AnimatorSet();
        scaleBullet1Animation.setDuration(BracketView.BRACKET_INIT_ANIMATION);
        scaleBullet1Animation.playTogether(scaleXBullet1, scaleYBullet1);
        scaleBullet1Animation.start();

        ivIntroScreen.setVisibility(View.VISIBLE);
    }

    // Replays the scale animation, then calls changeHoloImage, which at the start value takes the
    // first QR step to 20.
    protected void qrAnimation() {
        ObjectAnimator scaleXBullet1 = ObjectAnimator.ofFloat(ivIntroScreen, "scaleX", 0.1f, 1f, 1f);
        ObjectAnimator scaleYBullet1 = ObjectAnimator.ofFloat(ivIntroScreen, "scaleY", 0.1f, 1f, 1f);

        bullet12AnimatorSet = new AnimatorSet();
        bullet12AnimatorSet.setDuration(STATE_CHANGE_ANIMATION);
        bullet12AnimatorSet.playTogether(scaleXBullet1, scaleYBullet1);
        bullet12AnimatorSet.start();

        changeHoloImage();
    }

    /* ***************************************************************
    ************************************************** ANIMATION BULLE 2 TO BULLE 3
    ****************************************************************/

    protected void holoAnimation() {
        // Ends the QR animation so it jumps to its final scale and does not run alongside the new
        // one on the same view.
        if (bullet12AnimatorSet != null && bullet12AnimatorSet.isRunning()) {
            bullet12AnimatorSet.end();
        }

        ObjectAnimator scaleXBullet1 = ObjectAnimator.ofFloat(ivIntroScreen, "scaleX", 0.1f, 1f, 1f);
        ObjectAnimator scaleYBullet1 = ObjectAnimator.ofFloat(ivIntroScreen, "scaleY", 0.1f, 1f, 1f);

        bullet23AnimatorSet = new AnimatorSet();
        bullet23AnimatorSet.setDuration(STATE_CHANGE_ANIMATION);
        bullet23AnimatorSet.playTogether(scaleXBullet1, scaleYBullet1);
        bullet23AnimatorSet.start();

        changeHoloImage();

    }

    // Builds a filled oval of the given size and color.
    private GradientDrawable createDrawableStatusBullet(int size, int nColorFrame) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(nColorFrame);
        drawable.setSize(size, size);
        return drawable;
    }

    // Builds a filled rectangle of the given color with a corner radius of 1.
    private GradientDrawable createDrawableDivider(int nColorFrame) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(nColorFrame);
        drawable.setCornerRadius(1);
        return drawable;
    }

    // Tints the loaded drawable with a LightingColorFilter whose multiplier is 0, so every pixel's
    // RGB becomes the interface color while alpha keeps the image's shape.
    public void setIntroImageBackgroundDrawable(int nImageID){

        Resources res = scanTemplateFragment.getResources();
        Drawable myDrawable = ResourcesCompat.getDrawable(res, nImageID, null);
        myDrawable.setColorFilter(new LightingColorFilter(0, CheckIfReal.getCheckIfReal().getColorInterface().getScan_intro_image()));
        ivIntroScreen.setImageDrawable(myDrawable);
    }
}
