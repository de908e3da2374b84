/*
 * Supplies the start tutorial fragment with the same three page layouts as the main tutorial, with
 * the order reversed for right-to-left layouts so page three comes first there.
 */
package com.torroren.android.scan;

import com.torroren.android.R;
import com.torroren.android.sdk.ui.fragments.TutorialStartTemplateFragment;

import org.androidannotations.annotations.EFragment;

@EFragment(resName = "fragment_tutorial_start")
public class TutorialStartFragmentOverride extends TutorialStartTemplateFragment {

    @Override
    protected int[] createLayouts() {
        return new int[]{
                R.layout.fragment_tutorial1,
                R.layout.fragment_tutorial2,
                R.layout.fragment_tutorial3
        };
    }

    @Override
    protected int[] createLayoutsRTL() {
        return new int[]{
                R.layout.fragment_tutorial3,
                R.layout.fragment_tutorial2,
                R.layout.fragment_tutorial1
        };
    }

}
