/*
 * Shows a list screen under a branded top bar: the rows are the entries of the used_libraries
 * string array, followed by one row holding the text from Core.getThirdPartyLicenses(). The bar's
 * colours come from the CheckIfReal color interface, and init runs once the views are bound.
 */
package com.torroren.android.sdk.ui.fragments;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.core.Core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The libraries the app uses, each with its licence, then the engine's own third-party licences.
 */
@EFragment(resName = "fragment_used_libraries")
public class UsedLibrariesFragment extends AbstractHandlingFragment {

    @ViewById
    protected RelativeLayout rlTopBar;
    @ViewById
    protected TextView tvTopBarTitle;
    @ViewById
    protected ListView lvUsedLibraries;

    @AfterViews
    protected void init() {
        ColorInterface cif = CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(cif.getFragmentTitleBackground());
        // The bar height is set through its layout params to the action bar length, cast to int so
        // any fractional pixels are dropped.
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(cif.getFragmentTitleText());
        tvTopBarTitle.setText(R.string.UsedLibraries);

        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList first; adding
        // the licence row to the asList view directly would throw UnsupportedOperationException.
        List<String> rows = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.used_libraries)));
        rows.add(Core.getThirdPartyLicenses());
        lvUsedLibraries.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
