/*
 * Shows one of six troubleshooting help pages in a WebView under a branded top bar, with a
 * spinning loader. The page index comes from the fragment arguments under
 * TROUBLESHOOTING_PAGE_WEB_INFO. initializeWebViews reads the matching raw HTML resource, swaps
 * its fixed text colour for the branded one and its placeholder words for localized strings, then
 * loads the result. init must run after the views are bound, because it styles them and then calls
 * initializeWebViews. The loader stays visible until the WebView reports that the page has
 * finished.
 */
package com.torroren.android.sdk.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.scan.progressbar.spinkit.style.DoubleBounce;
import com.torroren.android.sdk.utils.ResourceReader;
import com.torroren.android.sdk.utils.device.MetricsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_troubleshooting_web")
public class TroubleshootingWebTemplateFragment extends AbstractHandlingFragment {

    /**
     * Argument key for the page index; it is read with getInt, so callers must store an int, and a
     * missing key falls back to page 0.
     */
    public static final String TROUBLESHOOTING_PAGE_WEB_INFO = "TROUBLESHOOTING_PAGE_WEB_INFO";

    @ViewById
    protected TextView tvTopBarTitle;
    @ViewById
    protected RelativeLayout rlTopBar;
    @ViewById
    protected WebView wvTroubleshooting;
    @ViewById
    protected ProgressBar pbTroubleshooting;

    /**
     * Runs once the annotated views are bound; colours come from the ColorInterface held by
     * CheckIfReal, and the page is loaded only at the end, after the loader and the top bar are
     * styled.
     */
    @AfterViews
    protected void init() {
        getResources();
        // The DoubleBounce drawable replaces the progress bar's indeterminate drawable and is
        // tinted with the branded web view progress colour.
        DoubleBounce fadingCircle = new DoubleBounce();
        int loadingColor = CheckIfReal.getCheckIfReal().getColorInterface().getResult_webview_progressbar();
        fadingCircle.setColor(loadingColor);
        pbTroubleshooting.setIndeterminateDrawable(fadingCircle);
        ColorInterface cif = CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(cif.getFragmentTitleBackground());
        // The top bar height is set to the MetricsUtil value by editing its existing LayoutParams
        // object in place.
        ViewGroup.LayoutParams params = rlTopBar.getLayoutParams();
        params.height = (int) MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(cif.getFragmentTitleText());
        initializeWebViews();
    }

