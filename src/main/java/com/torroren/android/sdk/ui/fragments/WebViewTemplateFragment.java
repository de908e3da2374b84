/*
 * Shows a web page in an AdvancedWebView under a branded top bar; the title and the URL come from
 * the fragment arguments. init styles the bar and a DoubleBounce spinner, attaches a listener,
 * then loads the page. The listener shows the spinner when a page starts. It hides the spinner
 * when the page finishes, fails or reaches 100 percent progress. Downloads and links outside http
 * and https are turned into intents for other apps.
 */
package com.torroren.android.sdk.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.scan.progressbar.spinkit.style.DoubleBounce;
import com.torroren.android.sdk.ui.views.webview.AdvancedWebView;
import com.torroren.android.sdk.utils.device.MetricsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page of the "url" argument under the title of the "topBarTitle" argument. Mail links
 * open a mail app, other links that leave the web open in the app that takes them.
 */
@EFragment(resName = "fragment_web_view")
public class WebViewTemplateFragment extends AbstractHandlingFragment {

    public static final String URL = "url";
    public static final String TOP_BAR_TITLE = "topBarTitle";

    @ViewById
    protected RelativeLayout rlTopBar;
    @ViewById
    protected TextView tvTopBarTitle;
    @ViewById
    protected AdvancedWebView awvWebView;
    @ViewById
    protected ProgressBar pbWebView;

    @AfterViews
    protected void init() {
        ColorInterface cif = CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(cif.getFragmentTitleBackground());
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(cif.getFragmentTitleText());

        DoubleBounce doubleBounce = new DoubleBounce();
        doubleBounce.setColor(cif.getResult_webview_progressbar());
        pbWebView.setIndeterminateDrawable(doubleBounce);

        Bundle args = getArguments();
        // A missing title falls back to an empty string, but getArguments() must not return null,
        // because args is also read for the URL below.
        tvTopBarTitle.setText(args.getString(TOP_BAR_TITLE, ""));

        awvWebView.setListener(this, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                pbWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(String url) {
                // The views can be cleared in onDestroyView while a page is still loading, so
                // these later callbacks check for null.
                if (pbWebView != null) {
                    pbWebView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                if (pbWebView != null) {
                    pbWebView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
                // Downloads are not saved in the app; the URL is handed on as an external request
                // so another app can open it.
                onExternalPageRequest(url);
            }

            @Override
            public void onExternalPageRequest(String url) {
                Intent intent;
                // mailto links are split into recipient, subject, body and cc for
                // LicenseMultiViewContentFragment.newEmailIntent; any other scheme becomes an
                // ACTION_VIEW intent on the raw URL.
                if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    intent = LicenseMultiViewContentFragment.newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                // The intent starts only when an installed activity resolves it, so a link that no
                // app handles does nothing instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                if (progress == 100 && pbWebView != null) {
                    pbWebView.setVisibility(View.INVISIBLE);
                }
            }
        });
        awvWebView.loadUrl(args.getString(URL));
    }
}
