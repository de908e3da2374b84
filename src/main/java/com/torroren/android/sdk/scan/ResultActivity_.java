/*
 * Subclass that supplies what the annotations on ResultActivity ask for. It fills the preference,
 * core wrapper and background factory fields before onCreate, rebinds advancedWebView after every
 * content change, and routes the two @UiThread methods through the main-thread executor.
 * IntentBuilder_ builds intents targeting this subclass and starts them from a Context, a
 * framework Fragment or an AndroidX Fragment.
 */
package com.torroren.android.sdk.scan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper_;
import com.torroren.android.sdk.ui.views.webview.AdvancedWebView;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResultActivity_
    extends ResultActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so that the listener registration in init_ attaches to
        // it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so avCoreWrapper is already set when
        // ResultActivity.onCreate reads from it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T  internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new SDKPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avCoreWrapper = AVCoreWrapper_.getInstance_(this);
        backgroundFaktory = BackgroundFaktory_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // ResultActivity.setContentView styles the toolbar first. The notification then makes
        // onViewChanged look up advancedWebView in the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResultActivity_.IntentBuilder_ intent(Context context) {
        return new ResultActivity_.IntentBuilder_(context);
    }

    public static ResultActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ResultActivity_.IntentBuilder_(fragment);
    }

    public static ResultActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ResultActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This is null when the current layout has no view with this id. In that case
        // onBackPressed skips web history and finishes.
        advancedWebView = (AdvancedWebView) hasViews.internalFindViewById(R.id.advancedWebView);
    }

    @Override
    protected void startCampaignPageDelayed() {
        // The 2500 ms delay matches SPLASH_DISPLAY_TIME. The checks on backPressed and onPaused
        // inside the superclass method run only when the task fires.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultActivity_.super.startCampaignPageDelayed();
            }
        }, 2500L);
    }

    @Override
    protected void startCampaignPage() {
        // Already on the main thread, the call runs synchronously. From any other thread it is
        // posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startCampaignPage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ResultActivity_.super.startCampaignPage();
                }
            }, 0L);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ResultActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ResultActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // A fragment-based builder uses the fragment's host activity as its context.
            super(fragment.getActivity(), ResultActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ResultActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is AndroidX fragment, then framework fragment, then Activity context. A
            // context that is not an Activity can only start the activity, so no result comes
            // back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
