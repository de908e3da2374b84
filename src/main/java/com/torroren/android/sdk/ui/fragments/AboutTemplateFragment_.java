/*
 * Subclass that wires AboutTemplateFragment to its layout through the AndroidAnnotations view API.
 * onCreate registers the fragment with its own notifier. onViewCreated fires that notifier, and
 * onViewChanged then looks up each view, attaches the version-label click and list item-click
 * listeners, and calls init. onDestroyView drops the view references so they do not outlive the
 * view. Instances come from builder(), which copies the builder's arguments into the fragment.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutTemplateFragment_
    extends AboutTemplateFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so that init_ registers with it. The
        // previous notifier is put back afterwards, so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups give null.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked. If the view at the id has another type, the caller's assignment
        // throws ClassCastException.
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if it supplies one. Otherwise it inflates fragment_about
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view after super, so the old hierarchy can be collected
        // while the fragment itself lives on.
        contentView_ = null;
        lvAbout = null;
        rlTopBar = null;
        tvDeviderAppVersion = null;
        tvDeviderAbout = null;
        tvVersionAppValue = null;
        tvVersionCoreValue = null;
        tvTopBarTitle = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged. This has to follow view creation, because the lookups read
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutTemplateFragment_.FragmentBuilder_ builder() {
        return new AboutTemplateFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null.
        lvAbout = ((ListView) hasViews.internalFindViewById(R.id.lvAbout));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        tvDeviderAppVersion = ((TextView) hasViews.internalFindViewById(R.id.tvDeviderAppVersion));
        tvDeviderAbout = ((TextView) hasViews.internalFindViewById(R.id.tvDeviderAbout));
        tvVersionAppValue = ((TextView) hasViews.internalFindViewById(R.id.tvVersionAppValue));
        tvVersionCoreValue = ((TextView) hasViews.internalFindViewById(R.id.tvVersionCoreValue));
        tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
        // Looks the label up a second time just to attach the click. Without the null guard, a
        // layout lacking the label would throw here.
        View view_tvVersionAppValue = hasViews.internalFindViewById(R.id.tvVersionAppValue);
        if (view_tvVersionAppValue!= null) {
            view_tvVersionAppValue.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Forwards each click to the parent's @Click method, which counts the taps.
                    AboutTemplateFragment_.this.tvVersionAppValueClicked();
                }

            });
        }
        if (lvAbout!= null) {
            lvAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on. The parent, view and row id are ignored.
                    AboutTemplateFragment_.this.lvAboutClicked(position);
                }

            });
        }
        // Runs last, once all fields are bound and the listeners are set, because init
        // dereferences those fields directly.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AboutTemplateFragment_.FragmentBuilder_, AboutTemplateFragment>
    {


        @Override
        public AboutTemplateFragment build() {
            // Attaches the builder's accumulated argument bundle to the new instance.
            AboutTemplateFragment_ fragment_ = new AboutTemplateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
