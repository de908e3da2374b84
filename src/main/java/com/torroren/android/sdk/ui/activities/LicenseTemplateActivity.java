/*
 * Uses the toolbar as the action bar, with an Up arrow and no title, and gives it the action bar
 * colour from CheckIfReal's colour interface. On first creation it places the fragment from
 * createLicenseStart() in license_content. Sub-pages can hide and show the bar through
 * enableActionBar and disableActionBar, and Up behaves like Back.
 */
package com.torroren.android.sdk.ui.activities;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.log.LogAV;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Hosts the licence screen in license_content. Its sub-pages (EULA and terms tabs, privacy web
 * view) are pushed on the back stack and show the action bar with an Up button.
 */
@EActivity(resName = "activity_license")
public class LicenseTemplateActivity extends AppCompatActivity {

    @ViewById
    protected Toolbar toolbar;
    @Pref
    protected SDKPreferences_ preferences;

    @AfterViews
    protected void init() {
        LogAV.d("LicenseTemplateActivity, init");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Not null here, because setSupportActionBar was just given the toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(CheckIfReal.getCheckIfReal().getColorInterface().getActionbarMainbackground());

        // After recreation the fragment manager restores the old fragment, so adding another would
        // stack a second licence page.
        if (getSupportFragmentManager().findFragmentById(R.id.license_content) == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.license_content, CheckIfReal.getCheckIfReal().createLicenseStart())
                .commit();
        }
    }

    public void enableActionBar() {
        getSupportActionBar().show();
    }

    public void disableActionBar() {
        getSupportActionBar().hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it pops a pushed sub-page first and leaves the
            // activity only from the first page.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
