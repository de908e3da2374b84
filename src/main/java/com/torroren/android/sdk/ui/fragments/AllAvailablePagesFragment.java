/*
 * Shows a catalogue of the SDK's pages in a sectioned RecyclerView, with five headed sections:
 * activities, main, secondary, tool and result pages. Each section's list is built by walking an
 * inclusive range of Page indices between two boundary pages and skipping indices that have no
 * page. This relies on Page keeping each group's indices contiguous and in that order. The result
 * section expands RESULT into six entries, each carrying a prepared flow result. The other entries
 * carry none.
 */
package com.torroren.android.sdk.ui.fragments;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity;
import com.torroren.android.sdk.ui.elements.sectionedrecyclerview.AllPagesItemObject;
import com.torroren.android.sdk.ui.elements.sectionedrecyclerview.HeaderRecyclerViewSection;
import com.torroren.android.sdk.ui.elements.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.core.Core;
import com.torroren.core.IDelegate;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_all_pages_in_sdk")
public class AllAvailablePagesFragment extends AbstractHandlingFragment {
    @ViewById protected TextView tvTopBarTitle;
    @ViewById protected RelativeLayout rlTopBar;
    @ViewById protected RecyclerView rvSectionHeader;

    protected SectionedRecyclerViewAdapter sectionAdapter;

    @AfterViews
    protected void init() {
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        //Action Bar Color
        rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
        // Sizes the bar to the action bar height, cast to int as on the about screen.
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
        //Action Bar Text Color
        tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvSectionHeader.setLayoutManager(linearLayoutManager);
        // Declares that the list's size does not depend on its contents, which lets RecyclerView
        // skip some layout passes.
        rvSectionHeader.setHasFixedSize(true);
        // Create your sections with the list item name, page elements and parent activity
        HeaderRecyclerViewSection activitySection = new HeaderRecyclerViewSection("ACTIVITIES", getActivityDataSource(), (MainTemplateActivity)getActivity());
        HeaderRecyclerViewSection mainSection = new HeaderRecyclerViewSection("MAIN PAGES", getMainPagesDataSource(), (MainTemplateActivity)getActivity());
        HeaderRecyclerViewSection manualSection = new HeaderRecyclerViewSection("SECONDARY PAGES", getSecondaryPagesDataSource(), (MainTemplateActivity)getActivity());
        HeaderRecyclerViewSection toolsSection = new HeaderRecyclerViewSection("TOOL PAGES", getToolPagesDataSource(), (MainTemplateActivity)getActivity());
        HeaderRecyclerViewSection resultSection = new HeaderRecyclerViewSection("RESULT PAGES", getResultPagesDataSource(), (MainTemplateActivity)getActivity());

        // Add sections to the adapter
        sectionAdapter = new SectionedRecyclerViewAdapter();
        // Sections are shown in the order they are added.
        sectionAdapter.addSection(activitySection);
        sectionAdapter.addSection(mainSection);
        sectionAdapter.addSection(manualSection);
        sectionAdapter.addSection(toolsSection);
        sectionAdapter.addSection(resultSection);

        // Add the adapter to the recycler view
        rvSectionHeader.setAdapter(sectionAdapter);
    }

    private List<AllPagesItemObject> getActivityDataSource() {
        List<AllPagesItemObject> data = new ArrayList<>();
        // The loop includes both boundary indices. Page.getByIndex returning null for a gap is
        // skipped by the next check.
        for (int i = Page.START_ACTIVITY.getIndex(); i <= Page.CAMPAIGN_ACTIVITY.getIndex() ; i++) {
            Page page = Page.getByIndex(i);
            if (page != null) {
                // The main activity is left out of the activity list.
                if (page != Page.MAIN_ACTIVITY) {
                    // The null third argument means no flow result is attached.
                    data.add(new AllPagesItemObject(page.toString(), Page.getByIndex(i), null));
                }
            }
        }
        return data;
    }

