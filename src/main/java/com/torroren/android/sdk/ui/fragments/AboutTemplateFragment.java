/*
 * Builds the about screen. The top bar and the divider labels take their colours from the colour
 * interface, and a list shows five fixed entries. Two labels show the app version and the core
 * version. When a list entry is tapped, the fragment either asks the inherited handler for a page
 * or, for the last entry, opens the about URL in a viewer. Tapping the app version label more than
 * ten times removes the stored app customization. init is an @AfterViews hook, so it runs only
 * after every @ViewById field has been bound.
 */
package com.torroren.android.sdk.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.branding.remoteconfig.AppCustomizationData;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.pushnotification.firebase.AVFirebaseMessagingService;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.elements.ListItem;
import com.torroren.android.sdk.ui.views.adapter.StdListAdapter;
import com.torroren.android.sdk.utils.device.AppDeviceInfoUtil;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.device.ShortcutCreator;
import com.torroren.core.Core;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_about")
public class AboutTemplateFragment extends AbstractHandlingFragment {
    @ViewById protected ListView lvAbout;
    @ViewById protected RelativeLayout rlTopBar;
    @ViewById protected TextView tvDeviderAppVersion;
    @ViewById protected TextView tvDeviderAbout;
    @ViewById protected TextView tvVersionAppValue;
    @ViewById protected TextView tvVersionCoreValue;
    @ViewById protected TextView tvTopBarTitle;

    protected StdListAdapter menuAdapter;
    protected ListItem[] items;

    @AfterViews
    protected void init() {
        // The hidden tap count is reset whenever the views are bound again, so it starts over each
        // time the view is recreated.
        counter = 0;

        Resources res = getResources();
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        //Set TopBar Color
        rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
        // Forces the bar to the action bar height that MetricsUtil reports. The int cast drops any
        // fractional pixels.
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
        //Text on TopBar Color
        tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());
        //DividerText Color
        tvDeviderAbout.setTextColor(colorInterface.getFragmentDividerText());
        tvDeviderAppVersion.setTextColor(colorInterface.getFragmentDividerText());

        // lvAboutClicked matches rows to these entries by position (0 is EULA and 4 is the
        // website). Reordering or inserting an entry means changing that switch too.
        items = new ListItem[]{
                new ListItem(res.getString(R.string.MenuEula), R.drawable.ic_keyboard_arrow_right_white_24dp),
                new ListItem(res.getString(R.string.AboutTermsOfUse), R.drawable.ic_keyboard_arrow_right_white_24dp),
                new ListItem(res.getString(R.string.AboutPrivacyPolicy), R.drawable.ic_keyboard_arrow_right_white_24dp),
                new ListItem(res.getString(R.string.UsedLibraries), R.drawable.ic_keyboard_arrow_right_white_24dp),
                new ListItem(res.getString(R.string.AboutWebsiteLinkText), R.drawable.ic_keyboard_arrow_right_white_24dp),
        };

        // The adapter is built on the activity, so getActivity must be non-null here. This holds
        // while the fragment's view is bound.
        menuAdapter = new StdListAdapter(getActivity(), items);
        lvAbout.setAdapter(menuAdapter);

        tvVersionAppValue.setText(AppDeviceInfoUtil.getVersion(getActivity()));
        tvVersionCoreValue.setText(Core.getVersion());
    }

    /**
     * Counts taps on the app version label. The count is never reset after a cleanup, so the 11th
     * tap and every later tap run the cleanup again.
     */
    int counter = 0;
    @Click
    protected void tvVersionAppValueClicked() {
        ++counter;
        if (counter > 10) {
            // With no stored customization nothing happens, and the counter just keeps climbing.
            AppCustomizationData appCustomizationData = AVFirebaseMessagingService.getAppCustomization();
            if (appCustomizationData != null) {
                // The shortcut is looked up by the customized app name, so it has to be removed
                // before the customization data is cleared.
                ShortcutCreator.removeShortcut(getContext(), appCustomizationData.appName);

                SDKPreferences_.SDKPreferencesEditor_ sdkPrefsEditor = CheckIfReal.getCheckIfReal().getSharedPreferences().edit();
                // Writes -1 into the primaryColor preference. apply() then saves the edit.
                sdkPrefsEditor.primaryColor().put(-1);
                sdkPrefsEditor.apply();

                AVFirebaseMessagingService.clearAppCustomizationDb();
                Toast.makeText(getActivity(), "App customization cleaned", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * resName ties this handler to item clicks on the lvAbout list.
     */
    @ItemClick(resName = "lvAbout")
    protected void lvAboutClicked(final int position) {
        switch (position) {
            case 0:
                // Each page request passes null as the calling fragment instance.
                onPage(Page.EULA, null);
                break;
            case 1:
                onPage(Page.TERMS_OF_USE, null);
                break;
            case 2:
                onPage(Page.PRIVACY_POLICY, null);
                break;
            case 3:
                onPage(Page.USED_LIBRARIES, null);
                break;
            case 4:
                // Builds an ACTION_VIEW intent from the about URL that CheckIfReal supplies.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CheckIfReal.getCheckIfReal().getAboutUrl()));

                // If no installed app can handle the URL, startActivity would throw. In that case
                // the tap does nothing.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        // Marks the tapped row as checked for every position, including the browser entry and
        // unknown positions.
        lvAbout.setItemChecked(position, true);
    }
}
