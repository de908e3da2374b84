/*
 * Subclass that binds the web view and progress bar of LicenseMultiViewContentFragment and calls
 * its init once the view exists. It registers on its own notifier during onCreate, keeps the root
 * view returned by the parent's onCreateView for lookups, and clears the bound fields in
 * onDestroyView, which is why the parent's web callbacks check them for null. builder() creates
 * instances that take the builder's arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.ui.views.webview.AdvancedWebView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseMultiViewContentFragment_
    extends LicenseMultiViewContentFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public static LicenseMultiViewContentFragment_.FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers it; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // No fallback layout here: the parent inflates the layout named in the arguments.
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        awvLicenseMultiviewContent = null;
        pbLicenseMultiviewContent = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Only listener registration is needed, as this fragment has no injected beans or
        // preferences.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds both views and runs init, which starts loading the page.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        awvLicenseMultiviewContent = ((AdvancedWebView) hasViews.internalFindViewById(R.id.awvLicenseMultiviewContent));
        pbLicenseMultiviewContent = ((ProgressBar) hasViews.internalFindViewById(R.id.pbLicenseMultiviewContent));
        // init runs after both fields are bound, since it uses both.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LicenseMultiViewContentFragment_.FragmentBuilder_, LicenseMultiViewContentFragment>
    {


        @Override
        public LicenseMultiViewContentFragment build() {
            LicenseMultiViewContentFragment_ fragment_ = new LicenseMultiViewContentFragment_();
            // The builder's arguments must include the layout id and position, because
            // onCreateView reads both.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
