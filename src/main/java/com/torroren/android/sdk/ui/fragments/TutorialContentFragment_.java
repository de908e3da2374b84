/*
 * Injects the preferences and the BackgroundFaktory bean, and binds the tutorial views before
 * calling init. onCreate runs init_ while this instance's notifier is current, so the injected
 * objects exist before super.onCreate. After onCreateView stores the root, onViewCreated triggers
 * onViewChanged, which looks up the button and the four images, wires the button's click and then
 * calls init. onDestroyView clears each view reference.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialContentFragment_
        extends TutorialContentFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only for init_, so the listener registration targets
        // it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no root view before onCreateView or after onDestroyView, so lookups return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback inflation: the layout always comes from the id stored in the
        // arguments.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        btnContinue = null;
        ivTutorial1 = null;
        ivTutorial2 = null;
        ivTutorial3 = null;
        ivTutorial4 = null;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void init_(Bundle savedInstanceState) {
        // Both injected objects are built from getActivity during onCreate, before any view
        // exists, so init can use them.
        preferences = new SDKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnContinue = ((Button) hasViews.internalFindViewById(R.id.btnContinue));
        ivTutorial1 = hasViews.internalFindViewById(R.id.ivTutorial1);
        ivTutorial2 = hasViews.internalFindViewById(R.id.ivTutorial2);
        ivTutorial3 = hasViews.internalFindViewById(R.id.ivTutorial3);
        ivTutorial4 = hasViews.internalFindViewById(R.id.ivTutorial4);
        // The listener is wired only when the layout has a continue button; pages without one
        // leave the field null.
        if (btnContinue!= null) {
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TutorialContentFragment_.this.btnContinueClicked();
                }
            });
        }
        // init runs after all fields are bound, so its null checks match what the current layout
        // contains.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TutorialContentFragment>
    {

        @Override
        public TutorialContentFragment build() {
            TutorialContentFragment_ fragment_ = new TutorialContentFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
