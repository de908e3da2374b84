/*
 * Binds one titled section of the page list: the header shows the title, and each item row shows
 * its entry's text and navigates by the entry's page when tapped. Activity pages start an activity
 * class obtained from CheckIfReal and finish the current MainTemplateActivity. The incident,
 * result and remaining pages are opened inside that activity through openPage or openResult. The
 * item count is the list size, so bound positions index the list directly.
 */
package com.torroren.android.sdk.ui.elements.sectionedrecyclerview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.incident.IncidentReportFragment;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity;

import java.util.List;

public class HeaderRecyclerViewSection extends StatelessSection {
    private static final String TAG = "HeaderRecyclerViewSection";
    private String title;
    private List<AllPagesItemObject> list;
    private MainTemplateActivity mainTemplateActivity;

    /**
     * The two layout ids go to the superclass as header and item layouts; the list is held by
     * reference, so the count and bindings read it as it is when they run.
     */
    public HeaderRecyclerViewSection(String title, List<AllPagesItemObject> list, MainTemplateActivity mainTemplateActivity) {
        super(R.layout.sectionedrecyclerview_header, R.layout.sectionedrecyclerview_item);
        this.title = title;
        this.list = list;
        this.mainTemplateActivity = mainTemplateActivity;

    }

    @Override
    public int getContentItemsTotal() {
        return list.size();
    }

    /**
     * Item views are wrapped in ItemViewHolder, whose card view receives the click listener set
     * during binding.
     */
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        String itemString = list.get(position).getContents();
        itemHolder.itemContent.setText(itemString);

        // Page and result are read once per binding and captured by the listener, so a tap acts on
        // the entry that was bound at that time.
        final Page page = list.get(position).getPage();
        final DefaultScanFlowDelegate.FlowResult flowResult = list.get(position).getFlowResult();

        itemHolder.direction_card_view.setOnClickListener(view -> {
            Intent intent;
            switch (page) {
                case START_ACTIVITY:
                    intent = new Intent(mainTemplateActivity, CheckIfReal.getCheckIfReal().getStartTemplateActivity());
                    mainTemplateActivity.startActivity(intent);
                    mainTemplateActivity.finish();
                    break;
                case LICENSE_ACTIVITY:
                    intent = new Intent(mainTemplateActivity, CheckIfReal.getCheckIfReal().getLicenseTemplateActivity());
                    mainTemplateActivity.startActivity(intent);
                    mainTemplateActivity.finish();
                    break;
                case TUTORIAL_START_ACTIVITY:
                    intent = new Intent(mainTemplateActivity, CheckIfReal.getCheckIfReal().getTutorialStartTemplateActivity());
                    mainTemplateActivity.startActivity(intent);
                    mainTemplateActivity.finish();
                    break;
                case MAIN_ACTIVITY:
                    intent = new Intent(mainTemplateActivity, CheckIfReal.getCheckIfReal().getMainTemplateActivity());
                    mainTemplateActivity.startActivity(intent);
                    mainTemplateActivity.finish();
                    break;
                // Only this target gets an isAuthentic extra set to true and
                // FLAG_ACTIVITY_NEW_TASK before the current activity finishes.
                case RESULT_ACTIVITY:
                    intent = new Intent(mainTemplateActivity, CheckIfReal.getCheckIfReal().getResultTemplateActivity());
                    intent.putExtra( "isAuthentic", true );
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainTemplateActivity.startActivity(intent);
                    mainTemplateActivity.finish();
                    break;
                case CAMPAIGN_ACTIVITY:
                    intent = new Intent(mainTemplateActivity, CheckIfReal.getCheckIfReal().getResultWebViewTemplateActivity());
                    mainTemplateActivity.startActivity(intent);
                    mainTemplateActivity.finish();
                    break;
                // The incident fragment receives the default incident configuration string under
                // the key incident_config as its arguments before openPage shows it in this
                // activity.
                case INCIDENT_SERVICE:
                    Bundle bundle = new Bundle();
                    String incidentCfg = CheckIfReal.getCheckIfReal().getDefaultIncidentConfig();
                    bundle.putString("incident_config", incidentCfg);

                    IncidentReportFragment incidentFragment = CheckIfReal.getCheckIfReal().createIncidentReport();
                    incidentFragment.setArguments(bundle);

                    mainTemplateActivity.openPage(page, incidentFragment);
                    break;
                // RESULT hands the entry's stored flow result to openResult instead of opening a
                // page.
                case RESULT:
                    mainTemplateActivity.openResult(flowResult);
                    break;
                // Any other page opens in this activity with no fragment supplied.
                default:
                    mainTemplateActivity.openPage(page, null);
                    break;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * The header carries only the section title set in the constructor.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.headerTitle.setText(title);
    }
}