    /**
     * Each call shows the loader again, rebuilds the HTML from scratch and installs fresh clients
     * before loading.
     */
    public void initializeWebViews() {
        // The subclass sets the view fields to null when the view is destroyed, hence the null
        // check before touching the loader.
        if (pbTroubleshooting != null) {
            pbTroubleshooting.setVisibility(View.VISIBLE);
        }
        Bundle args = getArguments();
        // Defaults to the first page when there are no arguments or no index in them.
        int pageInfo = 0;
        if (args != null) {
            pageInfo = args.getInt(TROUBLESHOOTING_PAGE_WEB_INFO, 0);
        }
        final Resources resources = getResources();
        String pageContent = "";
        // Index 0 to 4 selects troubleshooting_1 to troubleshooting_5, and any other value, such
        // as 7 or -1, falls to troubleshooting_6. Every branch first replaces the same fixed
        // colour attribute and then its own placeholders.
        switch (pageInfo) {
            case 0:
                // The branded colour is masked to its low 24 bits and printed as six upper-case
                // hex digits, so an ARGB value of 0xFF1A2B3C becomes color="#1A2B3C" and the alpha
                // byte is dropped. String.replace swaps every literal match, so each key must not
                // be a prefix of another: that holds while the counters stay below 10, but a key
                // ending in 10 would be hit by the one ending in 1.
                pageContent = ResourceReader.readTextFromResource(resources, R.raw.troubleshooting_1).replace("color=\"#00a8d0\"",
                        "color=\"" + String.format("#%06X", (0xFFFFFF & CheckIfReal.getCheckIfReal().getColorInterface().getTroubleshooting_txt()))+"\"")
                        .replace("TroubleshootingText1Title1", resources.getString(R.string.TroubleshootingText1Title1))
                        .replace("TroubleshootingText1Text1", resources.getString(R.string.TroubleshootingText1Text1))
                        .replace("TroubleshootingText1Title2", resources.getString(R.string.TroubleshootingText1Title2))
                        .replace("TroubleshootingText1Text2", resources.getString(R.string.TroubleshootingText1Text2))
                        .replace("TroubleshootingText1Title3", resources.getString(R.string.TroubleshootingText1Title3))
                        .replace("TroubleshootingText1Text3", resources.getString(R.string.TroubleshootingText1Text3))
                        .replace("TroubleshootingText1Title4", resources.getString(R.string.TroubleshootingText1Title4))
                        .replace("TroubleshootingText1Text4", resources.getString(R.string.TroubleshootingText1Text4))
                        .replace("TroubleshootingText1Title5", resources.getString(R.string.TroubleshootingText1Title5))
                        .replace("TroubleshootingText1Text5", resources.getString(R.string.TroubleshootingText1Text5))
                        .replace("TroubleshootingText1Title6", resources.getString(R.string.TroubleshootingText1Title6))
                        .replace("TroubleshootingText1Text6", resources.getString(R.string.TroubleshootingText1Text6));
                break;
            case 1:
                // Page index 1 fills five title and text pairs.
                pageContent = ResourceReader.readTextFromResource(resources, R.raw.troubleshooting_2).replace("color=\"#00a8d0\"",
                        "color=\"" + String.format("#%06X", (0xFFFFFF & CheckIfReal.getCheckIfReal().getColorInterface().getTroubleshooting_txt()))+"\"")
                        .replace("TroubleshootingText2Title1", resources.getString(R.string.TroubleshootingText2Title1))
                        .replace("TroubleshootingText2Text1", resources.getString(R.string.TroubleshootingText2Text1))
                        .replace("TroubleshootingText2Title2", resources.getString(R.string.TroubleshootingText2Title2))
                        .replace("TroubleshootingText2Text2", resources.getString(R.string.TroubleshootingText2Text2))
                        .replace("TroubleshootingText2Title3", resources.getString(R.string.TroubleshootingText2Title3))
                        .replace("TroubleshootingText2Text3", resources.getString(R.string.TroubleshootingText2Text3))
                        .replace("TroubleshootingText2Title4", resources.getString(R.string.TroubleshootingText2Title4))
                        .replace("TroubleshootingText2Text4", resources.getString(R.string.TroubleshootingText2Text4))
                        .replace("TroubleshootingText2Title5", resources.getString(R.string.TroubleshootingText2Title5))
                        .replace("TroubleshootingText2Text5", resources.getString(R.string.TroubleshootingText2Text5));
                break;
            case 2:
                // Page index 2 has a single title and text pair.
                pageContent = ResourceReader.readTextFromResource(resources, R.raw.troubleshooting_3).replace("color=\"#00a8d0\"",
                        "color=\"" + String.format("#%06X", (0xFFFFFF & CheckIfReal.getCheckIfReal().getColorInterface().getTroubleshooting_txt()))+"\"")
                        .replace("TroubleshootingText3Title1", resources.getString(R.string.TroubleshootingText3Title1))
                        .replace("TroubleshootingText3Text1", resources.getString(R.string.TroubleshootingText3Text1));
                break;
            case 3:
                // Page index 3 fills two title and text pairs.
                pageContent = ResourceReader.readTextFromResource(resources, R.raw.troubleshooting_4).replace("color=\"#00a8d0\"",
                        "color=\"" + String.format("#%06X", (0xFFFFFF & CheckIfReal.getCheckIfReal().getColorInterface().getTroubleshooting_txt()))+"\"")
                        .replace("TroubleshootingText4Title1", resources.getString(R.string.TroubleshootingText4Title1))
                        .replace("TroubleshootingText4Text1", resources.getString(R.string.TroubleshootingText4Text1))
                        .replace("TroubleshootingText4Title2", resources.getString(R.string.TroubleshootingText4Title2))
                        .replace("TroubleshootingText4Text2", resources.getString(R.string.TroubleshootingText4Text2));
                break;
            case 4:
                // Page index 4 has a single title and text pair.
                pageContent = ResourceReader.readTextFromResource(resources, R.raw.troubleshooting_5).replace("color=\"#00a8d0\"",
                        "color=\"" + String.format("#%06X", (0xFFFFFF & CheckIfReal.getCheckIfReal().getColorInterface().getTroubleshooting_txt()))+"\"")
                        .replace("TroubleshootingText5Title1", resources.getString(R.string.TroubleshootingText5Title1))
                        .replace("TroubleshootingText5Text1", resources.getString(R.string.TroubleshootingText5Text1));
                break;
            default:
                // Fallback page with three title and text pairs, used for every index outside 0 to
                // 4.
                pageContent = ResourceReader.readTextFromResource(resources, R.raw.troubleshooting_6).replace("color=\"#00a8d0\"",
                        "color=\"" + String.format("#%06X", (0xFFFFFF & CheckIfReal.getCheckIfReal().getColorInterface().getTroubleshooting_txt()))+"\"")
                        .replace("TroubleshootingText6Title1", resources.getString(R.string.TroubleshootingText6Title1))
                        .replace("TroubleshootingText6Text1", resources.getString(R.string.TroubleshootingText6Text1))
                        .replace("TroubleshootingText6Title2", resources.getString(R.string.TroubleshootingText6Title2))
                        .replace("TroubleshootingText6Text2", resources.getString(R.string.TroubleshootingText6Text2))
                        .replace("TroubleshootingText6Title3", resources.getString(R.string.TroubleshootingText6Title3))
                        .replace("TroubleshootingText6Text3", resources.getString(R.string.TroubleshootingText6Text3));
                break;
        }
        // The HTML carries localized strings that may hold non-ASCII characters, so both the
        // default encoding and the MIME charset are set to UTF-8.
        wvTroubleshooting.getSettings().setDefaultTextEncodingName("UTF-8");
        // A plain WebChromeClient is attached; the WebViewClient below is what hides the loader.
        wvTroubleshooting.setWebChromeClient(new WebChromeClient());
        wvTroubleshooting.setWebViewClient(new WebViewClient() {
            // Hides the loader when loading ends, and INVISIBLE keeps the bar's layout space. The
            // null check covers a page that finishes after the view was destroyed and the fields
            // were cleared.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pbTroubleshooting != null) {
                    pbTroubleshooting.setVisibility(View.INVISIBLE);
                }
            }
        });
        // With a base URL the content is not read as a URL, so the colours' '#' cut nothing off.
        wvTroubleshooting.loadDataWithBaseURL(null, pageContent, "text/html; charset=utf-8", "UTF-8", null);
    }
}
