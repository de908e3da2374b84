/*
 * Supplies the view wiring for TroubleshootingTemplateFragment. It inflates
 * fragment_troubleshooting when the parent returns no view and binds the title, top bar, list and
 * divider once the view is created. It then routes list item clicks to lvTroubleshootingClicked
 * and runs init. onDestroyView drops the view references. FragmentBuilder_ builds this subclass
 * with the builder's arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torroren.android.sdk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TroubleshootingTemplateFragment_
    extends TroubleshootingTemplateFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that init_ registers on it, then restores the
        // previous notifier once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no content view exists, that is before onCreateView or after
        // onDestroyView.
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
            contentView_ = inflater.inflate(R.layout.fragment_troubleshooting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the views lets the destroyed hierarchy be released; onViewChanged binds them
        // again when a new view is created.
        tvTopBarTitle = null;
        rlTopBar = null;
        lvTroubleshooting = null;
        tvHelpDivider = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged binds the views and calls init, so the list has its adapter as soon as the
        // view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTopBarTitle = hasViews.internalFindViewById(R.id.tvTopBarTitle);
        rlTopBar = hasViews.internalFindViewById(R.id.rlTopBar);
        lvTroubleshooting = hasViews.internalFindViewById(R.id.lvTroubleshooting);
        tvHelpDivider = hasViews.internalFindViewById(R.id.tvHelpDivider);
        // The click listener is attached only if the layout contains the list; each tap passes the
        // row position on to lvTroubleshootingClicked.
        if (lvTroubleshooting != null) {
            lvTroubleshooting.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TroubleshootingTemplateFragment_.this.lvTroubleshootingClicked(position);
                }

            }
            );
        }
        // init runs last because it reads every bound view.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TroubleshootingTemplateFragment>
    {


        @Override
        public TroubleshootingTemplateFragment build() {
            // Returns this subclass rather than the base class, so the view wiring above applies
            // to built instances.
            TroubleshootingTemplateFragment_ fragment_ = new TroubleshootingTemplateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
