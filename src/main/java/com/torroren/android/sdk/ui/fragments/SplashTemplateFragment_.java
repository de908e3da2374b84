/*
 * Does the AndroidAnnotations wiring for SplashTemplateFragment. It creates the preferences and
 * background helper before onCreate, and inflates fragment_splash_screen when the parent returns
 * no view. Once the view exists it binds the four views and calls init, and it clears them again
 * in onDestroyView. openMain is overridden to run the parent's version on the UI thread after 100
 * ms. FragmentBuilder_ returns this subclass with the builder's arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashTemplateFragment_
    extends SplashTemplateFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the registration in init_ lands on it, then
        // restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no view before onCreateView or after onDestroyView, so every lookup then yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the layout only when the parent supplied no view.
            contentView_ = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the view references lets the destroyed hierarchy be released; they are bound
        // again on the next onViewChanged.
        rlSplashBackground = null;
        rlAnimatedCircle = null;
        ivLogo = null;
        ivAVLogo = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new SDKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so the views are bound and init has run before onResume starts the
        // animation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rlSplashBackground = hasViews.internalFindViewById(R.id.rlSplashBackground);
        rlAnimatedCircle = hasViews.internalFindViewById(R.id.rlAnimatedCircle);
        ivLogo = hasViews.internalFindViewById(R.id.ivLogo);
        ivAVLogo = hasViews.internalFindViewById(R.id.ivAVLogo);
        // init reads ivLogo, ivAVLogo and rlAnimatedCircle, so it must follow these lookups.
        init();
    }

    @Override
    protected void openMain(final Page openPage) {
        // Posts the parent openMain to the UI thread with a 100 ms delay, so the animation end
        // listener returns before the activity switch happens.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplashTemplateFragment_.super.openMain(openPage);
            }

        }
        , 100L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SplashTemplateFragment>
    {


        @Override
        public SplashTemplateFragment build() {
            SplashTemplateFragment_ fragment_ = new SplashTemplateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
