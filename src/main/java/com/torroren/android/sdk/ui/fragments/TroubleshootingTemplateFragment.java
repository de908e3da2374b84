/*
 * Lists five troubleshooting options and opens a web page fragment for the one tapped. init colors
 * the top bar and divider from the color interface, sizes the bar to the action bar height and
 * fills the list through StdListAdapter. A tap builds a TroubleshootingWebTemplateFragment_
 * carrying the tapped position and hands it to onPage.
 */
package com.torroren.android.sdk.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.elements.ListItem;
import com.torroren.android.sdk.ui.views.adapter.StdListAdapter;
import com.torroren.android.sdk.utils.device.MetricsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * Show all troubleshooting options.
 */
@EFragment(resName = "fragment_troubleshooting")
public class TroubleshootingTemplateFragment extends AbstractHandlingFragment {

	/**
	 * Top bar title.
	 */
	@ViewById
	protected TextView tvTopBarTitle;

	/**
	 * Background rectangle of top bar.
	 */
	@ViewById
	protected RelativeLayout rlTopBar;

	/**
	 * ListView of options.
	 */
	@ViewById
	protected ListView lvTroubleshooting;

	/**
	 * Adapter to show options.
	 */
	protected StdListAdapter menuAdapter;

	/**
	 * Option items.
	 */
	protected ListItem[] items;

	/**
	 * Divider text
	 */
	@ViewById
	protected TextView tvHelpDivider;

	/**
	 * Init view.
	 */
	@AfterViews
	protected void init() {

		Resources resources = getResources();
		ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();

		rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
		// The top bar height matches the action bar height reported by MetricsUtil.
		rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
		tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());
		tvHelpDivider.setTextColor(colorInterface.getFragmentDividerText());

		// The five entries differ only in their string resource; each uses the same right arrow
		// icon.
		items = new ListItem[] {
				new ListItem(resources.getString(R.string.TroubleshootingOption1), R.drawable.ic_keyboard_arrow_right_white_24dp),
				new ListItem(resources.getString(R.string.TroubleshootingOption2), R.drawable.ic_keyboard_arrow_right_white_24dp),
				new ListItem(resources.getString(R.string.TroubleshootingOption3), R.drawable.ic_keyboard_arrow_right_white_24dp),
				new ListItem(resources.getString(R.string.TroubleshootingOption4), R.drawable.ic_keyboard_arrow_right_white_24dp),
				new ListItem(resources.getString(R.string.TroubleshootingOption5), R.drawable.ic_keyboard_arrow_right_white_24dp)
		};

		menuAdapter = new StdListAdapter(getActivity(), items);

		lvTroubleshooting.setAdapter(menuAdapter);
	}

	/**
	 * Possible menu selection.
	 */
	@ItemClick(resName = "lvTroubleshooting")
	protected void lvTroubleshootingClicked(int position) {
		// The web fragment learns which option to show from the TROUBLESHOOTING_PAGE_WEB_INFO
		// argument, which is the clicked row's zero-based position as the ListView reports it.
		AbstractHandlingFragment troubleshootingWebFragment = new TroubleshootingWebTemplateFragment_();
		Bundle args = new Bundle();
		args.putInt("TROUBLESHOOTING_PAGE_WEB_INFO", position);
		troubleshootingWebFragment.setArguments(args);
		// The new fragment is handed to onPage together with Page.TROUBLESHOOTING_WEB.
		onPage(Page.TROUBLESHOOTING_WEB, troubleshootingWebFragment);
		// Marks the tapped row as checked after the page change has been requested.
		lvTroubleshooting.setItemChecked(position, true);
	}
}
