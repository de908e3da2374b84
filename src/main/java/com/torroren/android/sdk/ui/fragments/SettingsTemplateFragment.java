/*
 * Settings screen with three switches, for sound, vibration and push notifications, each mirroring
 * a boolean in SDKPreferences_. init runs after the views are bound and colours the top bar, the
 * switches and the divider texts. It hides the push-related rows when CheckIfReal reports push
 * notifications disabled, and it sets each switch from its stored value. onResume attaches the
 * listeners that write every toggle back, so the initial setChecked calls in init happen before
 * any listener exists and cause no writes. The nested Recording enum pairs each constant with an
 * index and a lowercase label.
 */
package com.torroren.android.sdk.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(resName = "fragment_settings")
public class SettingsTemplateFragment extends AbstractHandlingFragment {

    @ViewById
    protected TextView tvTopBarTitle;

    @ViewById
    protected RelativeLayout rlTopBar;

    @ViewById
    protected Switch switchSound;
    @ViewById
    protected Switch switchVibration;
    @ViewById
    protected Switch switchPushNotifications;

    @ViewById
    protected RelativeLayout rlAdditionalConfig;
    @ViewById
    protected RelativeLayout rlPushNotifications;

    @ViewById
    protected TextView tvScanOptionMain;
    @ViewById
    protected TextView tvAdditionalOptionMain;


    @Bean
    protected BackgroundFaktory backgroundFaktory;

    @Pref
    protected SDKPreferences_ preferences;


    public enum Recording {

        /**
         * Recording disabled.
         */
        DISABLED(0, "disabled"),
        NORMAL(1, "normal"),
        IMMEDIATELY(2, "immediately");


        /**
         * Returns the constant names in declaration order through name(), not the lowercase field:
         * DISABLED, NORMAL, IMMEDIATELY.
         */
        static public String[] names() {
            Recording[] permissions = values();
            String[] names = new String[permissions.length];

            for (int i = 0; i < permissions.length; i++) {
                names[i] = permissions[i].name();
            }

            return names;
        }

        private int index;
        /**
         * This field holds the lowercase label; it is separate from the enum's own name(), which
         * it does not change.
         */
        private String name;


        Recording(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }
    }

    @AfterViews
    protected void init() {
        getResources();

        ColorInterface colorInterface= CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
        // The bar height follows MetricsUtil.getActionBarYlength, truncated to int.
        rlTopBar.getLayoutParams().height =(int) MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());


        // Switch colors
        backgroundFaktory.setSwitchButtonColor(switchSound);
        backgroundFaktory.setSwitchButtonColor(switchVibration);
        backgroundFaktory.setSwitchButtonColor(switchPushNotifications);

        tvScanOptionMain.setTextColor(colorInterface.getFragmentDividerText());
        tvAdditionalOptionMain.setTextColor(colorInterface.getFragmentDividerText());

        // Hide additional options if push notification isn't enabled
        if(!CheckIfReal.getCheckIfReal().isPushNotificationEnabled()){
            rlAdditionalConfig.setVisibility(View.GONE);
            rlPushNotifications.setVisibility(View.GONE);
        }


        // Each switch reads the same preference key that its listener in setUpListeners later
        // writes.
        switchSound.setChecked(preferences.isSoundOn().get());
        switchVibration.setChecked(preferences.isVibrationOn().get());
        switchPushNotifications.setChecked(preferences.isPushNotificationsON().get());
    }


    @Override
    public void onResume() {
        super.onResume();
        LogAV.d("SettingsTemplateFragment, onResume");
        // Listeners are set on every resume; setOnCheckedChangeListener replaces the previous one,
        // so repeated resumes do not stack writers.
        setUpListeners();
    }

    protected void setUpListeners() {
        // Each toggle edits one preference and applies it as soon as the switch changes, so a
        // setting is kept without any further step.
        switchSound.setOnCheckedChangeListener((switchButton, isChecked) -> preferences.edit().isSoundOn().put(isChecked).apply());
        switchVibration.setOnCheckedChangeListener((switchButton, isChecked) -> preferences.edit().isVibrationOn().put(isChecked).apply());

        switchPushNotifications.setOnCheckedChangeListener((switchButton, isChecked) -> preferences.edit().isPushNotificationsON().put(isChecked).apply());
    }
}
