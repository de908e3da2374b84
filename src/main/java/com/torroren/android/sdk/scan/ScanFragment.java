/*
 * Drives the scan page through its lifecycle. onResume registers the flow delegate with
 * CoreDelegate, then opens the camera or asks for the camera permission. cameraStarted applies the
 * flash and shows the bracket, and the end of the bracket animation starts the engine in the
 * background. When the engine starts finding a label, frames go to it and a repeating focus notice
 * runs; authenticationCompleted stops both. onPause tears down the camera, the views and the
 * engine services, and drops the flow delegate only if it is still this page's.
 */
package com.torroren.android.sdk.scan;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.CoreDelegate;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.scan.bracket.BracketView;
import com.torroren.android.sdk.scan.camera.CameraDelegate;
import com.torroren.android.sdk.scan.camera.ICameraListener;
import com.torroren.android.sdk.ui.fragments.AbstractHandlingFragment;
import com.torroren.android.sdk.ui.views.recmodule.RecordingModuleHandler;
import com.torroren.android.sdk.ui.views.recmodule.RecordingModuleHandler_;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.device.MusicVibrationHandler;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.android.sdk.utils.ui.dialogs.DialogFactory;
import com.torroren.core.Core;
import com.torroren.core.IDelegate;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The scan page. With the camera permission it opens the camera, shows the bracket, starts the
 * engine and passes the preview frames to it. The engine's events arrive through the flow
 * delegate handed to CoreDelegate and are shown here: the network error with its retry, the
 * authentic and counterfeit results in the result activity, the other results as a result page.
 */
@EFragment(resName = "fragment_scan")
@OptionsMenu(resName = "av_scan_screen")
public class ScanFragment extends AbstractHandlingFragment {

    /**
     * How often the camera is told, while frames go to the engine, that the label is in focus.
     */
    protected static final long CAMERA_FOCUS_INTERVAL = 1000L;

    /**
     * The stored flash choice, read at camera start, after a network error and when the menu
     * toggles it.
     */
    @Pref
    protected SDKPreferences_ preferences;
    @Bean
    public CameraDelegate cameraDelegate;
    @Bean
    protected MusicVibrationHandler mvHandler;
    @Bean
    protected AVCoreWrapper avCoreWrapper;
    @Bean
    protected CoreDelegate coreDelegate;
    @Bean
    protected BackgroundFaktory backgroundFaktory;
    @Bean
    protected BracketView bracketViewStd;
    @Bean
    protected DialogFactory dialogFactory;

    @ViewById
    public ImageView ivTopBarIcon;
    @ViewById
    public RelativeLayout rlTopBar;
    @ViewById
    public FrameLayout flScanView;
    @ViewById
    public ImageView ivBracketCheck;
    @ViewById
    public RelativeLayout rlBracketPreview;
    @ViewById
    public FrameLayout flCameraPreview;
    @ViewById
    public LinearLayout llScanView;
    @ViewById
    public RelativeLayout rlLoadingBack;
    @ViewById
    public RelativeLayout rlActive;
    @ViewById
    public RelativeLayout rlFront;

    /**
     * Created in init, so onPause depends on init having run first.
     */
    protected RecordingModuleHandler recordingModuleHandler;
    /**
     * Built once in init and reused for every camera start, so a resume after a pause reopens the
     * camera with the same listener.
     */
    protected ICameraListener cameraListener;
    /**
     * One instance per fragment. onPause compares CoreDelegate's controller against it by identity
     * before clearing it.
     */
    protected final ScanFlowDelegate scanFlowDelegate = new ScanFlowDelegate();
    /**
     * Bound to the main looper, so the focus runnable always runs on the UI thread.
     */
    protected final Handler focusHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself only while frames still go to the engine, so clearing framesToCore ends
     * the loop at its next run. For example, once started at findingLabel it fires after 1 s, 2 s,
     * 3 s and so on until frames stop.
     */
    protected final Runnable focusNotification = new Runnable() {
        @Override
        public void run() {
            if (cameraDelegate.framesToCore) {
                cameraDelegate.periodicLabelInFocusNotification();
                focusHandler.postDelayed(this, CAMERA_FOCUS_INTERVAL);
            }
        }
    };

