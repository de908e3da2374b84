/*
 * Shows the outcome of an authenticity check: a built-in authentic screen, a built-in counterfeit
 * screen, a web page loaded from a configured URL, or a direct hand-off to the campaign web-view
 * activity. onCreate reads the authenticity flag from the launching intent and reads the campaign
 * URL, skip flag and result URL from the core wrapper. An unusable result URL is replaced by a
 * marker that names a default page. Each onResume clears the pause and back flags and calls
 * handleResult, which inflates the chosen layout; the overridden setContentView styles the toolbar
 * and system bars on every inflation. The onPaused and backPressed flags are shared with the
 * delayed forward, so it is dropped once the user has left.
 */
package com.torroren.android.sdk.scan;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.scan.progressbar.spinkit.style.DoubleBounce;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity;
import com.torroren.android.sdk.ui.views.webview.AdvancedWebView;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.android.sdk.utils.ui.animation.CircleAnimation;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class ResultActivity extends AppCompatActivity {

    protected static final int SPLASH_DISPLAY_TIME = 2500;
    /**
     * Intent extra key read once in onCreate. The launcher must put a boolean under it; a missing
     * key reads as false, which selects the counterfeit branch.
     */
    public static final String EXTRA_AUTHENTIC = "isAuthentic";

    @Pref
    protected SDKPreferences_ preferences;

    /**
     * Injected before the body of onCreate runs, which reads the campaign URL, skip flag and
     * result URL from it.
     */
    @Bean
    protected AVCoreWrapper avCoreWrapper;
    @Bean
    protected BackgroundFaktory backgroundFaktory;

    // Used to load the content of the webView
    @ViewById
    protected AdvancedWebView advancedWebView;

    /**
     * Target of the campaign forward is not this URL; it is only logged in handleResult. The
     * forward always opens the configured result web-view activity.
     */
    protected String campaignURL = null;
    protected boolean skipResult;
    /**
     * After onCreate this holds an http(s) URL, an android_asset file URL, or one of the markers
     * "default_authentic" or "default_counterfeit".
     */
    protected String resultViewURL = null;
    /**
     * Selects the authentic or counterfeit branch in handleResult. It is taken from the intent
     * extra in onCreate.
     */
    protected boolean isAuthentic = false;
    protected Button btnIncidentReport;
    protected Button btnContinue;

    protected Button btnRescan;
    Toolbar toolbar;
    /**
     * Circle animation on the built-in result screens. onPause cancels it and drops the reference,
     * but only while it is still running.
     */
    protected ValueAnimator widthAnimation;
    /**
     * Set in onPause and cleared in onResume. startCampaignPageDelayed reads it so that a forward
     * scheduled before the pause does not fire later.
     */
    protected boolean onPaused = false;
    protected boolean redirectResult = false;
    /**
     * One-shot flag, so onPageFinished hides the loading panel only for the first finished page
     * after each pause. onPause resets it.
     */
    protected boolean redirectUrlOpen = false;
    protected ProgressBar pbWebviewResult;

    /**
     * Set just before the activity finishes from a back press, so a pending delayed forward is
     * skipped.
     */
    protected boolean backPressed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getBoolean returns false when the key is absent, which treats the scan as counterfeit.
        isAuthentic = getIntent().getExtras().getBoolean(EXTRA_AUTHENTIC);
        campaignURL = avCoreWrapper.getCampaignURL();
        skipResult = avCoreWrapper.getSkipResult();
        resultViewURL = avCoreWrapper.getResultViewURL();
        if (resultViewURL == null || resultViewURL.isEmpty() || !(resultViewURL.startsWith("http") || resultViewURL.startsWith("file:///android_asset/"))) {
            LogAV.w("No onResult view URL");
            if (isAuthentic) {
                // this param will indicate, which default page should be shown
                resultViewURL = "default_authentic";
            } else {
                resultViewURL = "default_counterfeit";
            }
        }
    }

    /**
     * Every layout set through this method, including those inflated in handleResult, gets the
     * toolbar and bar colours applied right after inflation.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        customizeActionBar();
    }

    /**
     * The toolbar is looked up in the layout that was just set, so every layout passed to
     * setContentView needs a view with id toolbar. It becomes the support action bar but is
     * hidden.
     */
    protected void customizeActionBar() {
        //Actionbar custom style
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);

        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        // Colouring the status bar and navigation bar requires API 21; on older devices only the
        // toolbar background is set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(CheckIfReal.getCheckIfReal().getColorInterface().getColorPrimaryDark());
            window.setNavigationBarColor(CheckIfReal.getCheckIfReal().getColorInterface().getColorPrimaryDark());
        }
        toolbar.setBackgroundColor(colorInterface.getAction_bar_background());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up arrow closes this screen. The event is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        LogAV.d("ResultActivity, onResume()");
        super.onResume();
        // Both flags are cleared before handleResult so that a new delayed forward scheduled by
        // this resume can run.
        backPressed = false;

        onPaused = false;
        // Runs on every resume, not only on the first, so the whole result layout is inflated
        // again after each return to this screen.
        handleResult();
    }

    @Override
    public void onBackPressed() {

        // Back is handled in this order: the fragment back stack, then the web view history, then
        // finishing the activity.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once. One press
            // therefore empties the whole stack rather than removing one fragment.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // If there is no more page, so exit this screen
            if (advancedWebView != null) {
                if (advancedWebView.canGoBack()) {
                    advancedWebView.goBack();
                } else {
                    // backPressed is set before finishing, so a startCampaignPageDelayed call that
                    // is still pending does nothing when it fires.
                    backPressed = true;
                    super.onBackPressed();
                    finish();
                }
            } else {
                // Same exit as above, for layouts without a web view. An example is the built-in
                // result screens, where advancedWebView is not found.
                backPressed = true;
                super.onBackPressed();
                finish();
            }
        }
    }


    @Override
    protected void onPause() {
        LogAV.d("ResultActivity, onPause()");
        super.onPause();
        // Marks the pause so that a queued delayed forward is dropped. The two redirect flags are
        // reset for the next resume.
        onPaused = true;
        redirectResult = false;
        redirectUrlOpen = false;

        if (widthAnimation != null) {
            if (widthAnimation.isRunning()) {
                widthAnimation.cancel();
                widthAnimation = null;
            }

        }
    }

    /**
     * Chooses among four outcomes. If authentic and the skip flag is set, it forwards at once. If
     * authentic with the default marker, it shows the native screen. If authentic with a URL, it
     * shows the web page. If counterfeit, it shows the native screen with the marker and otherwise
     * forwards at once.
     */
    private void handleResult() {
        LogAV.d("(campaignURL, skipResult, resultViewUrl): " + campaignURL + ", " + skipResult + ", " + resultViewURL);
        if (isAuthentic) {
            // With skipResult no result screen is shown at all; control goes straight to the
            // campaign page.
            if (skipResult) {
                startCampaignPage();
            } else {
                // This is a substring test, so any result URL containing "default_authentic" also
                // takes the built-in path.
                if (resultViewURL.contains("default_authentic")) {
                    this.setContentView(R.layout.result_default_authentic);
                    // Right-to-left layouts use mirrored slide animations, so the screen enters
                    // from the opposite side.
                    if (CheckIfReal.getApplicationContext().getResources().getBoolean(R.bool.is_right_to_left)) {
                        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    } else {
                        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_authentic_checkmark, null);
                    // LightingColorFilter computes RGB as source × multiply + add. A multiply of
                    // Color.TRANSPARENT (0) drops the icon's own colour, so every pixel takes the
                    // branding colour while the icon's alpha shape is kept.
                    drawable.setColorFilter(new LightingColorFilter(Color.TRANSPARENT, CheckIfReal.getCheckIfReal().getColorInterface().getResult_image_authentic()));
                    ImageView imageView = findViewById(R.id.ivAuthenticResult);
                    imageView.setImageDrawable(drawable);
                    // Adjust the image size
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Width and height are both a third of the display width
                    int iviewWidth = (int) (MetricsUtil.getDisplayXlength(this.getBaseContext()) / 3.0F);
                    params.height = iviewWidth;
                    params.width = iviewWidth;
                    imageView.requestLayout();

                    btnContinue = findViewById(R.id.btnContinue);
                    btnContinue.setOnClickListener((View view) -> startCampaignPage());
                    // When branding disables the continue button it is hidden, and the automatic
                    // delayed forward further down takes its place.
                    if (!CheckIfReal.getCheckIfReal().useContinueButtonInResultPage()) {
                        btnContinue.setVisibility(View.GONE);
                    }
                    ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();

                    RelativeLayout relTemp = findViewById(R.id.rlResultBackground);
                    relTemp.setBackgroundColor(colorInterface.getFragmentBackgroundMain());
                    RelativeLayout relCircle = findViewById(R.id.rlResultCircle);
                    relCircle.setBackground(backgroundFaktory.getRoundedFragmentDrawable(this.getBaseContext(), colorInterface.getTransparent(), colorInterface.getFragmentBackgroundCircleCenter(), colorInterface.getFragmentBackgroundStrokeStd()));
                    backgroundFaktory.setButtonPrimaryColor(btnContinue, colorInterface.getButton_primary_1_background(), colorInterface.getButton_primary_1_text());

                    // Set the background image, if exists

                    if (colorInterface.getAuthenticResultBackground() != null) {
                        relTemp.setBackgroundResource(colorInterface.getAuthenticResultBackground());
                    }

                    TextView tempTextView = findViewById(R.id.tvAuthentic);
                    tempTextView.setTextColor(colorInterface.getResultTxtAuthentic());

                    // The animation is kept in widthAnimation so that onPause can cancel it.
                    widthAnimation = CircleAnimation.startAnimation(this.getBaseContext(), relCircle);

                } else {
                    // resultview is set to a URL -> display web page
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    setContentView(R.layout.activity_result_webview);
                    this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


                    // onPaused was cleared in onResume just before handleResult, so on that path
                    // the spinner drawable is always installed.
                    if (!onPaused) {
                        pbWebviewResult = findViewById(R.id.pbWebviewResult);
                        DoubleBounce doubleBounce = new DoubleBounce();
                        doubleBounce.setColor(CheckIfReal.getCheckIfReal().getColorInterface().getResult_webview_progressbar());
                        pbWebviewResult.setIndeterminateDrawable(doubleBounce);
                    }

                    advancedWebView.setDesktopMode(true, true);
                    advancedWebView.setListener(this, new AdvancedWebView.Listener() {
                        @Override
                        public void onPageStarted(String url, Bitmap favicon) {
                            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(String url) {
                            // Only the first finished page hides the panel through this route.
                            // Later pages rely on onProgressChanged reaching 100.
                            if (!redirectUrlOpen) {
                                redirectUrlOpen = true;
                                if (advancedWebView != null) {
                                    findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
                                }

                            }

                        }

                        @Override
                        public void onPageError(int errorCode, String description, String failingUrl) {
                        }

                        @Override
                        public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
                        }

                        @Override
                        public void onExternalPageRequest(String url) {
                        }

                        @Override
                        public void onProgressChanged(int newProgress) {
                            // The loading panel is hidden once any load reports full progress,
                            // which also covers redirects after the first page.
                            if (newProgress == 100) {
                                findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                    btnContinue = findViewById(R.id.btnContinue);
                    btnContinue.setOnClickListener((View view) -> startCampaignPage());
                    if (!CheckIfReal.getCheckIfReal().useContinueButtonInResultPage()) {
                        btnContinue.setVisibility(View.GONE);
                    }

                    ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
                    backgroundFaktory.setButtonPrimaryColor(btnContinue, colorInterface.getButton_primary_1_background(), colorInterface.getButton_primary_1_text());
                    // resultViewURL here is a URL that passed the check in onCreate, because the
                    // default marker took the other branch.
                    if (!TextUtils.isEmpty(resultViewURL)) {
                        LogAV.d("Loading url: " + resultViewURL);
                        advancedWebView.loadUrl(resultViewURL);

                    }

                }
                // Applies to both authentic screens. Without a continue button, the user is
                // forwarded after SPLASH_DISPLAY_TIME (2500 ms) unless they leave first.
                if (CheckIfReal.getCheckIfReal().useContinueButtonInResultPage() == false) {
                    startCampaignPageDelayed();
                }
            }
        } else {

            // Substring test as in the authentic branch. The counterfeit case has no web page
            // variant: any other URL skips the result screen.
            if (resultViewURL.contains("default_counterfeit")) {
                this.setContentView(R.layout.result_default_non_authentic);

                if (CheckIfReal.getApplicationContext().getResources().getBoolean(R.bool.is_right_to_left)) {
                    this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                } else {
                    this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                // Adjust the image size
                ImageView imageView = findViewById(R.id.ivAuthenticResult);
                imageView.setImageResource(R.drawable.ic_non_authentic);
                int iviewWidth = (int) (MetricsUtil.getDisplayXlength(this.getBaseContext()) / 3.0F);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Width and height are both a third of the display width
                params.height = iviewWidth;
                params.width = iviewWidth;
                imageView.requestLayout();

                btnIncidentReport = findViewById(R.id.btnIncidentReport);
                btnRescan = findViewById(R.id.btnRescan);

                // Rescan uses the same back logic as the hardware button, so it pops fragments or
                // web history before finishing.
                btnRescan.setOnClickListener((View view) -> onBackPressed());
                btnIncidentReport.setOnClickListener((View view) -> {
                    // The existing main activity is finished first, and the new main template
                    // activity is then opened on the incident service page. This screen is closed
                    // afterwards.
                    if (MainTemplateActivity.mainFragmentActivity != null)
                        MainTemplateActivity.mainFragmentActivity.finish();
                    Intent intent = new Intent(getBaseContext(), CheckIfReal.getCheckIfReal().getMainTemplateActivity());
                    intent.putExtra("page", Page.INCIDENT_SERVICE);
                    startActivity(intent);
                    finish();
                });

                ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();

                RelativeLayout relTemp = findViewById(R.id.rlResultBackground);
                relTemp.setBackgroundColor(colorInterface.getFragmentBackgroundMain());
                RelativeLayout relCircle = findViewById(R.id.rlResultCircle);
                // The counterfeit circle uses the fake stroke colour; the authentic screen uses
                // the standard stroke.
                relCircle.setBackground(backgroundFaktory.getRoundedFragmentDrawable(this.getBaseContext(), colorInterface.getTransparent(), colorInterface.getFragmentBackgroundCircleCenter(), colorInterface.getFragmentBackgroundStrokeFake()));
                backgroundFaktory.setButtonPrimaryColor(btnRescan, colorInterface.getButton_primary_2_background(), colorInterface.getButton_primary_2_text());
                // Rescan uses the second primary colours, and the incident button uses the
                // secondary colours.
                backgroundFaktory.setButtonPrimaryColor(btnIncidentReport, colorInterface.getButton_secondary_1_background(), colorInterface.getButton_secondary_1_text());

                // Set the background image, if exists

                if (colorInterface.getUnAuthenticResultBackground() != null) {
                    relTemp.setBackgroundResource(colorInterface.getUnAuthenticResultBackground());
                }

                TextView tempTextView = findViewById(R.id.tvFake);
                tempTextView.setTextColor(colorInterface.getResultTxtFake());

                widthAnimation = CircleAnimation.startAnimation(this.getBaseContext(), relCircle);
            } else {
                // A counterfeit scan with a configured URL never shows that URL; the campaign
                // activity is opened instead.
                startCampaignPage();
            }
        }
    }


    /**
     * Waits for a given time and then starts the campaign page activity.
     * Does nothing if the back button was pressed or the activity was paused meanwhile.
     */
    @UiThread(delay = SPLASH_DISPLAY_TIME)
    protected void startCampaignPageDelayed() {
        // Both checks are needed because the forward may fire up to 2.5 s after scheduling, after
        // the user has pressed back or paused the screen.
        if (!backPressed && !onPaused) {
            startCampaignPage();
        }

    }

    /**
     * REUSE means a call already on the main thread runs at once; a call from another thread is
     * posted there.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void startCampaignPage() {
        // The target is the branding's result web-view activity, and this screen finishes so that
        // back does not return to it.
        Intent intent = new Intent(ResultActivity.this, CheckIfReal.getCheckIfReal().getResultWebViewTemplateActivity());
        this.startActivity(intent);
        finish();
    }
}
