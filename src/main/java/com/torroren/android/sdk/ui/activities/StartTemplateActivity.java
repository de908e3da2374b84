package com.torroren.android.sdk.ui.activities;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.log.LogAV;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The launcher. Each time it comes to the front it sends the user on: to the licence screen until
 * the EULA is accepted, then once to the tutorial, and from then on to the splash.
 */
@EActivity(resName = "activity_start")
public class StartTemplateActivity extends AppCompatActivity {

    @Pref
    protected SDKPreferences_ preferences;

    @Override
    protected void onResume() {
        super.onResume();
        LogAV.d("StartTemplateActivity, onResume");

        if (preferences.eulaAcceptedDate().get() == 0) {
            startActivity(new Intent(this, CheckIfReal.getCheckIfReal().getLicenseTemplateActivity()));
            finish();
        } else if (preferences.isFirstTime().get()) {
            startActivity(new Intent(this, CheckIfReal.getCheckIfReal().getTutorialStartTemplateActivity()));
            finish();
        } else if (getSupportFragmentManager().findFragmentById(R.id.start_content) == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.start_content, CheckIfReal.getCheckIfReal().createSplash())
                .commitAllowingStateLoss();
        }
    }
}
