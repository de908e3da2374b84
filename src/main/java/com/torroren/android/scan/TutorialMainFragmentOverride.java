/*
 * Supplies the base tutorial fragment with three tutorial page layouts, in reversed order for
 * right-to-left layouts, and turns off its button before the base setup runs.
 */
package com.torroren.android.scan;

import com.torroren.android.R;
import com.torroren.android.sdk.ui.fragments.TutorialMainTemplateFragment;

import org.androidannotations.annotations.EFragment;

@EFragment(resName = "fragment_tutorial_main")
public class TutorialMainFragmentOverride extends TutorialMainTemplateFragment {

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

    /**
     * showButton is assigned first so it already holds false when super.init() runs.
     */
    @Override
    protected void init() {
        super.showButton = false;
        super.init();
    }

}
