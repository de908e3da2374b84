/*
 * A variant of the tutorial start fragment that uses the fragment_tutorial_main layout, brands its
 * top bar and turns off the inherited showButton flag.
 */
package com.torroren.android.sdk.ui.fragments;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.utils.device.MetricsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_tutorial_main")
public class TutorialMainTemplateFragment extends TutorialStartTemplateFragment {

    @ViewById
    protected TextView tvTopBarTitle;
    @ViewById
    protected RelativeLayout rlTopBar;

    /**
     * Colours the top bar and sets its height from MetricsUtil the same way the troubleshooting
     * page does; rlTopBar and tvTopBarTitle must exist in the layout, since they are used without
     * null checks.
     */
    @AfterViews
    protected void initOverride() {
        ColorInterface cif = CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(cif.getFragmentTitleBackground());
        ViewGroup.LayoutParams params = rlTopBar.getLayoutParams();
        params.height = (int)MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(cif.getFragmentTitleText());
        showButton = false;
    }
}
