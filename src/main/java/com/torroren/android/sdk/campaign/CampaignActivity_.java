/*
 * A subclass of CampaignActivity for the AndroidAnnotations library. It builds the preferences and
 * injected beans before the parent's onCreate, and rebinds the web view field each time a content
 * view is set. It also inflates the options menu, offers intent builders for starting the screen,
 * and makes sure initCampaign runs on the main thread.
 */
package com.torroren.android.sdk.campaign;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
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

public final class CampaignActivity_ extends CampaignActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds listeners registered during init_; it is the global notifier only while onCreate runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run before super.onCreate, because the parent's onCreate calls avCoreWrapper.
        // The previous notifier is put back afterwards so that later registrations do not land on
        // this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new SDKPreferences_(this);
        // Registers this activity so that onViewChanged runs after each setContentView.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avCoreWrapper = AVCoreWrapper_.getInstance_(this);
        backgroundFaktory = BackgroundFaktory_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent's override sets up the toolbar first; the notify call then binds
        // advancedWebView, so code in openURL after setContentView sees the field set.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CampaignActivity_.IntentBuilder_ intent(Context context) {
        return new CampaignActivity_.IntentBuilder_(context);
    }

    public static CampaignActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CampaignActivity_.IntentBuilder_(supportFragment);
    }

    public static CampaignActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CampaignActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Becomes null when the new layout has no advancedWebView, such as the default result
        // layout; the parent's null checks depend on this.
        advancedWebView = ((AdvancedWebView) hasViews.internalFindViewById(R.id.advancedWebView));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the back, forward and refresh items that onOptionsItemSelected handles.
        this.getMenuInflater().inflate(R.menu.av_web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Remembers which kind of caller built it, so startForResult can start the screen through that
     * same caller.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<CampaignActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, CampaignActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CampaignActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CampaignActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a framework fragment, then an Activity context.
            // A plain Context cannot receive results, so the screen is simply started.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, this.lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, this.lastOptions);
                    } else {
                        context.startActivity(intent, this.lastOptions);
                    }
                }
            }
            return new PostActivityStarter(this.context);
        }

    }

    @Override
    protected void initCampaign() {
        // Runs at once when already on the main thread; otherwise it is posted there with no delay
        // under an empty id.
        if (Thread.currentThread()==Looper.getMainLooper().getThread()) {
            super.initCampaign();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CampaignActivity_.super.initCampaign();
                }

            }
            , 0L);
        }
    }
}