    private List<AllPagesItemObject> getMainPagesDataSource () {
        List<AllPagesItemObject> data = new ArrayList<>();
        // Covers SCAN through EULA inclusive. Any page whose index falls inside this range appears
        // here.
        for (int i = Page.SCAN.getIndex(); i <= Page.EULA.getIndex() ; i++) {
            Page page = Page.getByIndex(i);
            if (page != null) {
                data.add(new AllPagesItemObject(page.toString(), Page.getByIndex(i), null));
            }
        }
        return data;
    }

    private List<AllPagesItemObject> getSecondaryPagesDataSource() {
        List<AllPagesItemObject> data = new ArrayList<>();
        // Covers TROUBLESHOOTING_WEB through PRIVACY_POLICY inclusive.
        for (int i = Page.TROUBLESHOOTING_WEB.getIndex(); i <= Page.PRIVACY_POLICY.getIndex() ; i++) {
            Page page = Page.getByIndex(i);
            if (page != null) {
                data.add(new AllPagesItemObject(page.toString(), Page.getByIndex(i), null));
            }
        }
        return data;
    }

    private List<AllPagesItemObject> getToolPagesDataSource() {
        List<AllPagesItemObject> data = new ArrayList<>();
        // Covers INCIDENT_SERVICE through RECORDING_MODULE inclusive.
        for (int i = Page.INCIDENT_SERVICE.getIndex(); i <= Page.RECORDING_MODULE.getIndex() ; i++) {
            Page page = Page.getByIndex(i);
            if (page != null) {
                data.add(new AllPagesItemObject(page.toString(), Page.getByIndex(i), null));
            }
        }
        return data;
    }

    private List<AllPagesItemObject> getResultPagesDataSource() {
        List<AllPagesItemObject> data = new ArrayList<>();
        // RESULT adds six entries and every other page adds one. For example, a range holding
        // RESULT and two other pages yields 8 items.
        for (int i = Page.RESULT.getIndex(); i <= Page.RECORDING_RESULT_PAGE.getIndex() ; i++) {
            Page page = Page.getByIndex(i);
            if (page != null) {
                if (page == Page.RESULT) {
                    // Labels are joined with no separator, so each is the page name followed
                    // directly by the case name.
                    data.add(new AllPagesItemObject(page.toString() + "Contradicting Evidence", Page.getByIndex(i), DefaultScanFlowDelegate.getContradictingEvidence(Core.AuthenticationResult.ContradictingEvidence)));
                    data.add(new AllPagesItemObject(page.toString() + "Standard2DCode", Page.getByIndex(i), DefaultScanFlowDelegate.getStandard2DCodeDetectedResult(Core.AuthenticationResult.Standard2DCode)));
                    data.add(new AllPagesItemObject(page.toString() + "Unsupported Label", Page.getByIndex(i), DefaultScanFlowDelegate.getUnsupportedLabelResult(Core.AuthenticationResult.UnsupportedLabel)));
                    data.add(new AllPagesItemObject(page.toString() + "Timeout", Page.getByIndex(i), DefaultScanFlowDelegate.getTimeoutResult(Core.AuthenticationResult.Timeout)));
                    // The unexpected-error case is built from the Error state's name and the fixed
                    // message "Test Error".
                    data.add(new AllPagesItemObject(page.toString() + "Crash Unexpected Error", Page.getByIndex(i), DefaultScanFlowDelegate.getCrashedUnexpectedErrorState(IDelegate.State.Error.name(), "Test Error")));
                    // The update-required case takes only the UpdateRequired state's name.
                    data.add(new AllPagesItemObject(page.toString() + "Update Required", Page.getByIndex(i), DefaultScanFlowDelegate.getUpdateRequiredState(IDelegate.State.UpdateRequired.name())));
                } else {
                    data.add(new AllPagesItemObject(page.toString(), Page.getByIndex(i), null));
                }
            }
        }
        return data;
    }
}
