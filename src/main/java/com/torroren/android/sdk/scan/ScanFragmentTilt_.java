/*
 * Subclass of ScanFragmentTilt that supplies its helpers, binds its layout views, handles its menu
 * and moves selected calls onto the right thread. In onCreate, init_ fills the helper fields and
 * registers this object for view callbacks. The view comes from super.onCreateView or from the
 * tilt layout, and once it exists onViewCreated leads to onViewChanged, which binds every view
 * field before calling init() and initOverride(). onDestroyView clears those fields again. The UI
 * methods below run their base version on the main thread, and initCore runs its base version on a
 * background thread.
 */
package com.torroren.android.sdk.scan;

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

/**
 * Instances should come from builder(), so that this subclass rather than the bare base class is
 * created and its setup runs.
 */
public final class ScanFragmentTilt_
    extends ScanFragmentTilt
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate; its notifyViewChanged call in onViewCreated
     * is what triggers view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; null before that call and after onDestroyView, which makes view
     * lookups return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registerOnViewChangedListener
        // call inside init_ adds this fragment to onViewChangedNotifier_. The previous notifier is
        // put back afterwards so later registrations elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that preferences and helper fields are already set when
        // the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked, so a view of an unexpected type fails with ClassCastException where
     * the result is assigned, not here.
     */
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may supply its own view; the tilt layout is inflated only when it returns
        // null, without attaching it to container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_scan_tilt, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old view hierarchy be garbage collected while the
        // fragment lives on; onViewChanged binds them again when a new view is created.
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
     * Each helper is obtained through getInstance_ with the hosting activity, so this needs an
     * attached activity, which onCreate provides.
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
        // Without this, onCreateOptionsMenu is not called and the flash menu item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Goes on to onViewChanged, so view fields are bound only after super.onViewCreated has
        // returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose build() creates this subclass with the builder's arguments attached.
     */
    public static ScanFragmentTilt_.FragmentBuilder_ builder() {
        return new ScanFragmentTilt_.FragmentBuilder_();
    }

    /**
     * Looks up each field by id in the current content view; any id missing from the layout leaves
     * its field null. init() and initOverride() run last, in that order, so both can rely on the
     * bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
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
        init();
        initOverride();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items are inflated before super runs, so the base class sees the flash item already in
        // the menu.
        inflater.inflate(R.menu.av_scan_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The flash toggle returns whatever onFlashOnOffClicked reports as handled; every other
        // item goes to the base class.
        if (item.getItemId() == R.id.menu_action_flash_on_off) {
            return onFlashOnOffClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void showBracket() {
        // On the main thread the base method runs at once. From any other thread it is posted to
        // the main looper with no delay and this call returns right away, so callers must not
        // expect the work to be finished when it returns. The same rule holds for each UI method
        // below.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBracket();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.showBracket();
                }
            }
            , 0);
        }
    }

    /**
     * Detection callbacks such as this one may come from a background thread; they are sent to the
     * main thread because the base handler updates views.
     */
    public void onFindingLabel() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onFindingLabel();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.onFindingLabel();
                }
            }
            , 0);
        }
    }

    /**
     * The label id is final so the posted runnable can capture it; it reaches the base method
     * unchanged.
     */
    public void onAuthenticating(final String slid) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAuthenticating(slid);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.onAuthenticating(slid);
                }
            }
            , 0);
        }
    }

    public void onShowUsabilityId() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onShowUsabilityId();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.onShowUsabilityId();
                }
            }
            , 0);
        }
    }

    /**
     * Both the result and the label id are captured as they are at call time and passed unchanged
     * to the base handler on the main thread.
     */
    public void onAuthenticationCompleted(final Core.AuthenticationResult result, final String slid) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAuthenticationCompleted(result, slid);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.onAuthenticationCompleted(result, slid);
                }
            }
            , 0);
        }
    }

    public void onConnectionFailure() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onConnectionFailure();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.onConnectionFailure();
                }
            }
            , 0);
        }
    }

    /**
     * The busy flag and core state are captured when this is called, so a later change does not
     * alter what the posted call receives.
     */
    public void networkBusyStateChanged(final boolean isBusy, final IDelegate.State currentCoreState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.networkBusyStateChanged(isBusy, currentCoreState);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.networkBusyStateChanged(isBusy, currentCoreState);
                }
            }
            , 0);
        }
    }

    public void onLabelDetected() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLabelDetected();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.onLabelDetected();
                }
            }
            , 0);
        }
    }

    public void onResult(final DefaultScanFlowDelegate.FlowResult result) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onResult(result);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.onResult(result);
                }
            }
            , 0);
        }
    }

    /**
     * When called from a background thread, several results posted one after another run on the
     * main thread in the order they were posted.
     */
    public void onShowAnimateResultEvent(final DefaultScanFlowDelegate.FlowResult result, final boolean playSoundAndVibrate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onShowAnimateResultEvent(result, playSoundAndVibrate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.onShowAnimateResultEvent(result, playSoundAndVibrate);
                }
            }
            , 0);
        }
    }

    /**
     * Runs the base timer update on the main thread, either at once or after a post.
     */
    protected void updateCameraFocusTimer() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateCameraFocusTimer();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.updateCameraFocusTimer();
                }
            }
            , 0);
        }
    }

    public void setFlash(final boolean value) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setFlash(value);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.setFlash(value);
                }
            }
            , 0);
        }
    }

    public void showToast(final String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(text);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.showToast(text);
                }
            }
            , 0);
        }
    }

    /**
     * The resource id, callback and sound flag are captured for the posted call; the callback is
     * passed to the base method unchanged.
     */
    protected void animateForResult(final int backgroundResource, final FinishCallback callback, final boolean playSoundAndVibrate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.animateForResult(backgroundResource, callback, playSoundAndVibrate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.animateForResult(backgroundResource, callback, playSoundAndVibrate);
                }
            }
            , 0);
        }
    }

    /**
     * Intro setup touches views, so it is sent to the main thread the same way.
     */
    protected void initIntro() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initIntro();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.initIntro();
                }
            }
            , 0);
        }
    }

    @Override
    public void showScanState(final ScanProgressBar.SCAN_STATE scanState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showScanState(scanState);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentTilt_.super.showScanState(scanState);
                }
            }
            , 0);
        }
    }

    /**
     * The opposite of the UI methods: the base initCore always runs on a background thread, even
     * when called from the main thread, and this method returns before it completes.
     */
    public void initCore() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Throwables are passed to the thread's default uncaught exception handler rather
                // than lost inside the executor.
                try {
                    ScanFragmentTilt_.super.initCore();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder whose generic parameters let its inherited argument setters return this builder for
     * chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ScanFragmentTilt_.FragmentBuilder_, ScanFragmentTilt>
    {

        @Override
        public ScanFragmentTilt build() {
            ScanFragmentTilt_ fragment = new ScanFragmentTilt_();
            // The arguments bundle set up through the builder becomes the fragment's arguments
            // before the fragment is returned.
            fragment.setArguments(args);
            return fragment;
        }

    }

}
