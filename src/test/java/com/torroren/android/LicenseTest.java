/*
 * Exercises the licence screen, whose continue button leads on to the start activity. A @Before
 * method builds LicenseTemplateActivity_ through setup and keeps its controller, so one test can
 * recreate it. The tests tick the two licence boxes and tap the clickable spans inside the licence
 * texts. They check which fragment fills the license_content frame, which URLs the web views
 * loaded, and what continue stores and starts.
 */
package com.torroren.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.ui.activities.LicenseTemplateActivity_;
import com.torroren.android.sdk.ui.activities.StartTemplateActivity_;
import com.torroren.android.sdk.ui.fragments.LicenseMultiViewTemplateFragment;
import com.torroren.android.sdk.ui.fragments.LicenseStartTemplateFragment;
import com.torroren.android.sdk.ui.fragments.WebViewTemplateFragment;
import com.torroren.android.sdk.ui.views.webview.AdvancedWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LicenseTest extends AppTest {

    /**
     * Kept so a test can call recreate, which builds a new activity; the activity field must then
     * be reassigned from it.
     */
    private ActivityController<LicenseTemplateActivity_> controller;
    private LicenseTemplateActivity_ activity;

    @Before
    public void openTheLicence() {
        controller = Robolectric.buildActivity(LicenseTemplateActivity_.class).setup();
        activity = controller.get();
        idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.license_content);
    }

    private void tapLink(int textView, int link) {
        // link indexes the array of ClickableSpans that getSpans returns over the whole text, and
        // onClick is called directly, as a tap on that span would.
        TextView text = activity.findViewById(textView);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[link].onClick(text);
        idle();
    }

    /**
     * The button is enabled only while both boxes are ticked; unticking either one disables it
     * again.
     */
    @Test
    public void continueNeedsBothBoxesThenStoresTheAcceptance() {
        Button next = activity.findViewById(R.id.btnContinue);
        assertFalse(next.isEnabled());
        ((CheckBox) activity.findViewById(R.id.cbLicense1)).setChecked(true);
        assertFalse(next.isEnabled());
        ((CheckBox) activity.findViewById(R.id.cbLicense2)).setChecked(true);
        assertTrue(next.isEnabled());
        ((CheckBox) activity.findViewById(R.id.cbLicense1)).setChecked(false);
        assertFalse(next.isEnabled());
        ((CheckBox) activity.findViewById(R.id.cbLicense1)).setChecked(true);

        // The user can only tap what the window shows (the test runs at Robolectric's 320x470 dp).
        int[] at = new int[2];
        next.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        // The button must reach at least its minimum height and lie wholly inside the window on
        // both axes, so the small test screen cannot push it out of reach.
        assertTrue(next.getHeight() >= next.getMinimumHeight() && at[1] >= 0 && at[1] + next.getHeight() <= window.getHeight()
            && at[0] >= 0 && at[0] + next.getWidth() <= window.getWidth());
        next.performClick();
        // Acceptance stores a non-zero date, launches the start activity and finishes this one.
        assertNotEquals(0L, (long) preferences().eulaAcceptedDate().get());
        assertEquals(StartTemplateActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Link 1 of the first text opens the multi-view page on tab 1 with the action bar showing. Tab
     * 1 loads the English terms and tab 0 the EULA.
     */
    @Test
    public void theLinksOpenTheTabTheyNameAndBackReturns() {
        tapLink(R.id.tvLicenseText1, 1);
        assertTrue(shown() instanceof LicenseMultiViewTemplateFragment);
        ViewPager pager = activity.findViewById(R.id.vpSliderLicenseMultiview);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.getSupportActionBar().isShowing());
        AdvancedWebView terms = pager.getChildAt(1).findViewById(R.id.awvLicenseMultiviewContent);
        assertEquals(CheckIfReal.getCheckIfReal().getTermsUrl("en"), shadowOf(terms).getLastLoadedUrl());
        AdvancedWebView eula = pager.getChildAt(0).findViewById(R.id.awvLicenseMultiviewContent);
        assertEquals("https://campaigns.vendor.example/license/brand/eula_brand_en.html", shadowOf(eula).getLastLoadedUrl());

        // A mail link goes to a mail app, with its copy address in the list that mail apps read.
        shadowOf(terms).getWebViewClient().shouldOverrideUrlLoading(terms, "mailto:legal@vendor.example?cc=copy@vendor.example");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The cc address from the mailto query must arrive as a one-element EXTRA_CC array.
        assertArrayEquals(new String[]{"copy@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));

        // Recreated, as after a rotation, each tab still shows its own page.
        activity = controller.recreate().get();
        idle();
        pager = activity.findViewById(R.id.vpSliderLicenseMultiview);
        java.util.Set<String> loaded = new java.util.HashSet<>();
        // Every child the pager has created is read. Two distinct URLs, one of them the terms,
        // mean the tabs did not both load the same page after recreation.
        for (int i = 0; i < pager.getChildCount(); i++) {
            loaded.add(shadowOf((AdvancedWebView) pager.getChildAt(i).findViewById(R.id.awvLicenseMultiviewContent)).getLastLoadedUrl());
        }
        assertTrue(loaded.toString(), loaded.contains(CheckIfReal.getCheckIfReal().getTermsUrl("en")) && loaded.size() == 2);

        // Back returns to the start fragment and hides the action bar again; link 0 then opens the
        // pager on tab 0.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof LicenseStartTemplateFragment);
        assertFalse(activity.getSupportActionBar().isShowing());

        tapLink(R.id.tvLicenseText1, 0);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vpSliderLicenseMultiview)).getCurrentItem());
    }

    /**
     * The privacy link in the second text opens the policy in a web page, titled Privacy Policy in
     * the top bar.
     */
    @Test
    public void thePrivacyLinkOpensThePolicyWithItsTitle() {
        tapLink(R.id.tvLicenseText2, 0);
        assertTrue(shown() instanceof WebViewTemplateFragment);
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.tvTopBarTitle)).getText().toString());
        AdvancedWebView web = activity.findViewById(R.id.awvWebView);
        assertEquals("https://www.customer.example/privacypolicy.aspx", shadowOf(web).getLastLoadedUrl());
    }
}
