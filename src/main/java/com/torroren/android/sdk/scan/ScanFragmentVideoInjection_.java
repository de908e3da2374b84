/*
 * Extends ScanFragmentVideoInjection with dependency lookup, widget binding, an options menu and
 * thread dispatch around the base fragment's methods. onCreate makes this instance's notifier
 * current while init_ fetches collaborators and registers the fragment as a listener, then puts
 * the previous notifier back. Once onCreateView has stored the root view, onViewCreated triggers
 * onViewChanged, which looks up each widget by id and then calls init and initOverride;
 * onDestroyView clears those references again. Most callbacks run the base method at once on the
 * main thread and otherwise post it there, while initCore runs as a background task. Instances
 * come from builder(), which hands its arguments bundle to the new fragment.
 */
package com.torroren.android.sdk.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper_;
import com.torroren.android.sdk.core.CoreDelegate_;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.scan.bracket.BracketView_;
import com.torroren.android.sdk.scan.camera.CameraDelegate_;
import com.torroren.android.sdk.scan.progressbar.ScanProgressBar;
import com.torroren.android.sdk.scan.progressbar.ScanProgressBar_;
import com.torroren.android.sdk.utils.device.MusicVibrationHandler_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;
import com.torroren.android.sdk.utils.ui.dialogs.DialogFactory_;
import com.torroren.core.Core;
import com.torroren.core.IDelegate;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanFragmentVideoInjection_
    extends ScanFragmentVideoInjection
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment alone; init_ registers the fragment on it and onViewCreated fires it,
     * so widget binding reaches only this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view kept from onCreateView until onDestroyView; internalFindViewById answers null
     * outside that window.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current, or the listener registration would go to
        // whichever notifier another component had installed. init_ also runs before
        // super.onCreate, so preferences, cameraDelegate and the other collaborators are already
        // set when the base onCreate uses them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the returned notifier leaves any outer creation in progress with the notifier
        // it started with.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may build its own view; fragment_scan_tilt is inflated only when it
        // returns null, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_scan_tilt, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared only after super.onDestroyView, so the base teardown can still reach
        // the widgets; dropping them afterwards frees the view hierarchy while the fragment object
        // itself may live on.
        super.onDestroyView();
        contentView_ = null;
        ivTopBarIcon = null;
        rlTopBar = null;
        flScanView = null;
        ivBracketCheck = null;
        rlBracketPreview = null;
        flCameraPreview = null;
        llScanView = null;
        rlLoadingBack = null;
        rlActive = null;
        rlFront = null;
        tvIntro1 = null;
        tvIntro2 = null;
        idIntialConnecting = null;
        ivIntroScreen = null;
        pbIntro = null;
        pbScan = null;
    }

    /**
     * Called from onCreate, after the fragment is attached, which is what makes getActivity()
     * usable for every lookup below.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new SDKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        cameraDelegate = CameraDelegate_.getInstance_(getActivity());
        mvHandler = MusicVibrationHandler_.getInstance_(getActivity());
        avCoreWrapper = AVCoreWrapper_.getInstance_(getActivity());
        coreDelegate = CoreDelegate_.getInstance_(getActivity());
        backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
        bracketViewStd = BracketView_.getInstance_(getActivity());
        dialogFactory = DialogFactory_.getInstance_(getActivity());
        scanProgressBarHybrid = ScanProgressBar_.getInstance_(getActivity());
        // Without this call the fragment manager would not invoke onCreateOptionsMenu, and the
        // flash menu item would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated runs before binding, so inside it the widget fields from an
        // earlier view are still null; binding and init happen only after it returns.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScanFragmentVideoInjection_.FragmentBuilder_ builder() {
        return new ScanFragmentVideoInjection_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the current root view lacks that id, for example when the
        // base onCreateView supplied a different layout.
        ivTopBarIcon = ((ImageView) hasViews.internalFindViewById(R.id.ivTopBarIcon));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        flScanView = ((FrameLayout) hasViews.internalFindViewById(R.id.flScanView));
        ivBracketCheck = ((ImageView) hasViews.internalFindViewById(R.id.ivBracketCheck));
        rlBracketPreview = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlBracketPreview));
        flCameraPreview = ((FrameLayout) hasViews.internalFindViewById(R.id.flCameraPreview));
        llScanView = ((LinearLayout) hasViews.internalFindViewById(R.id.llScanView));
        rlLoadingBack = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlLoadingBack));
        rlActive = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlActive));
        rlFront = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlFront));
        tvIntro1 = ((TextView) hasViews.internalFindViewById(R.id.tvIntro1));
        tvIntro2 = ((TextView) hasViews.internalFindViewById(R.id.tvIntro2));
        idIntialConnecting = ((TextView) hasViews.internalFindViewById(R.id.idIntialConnecting));
        ivIntroScreen = ((ImageView) hasViews.internalFindViewById(R.id.ivIntroScreen));
        pbIntro = ((ProgressBar) hasViews.internalFindViewById(R.id.pbIntro));
        pbScan = ((ProgressBar) hasViews.internalFindViewById(R.id.pbScan));
        // init and then initOverride run only after every widget field is assigned, so both may
        // use them; this is also the first point where they run after each new view.
        init();
        initOverride();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The scan screen menu is inflated first, and the base class may then add or change items
        // in the same menu.
        inflater.inflate(R.menu.av_scan_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the flash toggle is handled here; onFlashOnOffClicked decides whether the event
        // counts as consumed, and any other item goes to the base class.
        if (item.getItemId() == R.id.menu_action_flash_on_off) {
            return (onFlashOnOffClicked());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void showBracket() {
        // On the main thread the base method runs synchronously; from any other thread it is
        // posted with zero delay, so the caller returns before the work has happened and must not
        // rely on its effects yet.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBracket();
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified ScanFragmentVideoInjection_.super is needed because a plain super
                // inside the anonymous Runnable would name Runnable's superclass, not the
                // fragment's base class.
                ScanFragmentVideoInjection_.super.showBracket();
            }
        }
        , 0L);
    }

    @Override
    public void onFindingLabel() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onFindingLabel();
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.onFindingLabel();
            }
        }
        , 0L);
    }

    @Override
    public void onAuthenticating(final String slid) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAuthenticating(slid);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.onAuthenticating(slid);
            }
        }
        , 0L);
    }

    @Override
    public void onShowUsabilityId() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onShowUsabilityId();
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.onShowUsabilityId();
            }
        }
        , 0L);
    }

    @Override
    public void onAuthenticationCompleted(final Core.AuthenticationResult result, final String slid) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAuthenticationCompleted(result, slid);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.onAuthenticationCompleted(result, slid);
            }
        }
        , 0L);
    }

    @Override
    public void onConnectionFailure() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onConnectionFailure();
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.onConnectionFailure();
            }
        }
        , 0L);
    }

    @Override
    public void networkBusyStateChanged(final boolean isBusy, final IDelegate.State currentCoreState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.networkBusyStateChanged(isBusy, currentCoreState);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.networkBusyStateChanged(isBusy, currentCoreState);
            }
        }
        , 0L);
    }

    @Override
    public void onLabelDetected() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLabelDetected();
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.onLabelDetected();
            }
        }
        , 0L);
    }

    @Override
    public void onResult(final DefaultScanFlowDelegate.FlowResult result) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onResult(result);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.onResult(result);
            }
        }
        , 0L);
    }

    @Override
    public void onShowAnimateResultEvent(final DefaultScanFlowDelegate.FlowResult result, final boolean playSoundAndVibrate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onShowAnimateResultEvent(result, playSoundAndVibrate);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.onShowAnimateResultEvent(result, playSoundAndVibrate);
            }
        }
        , 0L);
    }

    @Override
    protected void updateCameraFocusTimer() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateCameraFocusTimer();
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.updateCameraFocusTimer();
            }
        }
        , 0L);
    }

    @Override
    public void setFlash(final boolean value) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setFlash(value);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.setFlash(value);
            }
        }
        , 0L);
    }

    @Override
    public void showToast(final String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(text);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.showToast(text);
            }
        }
        , 0L);
    }

    @Override
    protected void animateForResult(final int backgroundResource, final FinishCallback mAnimationFinishedCallback, final boolean playSoundAndVibrate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.animateForResult(backgroundResource, mAnimationFinishedCallback, playSoundAndVibrate);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.animateForResult(backgroundResource, mAnimationFinishedCallback, playSoundAndVibrate);
            }
        }
        , 0L);
    }

    @Override
    protected void initIntro() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initIntro();
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.initIntro();
            }
        }
        , 0L);
    }

    @Override
    public void showScanState(final ScanProgressBar.SCAN_STATE scanState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showScanState(scanState);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.showScanState(scanState);
            }
        }
        , 0L);
    }

    @Override
    public void initVideoInjection() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.initVideoInjection();
            }
        }
        , 0L);
    }

    @Override
    protected void postFrameToCore(final Bitmap bitmap) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.postFrameToCore(bitmap);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanFragmentVideoInjection_.super.postFrameToCore(bitmap);
            }
        }
        , 0L);
    }

    @Override
    public void initCore() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ScanFragmentVideoInjection_.super.initCore();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught exception handler instead of
                    // ending silently inside the executor, so initialisation failures reach the
                    // process-wide handling.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Carries an arguments bundle through the chained setters of FragmentBuilder and creates the
     * fragment from it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ScanFragmentVideoInjection_.FragmentBuilder_, ScanFragmentVideoInjection>
    {


        @Override
        public ScanFragmentVideoInjection build() {
            // The subclass is created, not the base class, so the dependency lookup, binding and
            // thread dispatch above apply; the return type is still the base type.
            ScanFragmentVideoInjection_ fragment_ = new ScanFragmentVideoInjection_();
            fragment_.setArguments(args);
            return (fragment_);
        }

    }

}
