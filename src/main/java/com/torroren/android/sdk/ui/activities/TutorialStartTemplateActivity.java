/*
 * Once the views exist, puts the fragment from CheckIfReal's createStartTutorial() into
 * tutorial_content.
 */
package com.torroren.android.sdk.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Hosts the first-run tutorial; its last page goes back to the start activity.
 */
@EActivity(resName = "activity_tutorial_start")
public class TutorialStartTemplateActivity extends AppCompatActivity {

    @AfterViews
    protected void init() {
        // Skips the add when a fragment is already there, which happens after recreation, so that
        // a second tutorial does not stack on the first.
        if (getSupportFragmentManager().findFragmentById(R.id.tutorial_content) == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.tutorial_content, CheckIfReal.getCheckIfReal().createStartTutorial())
                .commit();
        }
    }
}
