/*
 * Builds and drives the scan bracket overlay and the no-connection state of a ScanFragment.
 * createBracketView sizes and places the single BracketRectangleView, and
 * startInitBracketAnimation zooms it in, then gives it the camera delegate and tells the fragment.
 * showNetworkError swaps in an error layout, stops frames to core and starts a once-per-second
 * timer that calls the fragment's initCore once ServiceManager reports online. stop cancels that
 * timer and the bracket animation. The bracket and the timer outlive any one fragment, because the
 * class is a singleton bean.
 */
package com.torroren.android.sdk.scan.bracket;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.core.services.ServiceManager;
import com.torroren.android.sdk.scan.ScanFragment;
import com.torroren.android.sdk.scan.ScanFragmentTilt;
import com.torroren.android.sdk.utils.device.MetricsUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class BracketView {

    /**
     * Duration in milliseconds of each of the two scale animations in startInitBracketAnimation;
     * it is public, static and not final, so other code can change it.
     */
    public static int BRACKET_INIT_ANIMATION = 500;
    protected BracketRectangleView bracket;
    /**
     * Timer that polls for connectivity, or null when none runs; startTimer replaces it and stop
     * cancels and clears it.
     */
    Timer reConnectionTimer;

    @Bean
    protected ServiceManager serviceManager;

    /**
     * The bracket width is the display's X length divided by 1.5, centred horizontally; e.g. a
     * 1080 px display gives width 720 and x 540, with y at half of rlFront's Y position.
     */
    public void createBracketView(ScanFragment scanFragment) {

        // Calculate bracket width and position to display it centered
        float bracketWidth = MetricsUtil.getDisplayXlength(scanFragment.getContext())/1.5f;
        float bracketXlocation = MetricsUtil.getDisplayXlength(scanFragment.getContext()) / 2.0f;
        float bracketYlocation = scanFragment.rlFront.getY() / 2.0f;

        // For a rotation of 90 or 180 degrees, the Y length sets the width and centres y, and x
        // becomes half of rlFront's X position.
        int rot = scanFragment.cameraDelegate.getDisplayRotation();
        if (rot == 90 || rot == 180) {
            bracketWidth = MetricsUtil.getDisplayYlength(scanFragment.getContext())/1.5f;
            bracketYlocation = MetricsUtil.getDisplayYlength(scanFragment.getContext()) / 2.0f;
            bracketXlocation = scanFragment.rlFront.getX() / 2.0f;
        }

        // Only the first call builds the bracket; later calls compute sizes but keep the existing
        // view, so a new size or context is not applied.
        if (bracket == null) {
            bracket = new BracketRectangleView(scanFragment.getContext(), bracketXlocation, bracketYlocation, bracketWidth);
        }
    }

    /**
     * Acts only on a ScanFragmentTilt: it shows the progress bar and the talking-to-server text
     * and hides the intro image and texts; other fragments are left unchanged.
     */
    public void showNetworkBusyView(ScanFragment scanFragment) {
        if (scanFragment instanceof ScanFragmentTilt) {
            ((ScanFragmentTilt)scanFragment).pbIntro.setVisibility(View.VISIBLE);
            ((ScanFragmentTilt)scanFragment).idIntialConnecting.setVisibility(View.VISIBLE);
            ((ScanFragmentTilt)scanFragment).idIntialConnecting.setText(R.string.TalkingToServer);
            ((ScanFragmentTilt)scanFragment).ivIntroScreen.setVisibility(View.INVISIBLE);
            ((ScanFragmentTilt)scanFragment).tvIntro1.setVisibility(View.INVISIBLE);
            ((ScanFragmentTilt)scanFragment).tvIntro2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverses showNetworkBusyView by hiding the progress views and restoring the intro image and
     * texts.
     */
    public void removeNetworkBusyView(ScanFragment scanFragment) {
        if (scanFragment instanceof ScanFragmentTilt) {
            ((ScanFragmentTilt)scanFragment).pbIntro.setVisibility(View.INVISIBLE);
            ((ScanFragmentTilt)scanFragment).idIntialConnecting.setVisibility(View.INVISIBLE);
            ((ScanFragmentTilt)scanFragment).ivIntroScreen.setVisibility(View.VISIBLE);
            ((ScanFragmentTilt)scanFragment).tvIntro1.setVisibility(View.VISIBLE);
            ((ScanFragmentTilt)scanFragment).tvIntro2.setVisibility(View.VISIBLE);
        }
    }

    public BracketRectangleView getBracketView() {
        return bracket;
    }

    /**
     * The bracket instance is kept for reuse; only its animation is stopped.
     */
    public void stop() {
        if (reConnectionTimer != null) {
            reConnectionTimer.cancel();
            reConnectionTimer = null;
        }

        if (bracket != null) {
            bracket.stopAnimation();
        }

    }

    public void showNetworkError(final ScanFragment scanFragment) {
        // hide bracket and the preview and replace with a sorry image
        scanFragment.setFlash(false);
        // Skipping when rlLoadingBack already has children keeps repeated error calls from
        // stacking several overlays.
        if (scanFragment.rlLoadingBack.getChildCount() == 0) {

            LayoutInflater inflater = LayoutInflater.from(scanFragment.getContext());
            RelativeLayout preview = (RelativeLayout) inflater.inflate(R.layout.no_server_connection, null, false);
            preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView ivNoServerConnection = preview.findViewById(R.id.ivNoServerConnection);
            if (ivNoServerConnection != null) {
                // The sorry image is a square whose side is the display X length divided by 2.5,
                // e.g. 432 px for a 1080 px display.
                ivNoServerConnection.getLayoutParams().height = (int) (MetricsUtil.getDisplayXlength(scanFragment.getContext())/2.5f);
                ivNoServerConnection.getLayoutParams().width = (int) (MetricsUtil.getDisplayXlength(scanFragment.getContext())/2.5f);
                ivNoServerConnection.requestLayout();
            }
            if(scanFragment.rlBracketPreview != null) {
                scanFragment.rlBracketPreview.removeAllViews();
            }
            scanFragment.rlLoadingBack.addView(preview);
        }

        // Frames stay away from core while offline; the timer later calls initCore.
        scanFragment.cameraDelegate.setSendFramesToCore(false);

        // periodically check if we have a connection again..
        startTimer(scanFragment);
        showNetworkBusyView(scanFragment);
    }

    /**
     * Requires createBracketView to have built the bracket first, because the end listener
     * dereferences it. Both axes scale from 0.1 to 1.2 to 1.0 over BRACKET_INIT_ANIMATION ms, and
     * only scaleY carries the listener, since both animations share one duration.
     */
    public void startInitBracketAnimation(final ScanFragment scanFragment) {
        // animate the initial bracket presentation
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(bracket, "scaleX", 0.1f, 1.2f, 1.0f);
        scaleX.setDuration(BRACKET_INIT_ANIMATION);
        scaleX.start();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(bracket, "scaleY", 0.1f, 1.2f, 1.0f);
        scaleY.setDuration(BRACKET_INIT_ANIMATION);
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation ends, the bracket takes the camera delegate's metrics before
                // the fragment is told the intro animation finished.
                bracket.setMetricsVPandCamera(scanFragment.cameraDelegate);
                scanFragment.initBracketAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleY.start();
    }


    protected void startTimer(final ScanFragment scanFragment) {

        // A timer of an earlier call is stopped, so only one checks the connection.
        if (reConnectionTimer != null) {
            reConnectionTimer.cancel();
        }
        reConnectionTimer = new Timer();

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, so initCore is called off the UI thread; the
                // timer is cancelled on success, so each startTimer leads to at most one initCore.
                if(serviceManager.isOnline()) {
                    if(reConnectionTimer != null) {
                        reConnectionTimer.cancel();
                    }
                    // we have data connection again, reinitialize!
                    scanFragment.initCore();
                }
            }
        };

        // The first check comes after one second, then one every second until the device is online
        // or stop runs.
        reConnectionTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }
}
