/*
 * Extends ScanFragment to supply its collaborators, inflate and bind its views, and route its
 * callbacks to the right thread. During onCreate the collaborators are fetched from the hosting
 * activity, and this fragment registers as a view-change listener. Once the view exists,
 * onViewChanged looks up each view by id into the parent's fields and then calls init(). Most
 * overridden callbacks run the parent's body directly on the main thread and otherwise post it
 * there, while initCore runs the parent's body on a background executor. onDestroyView clears
 * every bound view reference.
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
import android.widget.RelativeLayout;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper_;
import com.torroren.android.sdk.core.CoreDelegate_;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.scan.bracket.BracketView_;
import com.torroren.android.sdk.scan.camera.CameraDelegate_;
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

public final class ScanFragment_
  extends ScanFragment
  implements HasViews, OnViewChangedListener
{

    /**
     * Root returned from onCreateView and the only place internalFindViewById searches; it is
     * non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;
    /**
     * One notifier per instance: init_ registers this fragment on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches to it; the notifier that was current before is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the parent's onCreate already sees its preferences,
        // delegates and options-menu flag set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup at those times
        // binds its field to null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins; the fragment_scan layout is inflated only as a
        // fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_scan, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping these references after the parent's teardown lets the old hierarchy be garbage
        // collected, and makes later lookups return null instead of stale views.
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
    }

    private void init_(Bundle savedInstanceState) {
        // Each collaborator is obtained with the hosting activity as context, which is attached by
        // the time onCreate runs.
        preferences = new SDKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        cameraDelegate = CameraDelegate_.getInstance_(getActivity());
        mvHandler = MusicVibrationHandler_.getInstance_(getActivity());
        avCoreWrapper = AVCoreWrapper_.getInstance_(getActivity());
        coreDelegate = CoreDelegate_.getInstance_(getActivity());
        backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
        bracketViewStd = BracketView_.getInstance_(getActivity());
        dialogFactory = DialogFactory_.getInstance_(getActivity());
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected below would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the listener registered in init_, which leads to onViewChanged searching the view
        // returned by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates a builder that collects fragment arguments; build() applies them to a new instance.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the inflated layout leaves its field null, and a view of another type
        // under the same id makes the cast throw ClassCastException.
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
        // init() runs last, after all ten fields are bound, so it may rely on each of them.
        init();
    }

    public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, ScanFragment>
    {


        @Override
        public ScanFragment build() {
            // The concrete subclass is instantiated so the wiring above runs, even though the
            // declared return type is the parent.
            ScanFragment_ fragment_ = new ScanFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items are inflated before the parent's hook runs, so the parent can see and adjust
        // them.
        inflater.inflate(R.menu.av_scan_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the flash toggle is handled here, and its boolean result tells the framework
        // whether the selection was consumed; every other id falls through to the parent.
        if ((item.getItemId() == R.id.menu_action_flash_on_off)) {
            return onFlashOnOffClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void showBracket() {
        // On the main thread the parent runs synchronously; from any other thread it is posted
        // with zero delay, so the caller returns before the parent's body runs. The other UI
        // callbacks below follow the same pattern.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.showBracket();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.showBracket();
                }

            }, 0L);
        }
    }

    @Override
    public void onFindingLabel() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onFindingLabel();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.onFindingLabel();
                }

            }, 0L);
        }
    }

    @Override
    public void onAuthenticating(final String slid) {
        // slid is final so the posted runnable sees the value passed at call time.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onAuthenticating(slid);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.onAuthenticating(slid);
                }

            }, 0L);
        }
    }

    @Override
    public void onShowUsabilityId() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onShowUsabilityId();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.onShowUsabilityId();
                }

            }, 0L);
        }
    }

    @Override
    public void onAuthenticationCompleted(final Core.AuthenticationResult result, final String slid) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onAuthenticationCompleted(result, slid);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.onAuthenticationCompleted(result, slid);
                }

            }, 0L);
        }
    }

    @Override
    public void onConnectionFailure() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onConnectionFailure();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.onConnectionFailure();
                }

            }, 0L);
        }
    }

    @Override
    public void networkBusyStateChanged(final boolean isBusy, final IDelegate.State currentCoreState) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.networkBusyStateChanged(isBusy, currentCoreState);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.networkBusyStateChanged(isBusy, currentCoreState);
                }

            }, 0L);
        }
    }

    @Override
    public void onLabelDetected() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onLabelDetected();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.onLabelDetected();
                }

            }, 0L);
        }
    }

    @Override
    public void onResult(final DefaultScanFlowDelegate.FlowResult result) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            // The result object is handed over by reference, so the parent sees its state as of
            // when the posted task runs.
            super.onResult(result);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.onResult(result);
                }

            }, 0L);
        }
    }

    @Override
    public void onShowAnimateResultEvent(final DefaultScanFlowDelegate.FlowResult result, final boolean playSoundAndVibrate) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onShowAnimateResultEvent(result, playSoundAndVibrate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.onShowAnimateResultEvent(result, playSoundAndVibrate);
                }

            }, 0L);
        }
    }

    @Override
    protected void updateCameraFocusTimer() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.updateCameraFocusTimer();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.updateCameraFocusTimer();
                }

            }, 0L);
        }
    }

    @Override
    public void setFlash(final boolean value) {
        // A flash change requested from a worker thread takes effect only once the main thread
        // processes the posted task.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.setFlash(value);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.setFlash(value);
                }

            }, 0L);
        }
    }

    @Override
    public void showToast(final String text) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.showToast(text);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.showToast(text);
                }

            }, 0L);
        }
    }

    @Override
    protected void animateForResult(final int backgroundResource, final FinishCallback callback, final boolean playSoundAndVibrate) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            // The background resource, callback and sound flag are passed on unchanged; off the
            // main thread the animation starts only when the posted task runs.
            super.animateForResult(backgroundResource, callback, playSoundAndVibrate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragment_.super.animateForResult(backgroundResource, callback, playSoundAndVibrate);
                }

            }, 0L);
        }
    }

    @Override
    public void initCore() {
        // Runs the parent's initCore on a background executor thread and returns at once, so a
        // caller on the main thread is not blocked by core setup.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ScanFragment_.super.initCore();
                } catch (Throwable e) {
                    // Any throwable is handed to the process's default uncaught-exception handler,
                    // so a failure in initCore is reported there rather than ending silently on
                    // the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