    @AfterViews
    protected void init() {
        LogAV.d("ScanFragment, init");
        // Branding colours come from the CheckIfReal singleton, which must already exist when the
        // views are bound.
        ColorInterface colors = CheckIfReal.getCheckIfReal().getColorInterface();
        llScanView.setBackgroundColor(colors.getScan_page_background());
        rlTopBar.setBackgroundColor(colors.getFragmentTitleBackground());
        // The top bar takes the action bar height, truncated to whole pixels.
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
        if (!CheckIfReal.getCheckIfReal().showSplashScreenAvLogo()) {
            ivTopBarIcon.setVisibility(View.INVISIBLE);
        }

        cameraListener = createCameraListener();
        recordingModuleHandler = RecordingModuleHandler_.getInstance_(getActivity());
        recordingModuleHandler.recModulInit(this);

        // A tap on the preview focuses there and meters the light of that spot.
        flScanView.setOnTouchListener((view, event) -> {
            // Acts when the finger lifts, not on touch down. Returning true for every event
            // consumes them all, and performClick keeps the accessibility click path working.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // x and y are pixel positions within flScanView, taken from the event.
                cameraDelegate.setMeteringFocusArea(event.getX(), event.getY());
                cameraDelegate.tapToFocus();
                view.performClick();
            }
            return true;
        });
    }

    @Override
    public void onResume() {
        LogAV.d("ScanFragment, onResume");
        super.onResume();
        // Set before the camera opens, so events from the engine session started later reach this
        // page.
        coreDelegate.setFlowController(scanFlowDelegate);
        // Without the permission, only the system request is made here, and the camera stays
        // closed until initCamera is called.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CheckIfReal.PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    public void onPause() {
        LogAV.d("ScanFragment, onPause");
        super.onPause();
        recordingModuleHandler.recModulStop();
        // The focus loop is removed before the camera exits, so a pending focus notice cannot
        // reach a closed camera.
        focusHandler.removeCallbacks(focusNotification);
        bracketViewStd.stop();
        cameraDelegate.exit();
        flCameraPreview.removeAllViews();
        rlBracketPreview.removeAllViews();
        rlLoadingBack.removeAllViews();
        // The engine session ends here; a new one is set up only after the bracket animation on
        // the next camera start.
        avCoreWrapper.stopServices(getContext());
        avCoreWrapper.finalize();
        // Cleared only if no other page has set its own delegate in the meantime, so that page
        // keeps receiving events.
        if (coreDelegate.getFlowController() == scanFlowDelegate) {
            coreDelegate.setFlowController(null);
        }
    }

    /**
     * Opens the camera; its preview fills flCameraPreview. cameraStarted or cameraProblem follows.
     */
    public void initCamera() {
        // A false return means no usable camera; the listener shows a problem dialog and no
        // preview is added.
        if (!cameraDelegate.init(getActivity(), cameraListener)) {
            cameraListener.cameraProblem("No camera on this device");
            return;
        }
        flCameraPreview.addView(cameraDelegate.getPreviewView(),
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A started camera gets the stored flash state and the bracket; a problem is shown in a
     * dialog.
     */
    protected ICameraListener createCameraListener() {
        return new ICameraListener() {
            @Override
            public void cameraProblem(String description) {
                LogAV.e("ScanFragment, cameraProblem: " + description);
                dialogFactory.showErrorDialog(getActivity(), getString(R.string.ResultSorryTitle), description);
            }

            @Override
            public void cameraStarted() {
                LogAV.d("ScanFragment, cameraStarted");
                // The torch is on only if both the user's stored choice and the branding's initial
                // setting say so; for example, stored on with branding off leaves it off.
                setFlash(preferences.isFlashOn().get() && CheckIfReal.getCheckIfReal().getInitialIsFlashOn());
                showBracket();
            }
        };
    }

    /**
     * The bracket grows into place; when it has, initBracketAnimationFinished starts the engine.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showBracket() {
        // Null when the views are not bound, or no longer bound; the bracket is then not shown and
        // the engine is not started.
        if (rlBracketPreview == null) {
            return;
        }
        addBracketView();
        bracketViewStd.startInitBracketAnimation(this);
    }

    /**
     * The bracket view may be reused and still sit in an old parent. Detaching it first avoids the
     * exception Android throws when a view that already has a parent is added.
     */
    private void addBracketView() {
        bracketViewStd.createBracketView(this);
        View bracket = bracketViewStd.getBracketView();
        if (bracket.getParent() != null) {
            ((ViewGroup) bracket.getParent()).removeView(bracket);
        }
        rlBracketPreview.addView(bracket);
    }

    public void initBracketAnimationFinished() {
        LogAV.d("ScanFragment, initBracketAnimationFinished");
        // initCore is marked @Background, so the engine setup runs off the UI thread.
        initCore();
    }

    /**
     * Starts a new engine session, on first start and after the network came back.
     */
    @Background
    public void initCore() {
        LogAV.d("ScanFragment, initCore");
        avCoreWrapper.setup(getContext(), cameraDelegate);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onFindingLabel() {
        LogAV.d("ScanFragment, onFindingLabel");
        // Null once the views are unbound; the event is then dropped, and frames do not start.
        if (rlLoadingBack == null) {
            return;
        }
        // The network error, if shown, gives way to the bracket again, and the torch that it
        // turned off follows the stored setting again.
        if (rlLoadingBack.getChildCount() > 0) {
            rlLoadingBack.removeAllViews();
            addBracketView();
            setFlash(preferences.isFlashOn().get() && CheckIfReal.getCheckIfReal().getInitialIsFlashOn());
        }
        // Each engine session gets its recording folder, if recording is on.
        recordingModuleHandler.recordingInit(false);
        // Frames go to the engine from here until the result arrives or the page pauses.
        cameraDelegate.setSendFramesToCore(true);
        // Restarts the focus loop, dropping any pending run, so that at most one notice is
        // scheduled.
        updateCameraFocusTimer();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onAuthenticating(String slid) {
        LogAV.d("ScanFragment, onAuthenticating");
        recordingModuleHandler.onAuthenticatingREC(slid);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onShowUsabilityId() {
        LogAV.d("ScanFragment, onShowUsabilityId: " + preferences.suggestedUsabilityID().get());
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onAuthenticationCompleted(Core.AuthenticationResult result, String slid) {
        LogAV.d("ScanFragment, onAuthenticationCompleted: " + result);
        // Frames and the focus loop stop as soon as the result is known, before the recording
        // handler hears of it.
        cameraDelegate.setSendFramesToCore(false);
        focusHandler.removeCallbacks(focusNotification);
        recordingModuleHandler.onAuthenticationCompletedREC(result, slid, true);
    }

    /**
     * Authentic and counterfeit sound here and open the result activity; every other result is
     * shown with its own animation and sound.
     */
    public void onAuthenticationShowResult(Core.AuthenticationResult result, String slid) {
        if (result == Core.AuthenticationResult.Authentic || result == Core.AuthenticationResult.Counterfeit) {
            mvHandler.playSoundAndVibrate(getContext());
        }
        // Unlike its neighbours, this method has no UiThread annotation, so it runs on whichever
        // thread calls it.
        scanFlowDelegate.showResult(getActivity(), result, slid);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onConnectionFailure() {
        LogAV.d("ScanFragment, onConnectionFailure");
        // Skipped when the views are unbound; otherwise BracketView shows the error on this page.
        if (rlLoadingBack != null) {
            bracketViewStd.showNetworkError(this);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void networkBusyStateChanged(boolean isBusy, IDelegate.State currentCoreState) {
        LogAV.d("ScanFragment, networkBusyStateChanged: " + isBusy + ", " + currentCoreState);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onLabelDetected() {
        LogAV.d("ScanFragment, onLabelDetected");
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onResult(DefaultScanFlowDelegate.FlowResult result) {
        onResultEvent(result);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onShowAnimateResultEvent(final DefaultScanFlowDelegate.FlowResult result, boolean playSoundAndVibrate) {
        // A result without its own image shows the non-authentic icon.
        int image = result.imageRes != null ? result.imageRes : R.drawable.ic_non_authentic;
        // The result page opens only after the pop animation ends, or at once if the views are
        // unbound.
        animateForResult(image, () -> onResultEvent(result), playSoundAndVibrate);
    }

    /**
     * Keeps telling the camera that the label is in focus while frames go to the engine.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateCameraFocusTimer() {
        // Removing first keeps at most one run pending, so repeated calls reset the 1 s delay
        // instead of stacking runs.
        focusHandler.removeCallbacks(focusNotification);
        focusHandler.postDelayed(focusNotification, CAMERA_FOCUS_INTERVAL);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setFlash(boolean value) {
        cameraDelegate.setFlash(value);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The result's image pops up in the bracket, then the callback runs.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void animateForResult(int backgroundResource, final FinishCallback callback, boolean playSoundAndVibrate) {
        // Sound and vibration start with the animation, not after it.
        if (playSoundAndVibrate) {
            mvHandler.playSoundAndVibrate(getContext());
        }
        // Without views, the callback runs at once so that the result still reaches the page.
        if (ivBracketCheck == null) {
            callback.onFinished();
            return;
        }
        ivBracketCheck.setImageResource(backgroundResource);
        ivBracketCheck.setVisibility(View.VISIBLE);
        AnimatorSet pop = new AnimatorSet();
        // Both axes scale together from 0.1 to 1.2 and back to 1.0, an overshooting pop that lasts
        // as long as the bracket's opening animation.
        pop.playTogether(ObjectAnimator.ofFloat(ivBracketCheck, "scaleX", 0.1f, 1.2f, 1.0f),
            ObjectAnimator.ofFloat(ivBracketCheck, "scaleY", 0.1f, 1.2f, 1.0f));
        pop.setDuration(BracketView.BRACKET_INIT_ANIMATION);
        pop.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view may be unbound by the time the animation ends; the callback runs either
                // way.
                if (ivBracketCheck != null) {
                    ivBracketCheck.setVisibility(View.GONE);
                }
                callback.onFinished();
            }
        });
        pop.start();
    }

    /**
     * The options menu's flash item: switches the torch and remembers it.
     */
    @OptionsItem(resName = "menu_action_flash_on_off")
    protected boolean onFlashOnOffClicked() {
        // Toggles from the stored value, not from the torch's actual state, and saves with apply,
        // which writes asynchronously. This path ignores the branding's initial setting, unlike
        // camera start.
        boolean on = !preferences.isFlashOn().get();
        preferences.edit().isFlashOn().put(on).apply();
        setFlash(on);
        return true;
    }

    /**
     * Hands the engine's events to this page.
     */
    protected class ScanFlowDelegate extends DefaultScanFlowDelegate {

        @Override
        public void findingLabel() {
            onFindingLabel();
        }

        @Override
        public void authenticating(String slid) {
            onAuthenticating(slid);
        }

        @Override
        public void showUsabilityId() {
            onShowUsabilityId();
        }

        @Override
        public void authenticationCompleted(Core.AuthenticationResult authenticationResult, String slid) {
            onAuthenticationCompleted(authenticationResult, slid);
        }

        @Override
        public void connectionFailure() {
            onConnectionFailure();
        }

        @Override
        public void showNetworkBusyStateChanged(boolean busy, IDelegate.State coreState) {
            networkBusyStateChanged(busy, coreState);
        }

        @Override
        public void labelDetected() {
            onLabelDetected();
        }

        @Override
        public void result(FlowResult result) {
            onResult(result);
        }

        @Override
        public void showAnimatedErrorResult(FlowResult result, boolean authComplete) {
            // authComplete is not passed on; the error animation always plays sound and vibration.
            onShowAnimateResultEvent(result, true);
        }
    }
}
