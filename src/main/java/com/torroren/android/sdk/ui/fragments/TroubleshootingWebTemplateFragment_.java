/*
 * Binds the fragment's views and drives its setup through the AndroidAnnotations notifier.
 * onCreate registers this fragment with its own OnViewChangedNotifier, and onCreateView keeps the
 * root view. onViewCreated fires onViewChanged, which looks up the four views by id and then calls
 * init, and onDestroyView clears every view reference. FragmentBuilder_ creates instances with
 * arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TroubleshootingWebTemplateFragment_
        extends TroubleshootingWebTemplateFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped only while init_ runs, so the registration lands
        // on this instance's notifier; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root view, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_troubleshooting_web when the parent class supplies no
        // view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_troubleshooting_web, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references lets the destroyed view hierarchy be released, and it is why the
        // parent checks the loader for null.
        contentView_ = null;
        tvTopBarTitle = null;
        rlTopBar = null;
        wvTroubleshooting = null;
        pbTroubleshooting = null;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged, which binds the fields and then calls init, so init works on the
        // views of the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        wvTroubleshooting = ((WebView) hasViews.internalFindViewById(R.id.wvTroubleshooting));
        pbTroubleshooting = ((ProgressBar) hasViews.internalFindViewById(R.id.pbTroubleshooting));
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TroubleshootingWebTemplateFragment>
    {

        @Override
        public TroubleshootingWebTemplateFragment build() {
            TroubleshootingWebTemplateFragment_ fragment_ = new TroubleshootingWebTemplateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
