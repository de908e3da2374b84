/*
 * Shows a campaign link inside the app: onCreate takes the link from the launching intent's
 * push-link extra or from the core wrapper, classifies it, and initCampaign either hands it to an
 * external video app, loads it in a web view through openURL, or shows a default layout. For web
 * content, openURL sets the layout (which also styles the toolbar through the setContentView
 * override) and wires a WebViewClient that sends non-http links to other apps, a WebChromeClient
 * that handles camera and microphone, geolocation and full-screen video, and JavaScript bridges
 * that jump to SDK pages. Geolocation prompts are parked in two fields until
 * onRequestPermissionsResult answers them. Full-screen video state lives in mCustomView, which the
 * chrome client, onBackPressed and hideCustomView share.
 */
package com.torroren.android.sdk.campaign;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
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
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;

import java.net.URISyntaxException;
import java.util.Locale;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
@OptionsMenu(resName = "av_web_view")
public class CampaignActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    /**
     * Set once in onCreate; the chrome client also compares its host against permission-request
     * origins.
     */
    protected String campaignURL = null;
    protected URLSchemes scheme = null;
    public final static String EXTRA_PUSHNOTIFICATION_LINK = "isPushNotificationLink";
    /**
     * Overwritten in onCreate by the extra's value, which is null when the bundle lacks that key.
     */
    protected String isPushNotificationLink = "";
    /**
     * Set in onPause and never cleared, so openURL skips the progress-bar styling once the
     * activity has been paused.
     */
    protected boolean onPaused = false;
    /**
     * Lets only the first onPageFinished after each pause hide the loading panel; onPause clears
     * it again.
     */
    protected boolean redirectUrlOpen = false;
    protected boolean backPressed = false;
    /**
     * True once the YouTube link has been handed to another app, so the next onResume closes this
     * screen when the user comes back.
     */
    protected boolean backFromVideo = false;

    @ViewById
    protected AdvancedWebView advancedWebView;

    @Bean
    protected AVCoreWrapper avCoreWrapper;

    private FrameLayout customViewContainer;
    private View mCustomView;
    private MyWebChromeClient mWebChromeClient;
    private MyWebViewClient mWebViewClient;
    protected ProgressBar pbWebviewResult;
    @Bean
    protected BackgroundFaktory backgroundFaktory;
    @Pref
    protected SDKPreferences_ preferences;

    Toolbar toolbar;
    ActionBar actionBar;

    // pending geolocation request, answered in onRequestPermissionsResult
    String geoLocationRequestOrigin = null;
    /**
     * Stays null unless a location prompt is waiting for the runtime permission result.
     */
    GeolocationPermissions.Callback geoLocationCallback = null;

    protected URLSchemes getContentScheme(String url) {
        if (url.matches("(.*)youtube(.*)") || url.matches("youtube://(.*)") || url.matches("(.*)youtu.be(.*)")) {
            return URLSchemes.SCHEME_YOUTUBE;
        } else if (url.matches("music://(.*)")) {
            return URLSchemes.SCHEME_AUDIO;
        }

        return URLSchemes.SCHEME_URL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        Bundle intentExtras = getIntent().getExtras();

        if (intentExtras != null) {
            this.isPushNotificationLink = intentExtras.getString(CampaignActivity.EXTRA_PUSHNOTIFICATION_LINK);
        }

        // A non-empty push link takes priority over the wrapper's campaign URL.
        if (this.isPushNotificationLink != null && !this.isPushNotificationLink.isEmpty()) {
            this.campaignURL = isPushNotificationLink;
        } else {
            this.campaignURL = avCoreWrapper.getCampaignURL();
        }


        this.backFromVideo = false;
        // The scheme chooses the branch in initCampaign, which runs straight after.
        this.scheme = getContentScheme(campaignURL);

        LogAV.d("CampaignActivity, campaignURL: " + campaignURL);

        initCampaign();

    }

    /**
     * Every layout set on this activity passes through here, so each one must contain a view with
     * id toolbar for customizeActionBar to style.
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(id);

        customizeActionBar();
    }

    /**
     * Applies the branding colours. The status and navigation bar colours are set only on Lollipop
     * and later, because those Window calls do not exist before it.
     */
    protected void customizeActionBar(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(null);

        ColorInterface colors = CheckIfReal.getCheckIfReal().getColorInterface();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(CheckIfReal.getCheckIfReal().getColorInterface().getColorPrimaryDark());
            window.setNavigationBarColor(CheckIfReal.getCheckIfReal().getColorInterface().getColorPrimaryDark());
        }

        toolbar.setBackgroundColor(colors.getAction_bar_background());
    }

    /**
     * Back and forward do nothing when the web history does not allow them, but they still return
     * true so the menu event is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_back) {
            if (advancedWebView.canGoBack()) {
                advancedWebView.goBack();
            }
            return true;
        }
        if (id == R.id.menu_forward) {
            if (advancedWebView.canGoForward()) {
                advancedWebView.goForward();
            }
            return true;
        }
        if (id == R.id.menu_refresh) {
            advancedWebView.reload();
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();

        backPressed = false;

        // Runs when the user returns from the external video app that playYoutubeVideo started.
        if (backFromVideo) {
            super.finish();
            finish();
        }
    }

    /**
     * Back is tried in this order: pop all fragments, leave full-screen video, step back in web
     * history, and finally close the activity.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {

            if (advancedWebView != null) {

                // Leaving full-screen video consumes the press without moving in web history.
                if (inCustomView()) {
                    hideCustomView();
                    return;
                }

                if (advancedWebView.canGoBack()) {
                    advancedWebView.goBack();
                } else {
                    backPressed = true;
                    super.onBackPressed();
                    finish();
                }

            } else {
                backPressed = true;
                super.onBackPressed();
                finish();
            }


        }
    }

    /**
     * Clearing redirectUrlOpen lets the next finished page hide the loading panel again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        this.onPaused = true;
        this.redirectUrlOpen = false;
    }

    /**
     * With REUSE, the call runs directly when already on the UI thread (as it is from onCreate);
     * otherwise it is posted to that thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initCampaign() {
        // SCHEME_AUDIO has no handler of its own and falls into the default-layout branch.
        if (this.scheme != null) {
            if (this.scheme.equals(URLSchemes.SCHEME_YOUTUBE)) {
                backFromVideo = playYoutubeVideo(campaignURL);

            } else if (this.scheme.equals(URLSchemes.SCHEME_URL)) {

                openURL(campaignURL);
            } else {
                LogAV.w("No scheme detected, showing default URL");
                setContentView(R.layout.result_default_authentic);
            }

            // The slide transition is applied whichever branch ran.
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        }
    }

    /**
     * Also used as the fallback when no app can play a YouTube link.
     */
    private void openURL(String url) {

        setContentView(R.layout.activity_result_webview);

        findViewById(R.id.btnContinue).setVisibility(View.GONE);

        // The progress bar is styled only if the activity has never been paused, which holds
        // during the onCreate path.
        if (!onPaused) {


            pbWebviewResult = findViewById(R.id.pbWebviewResult);
            DoubleBounce progress = new DoubleBounce();
            progress.setColor(CheckIfReal.getCheckIfReal().getColorInterface().getResult_webview_progressbar());
            pbWebviewResult.setIndeterminateDrawable(progress);
        }


        // set desktop mode

        advancedWebView.setDesktopMode(true, true);

        // Registers this activity as the AdvancedWebView.Listener whose callbacks appear further
        // down.
        advancedWebView.setListener(this, this);

        // Full-screen video views are added to and removed from this container by the chrome
        // client.
        customViewContainer = findViewById(R.id.content);

        mWebChromeClient = new MyWebChromeClient();
        advancedWebView.setWebChromeClient(mWebChromeClient);

        mWebViewClient = new MyWebViewClient();
        advancedWebView.setWebViewClient(mWebViewClient);

        addJavascriptInterfaces();

        // Links starting with either listed prefix open in an external viewer instead, and this
        // screen closes. The English lowercasing makes the test case-insensitive.
        if(url.toLowerCase(Locale.ENGLISH).startsWith("https://web.zappar.com") ||
           url.toLowerCase(Locale.ENGLISH).startsWith("https://campaign-redirect.example")) {
           Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
           startActivity(browserIntent);
           finish();
        } else {
           if (url.toLowerCase(Locale.ENGLISH).endsWith(".pdf") && !url.toLowerCase(Locale.ENGLISH).contains("docs.google.com/gview?embedded=true&url=")) {
               url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
               LogAV.w("Campaign Activity override url:" + url);
           }

           LogAV.d("CampaignActivity, loadUrl: " + campaignURL);

           advancedWebView.loadUrl(url);
        }

    }


    /**
     * Decides whether a navigation stays in the web view or goes to another app.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogAV.d("CampaignActivity, shouldOverrideUrlLoading: " + url);

            // Returning false lets the web view load http and https links itself.
            if (url.startsWith("http")) {
                return false;
            }

            Uri uri = Uri.parse(url);
            // Specify the action you want to trigger
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            // Other schemes, such as tel: or mailto:, go to any app that resolves them.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
                return true;
            } else if(url.startsWith("intent:")) {
                // case intent android
                try {
                    // Clearing the component and selector and adding BROWSABLE means the page
                    // cannot name an exact target, so resolution goes through normal browsable
                    // intent filters.
                    Intent intent2 = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                    intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent2.setComponent(null);
                    intent2.setSelector(null);
                    if(intent2.resolveActivity(getPackageManager()) != null){
                        startActivity(intent2);
                        return true;
                    } // try to find fallback url
                    else {
                        // If no app handles the intent, its browser_fallback_url extra is loaded
                        // in this web view.
                        String fallbackUrl = intent2.getStringExtra("browser_fallback_url");
                        if(fallbackUrl != null) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                        // or try with market url
                        else {
                            // Without a fallback, the store listing for the intent's package is
                            // opened if any app handles market links.
                            Intent  marketIntent = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("market://details?id="+intent2.getPackage()));
                            if(marketIntent.resolveActivity(packageManager) != null){
                                startActivity(marketIntent);
                                return true;
                            }
                        }
                    }
                } catch (URISyntaxException e){
                    LogAV.w("URISyntaxException", e);
                }
            }

            // Unhandled non-http links are still consumed, so the web view never tries to load
            // them.
            return true;
        }
    }

    /**
     * Holds the callback of the full-screen view currently shown; onHideCustomView uses it.
     */
    class MyWebChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback;


        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            LogAV.d("onPermissionRequest");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Only the campaign's own site gets the camera or microphone; other pages are denied.
                if (request.getOrigin().getHost() != null && request.getOrigin().getHost().equals(Uri.parse(campaignURL).getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Drops any earlier pending prompt before handling this one.
            geoLocationRequestOrigin = null;
            geoLocationCallback = null;
            // On Marshmallow and later without fine location, the prompt is parked and the user is
            // asked; the answer arrives in onRequestPermissionsResult under the same request code.
            // Otherwise access is granted at once without being retained.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (getBaseContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
                geoLocationRequestOrigin = origin;
                geoLocationCallback = callback;
                ActivityCompat.requestPermissions(CampaignActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                // Request not required
                callback.invoke(origin, true, false);
            }
        }

        /**
         * Both overloads share one implementation, and the requested orientation is ignored.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        /**
         * Hides the web view and toolbar and shows the video view full-screen. While one is shown,
         * a second view is refused at once.
         */
        @Override
        public void onShowCustomView(View view,WebChromeClient.CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomView = view;
            advancedWebView.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);

            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        /**
         * Restores the normal layout; does nothing when no custom view is shown.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (mCustomView == null)
                return;

            advancedWebView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(mCustomView);
            // Tells the WebView the full-screen view has gone, so it can resume inline playback.
            customViewCallback.onCustomViewHidden();

            mCustomView = null;
        }
    }




    /**
     * onBackPressed checks this before stepping back in web history.
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }





    /**
     * Link categories returned by getContentScheme.
     */
    public enum URLSchemes {
        SCHEME_URL,
        SCHEME_YOUTUBE,
        SCHEME_AUDIO
    }

    /**
     * Every layout that openURL loads must contain loadingPanel, since each page start shows it.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        // Only the first finished page after each pause hides the panel; onProgressChanged also
        // hides it when progress reaches 100.
        if (!redirectUrlOpen) {
            redirectUrlOpen = true;

            if (advancedWebView != null) {
                findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Page errors, downloads and external page requests are received but ignored.
     */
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
    public void onProgressChanged(int progress) {
        if(progress == 100){
            findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Forwards results so the web view can complete requests it started, such as file choosing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (advancedWebView != null) {
            advancedWebView.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * Request code 101 must match the one used in onGeolocationPermissionsShowPrompt; other codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    // A grant is retained for the origin, and a denial is not. If the result
                    // arrays are empty the parked callback is never invoked.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (geoLocationCallback != null && geoLocationRequestOrigin != null) {
                            geoLocationCallback.invoke(geoLocationRequestOrigin, true, true);
                        }
                    } else {
                        if (geoLocationCallback != null && geoLocationRequestOrigin != null) {
                            geoLocationCallback.invoke(geoLocationRequestOrigin, false, false);
                        }
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    protected void addJavascriptInterfaces(){

        advancedWebView.addJavascriptInterface(new Object(){

            @JavascriptInterface
            public void performClick(){
                CampaignActivity.this.openSdkPage(Page.INCIDENT_SERVICE);
            }
        }, "avIncidentReport");

        // Both dismiss calls close this screen and open an SDK page.
        advancedWebView.addJavascriptInterface(new Object(){

            @JavascriptInterface
            public void dismissAndReportIncident(){
                CampaignActivity.this.openSdkPage(Page.INCIDENT_SERVICE);
            }

            @JavascriptInterface
            public void dismissAndContactUs(){
                CampaignActivity.this.openSdkPage(Page.CONTACT_US);
            }
        }, "TorroRenSDK");

        // here the "performClick()" of your JS should be the same as the JS binded function
    }

    /**
     * Closes any existing main screen held in the static field, starts the configured main
     * template activity with the page as its "page" extra, then finishes this activity.
     */
    protected void openSdkPage(Page pageToOpen){

        if(MainTemplateActivity.mainFragmentActivity != null) {
            MainTemplateActivity.mainFragmentActivity.finish();
        }
        Intent mainIntent = null;
        mainIntent = new Intent(CampaignActivity.this.getBaseContext(), CheckIfReal.getCheckIfReal().getMainTemplateActivity());

        mainIntent.putExtra("page", pageToOpen);
        startActivity(mainIntent);

        finish();
    }

    /**
     * Returns true when another app accepted the link. It returns false after falling back to
     * openURL, so onCreate leaves backFromVideo false and onResume does not close the web view.
     */
    private boolean playYoutubeVideo(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            LogAV.e(ex.getMessage());
            ex.printStackTrace();
            LogAV.w("No video app installed");

            openURL(url);
            return false;
        }

        return true;
    }
}
