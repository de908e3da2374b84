/*
 * Fragment that shows the EULA or the terms page in an AdvancedWebView: position 0 loads the EULA
 * address and any other position loads the terms address, both chosen by the device language. The
 * layout resource and position come from the arguments written by newInstance and are read in
 * onCreateView, before init runs. A listener toggles the progress bar from page events and turns
 * mailto links into an e-mail Intent, and addresses ending in .pdf are wrapped before loading.
 */
package com.torroren.android.sdk.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.scan.progressbar.spinkit.style.DoubleBounce;
import com.torroren.android.sdk.ui.views.webview.AdvancedWebView;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class LicenseMultiViewContentFragment extends Fragment {
    /**
     * Argument keys that newInstance writes and onCreateView reads, so the two must stay in step.
     */
    private static final String FRAGMENT = "fragment";
    private static final String POS = "pos";

    @ViewById
    protected AdvancedWebView awvLicenseMultiviewContent;

    @ViewById
    protected ProgressBar pbLicenseMultiviewContent;

    /**
     * 0 selects the EULA page; any other value selects the terms page.
     */
    private int pos;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments that newInstance sets; the layout id in them decides which view
        // is inflated.
        int layoutRes = getArguments().getInt(FRAGMENT);
        pos = getArguments().getInt(POS);
        return inflater.inflate(layoutRes, container, false);
    }

    @AfterViews
    protected void init() {
        DoubleBounce doubleBounce = new DoubleBounce();
        // The spinner color comes from the branding object.
        doubleBounce.setColor(CheckIfReal.getCheckIfReal().getColorInterface().getResult_webview_progressbar());
        pbLicenseMultiviewContent.setIndeterminateDrawable(doubleBounce);
        awvLicenseMultiviewContent.setDesktopMode(true, true);
        awvLicenseMultiviewContent.setListener(this, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                // The view fields can be null once the view is destroyed while the web view still
                // reports events, so each callback checks first.
                if(pbLicenseMultiviewContent != null) {
                    pbLicenseMultiviewContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(String url) {
                if(pbLicenseMultiviewContent != null) {
                    pbLicenseMultiviewContent.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

            }

            @Override
            public void onProgressChanged(int progress) {
                // Reaching 100 hides the bar just as onPageFinished does; lower values change
                // nothing.
                if(progress == 100) {
                    if(pbLicenseMultiviewContent != null) {
                        pbLicenseMultiviewContent.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onExternalPageRequest(String url) {
                // mailto links open an e-mail app through newEmailIntent and the page is then
                // reloaded; other external links only show the progress bar.
                if (url.startsWith("mailto:") && awvLicenseMultiviewContent != null) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    getActivity().startActivity(i);
                    awvLicenseMultiviewContent.reload();
                } else if(pbLicenseMultiviewContent != null) {
                    pbLicenseMultiviewContent.setVisibility(View.VISIBLE);
                }
            }
        });

        // PDF documents are shown through the Google Docs viewer
        if(pos == 0) {
            String url = CheckIfReal.getCheckIfReal().getEulaUrl(Locale.getDefault().getLanguage());
            // Lower-casing with a fixed locale makes ".PDF" match too. The whole address is
            // escaped by Uri.encode before being appended, so "a/eula.PDF" is added as
            // "a%2Feula.PDF".
            if(url.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
            }
            awvLicenseMultiviewContent.loadUrl(url);
        }
        else {
            String url = CheckIfReal.getCheckIfReal().getTermsUrl(Locale.getDefault().getLanguage());
            // Same wrapping as the EULA branch, applied to the terms address.
            if(url.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
            }
            awvLicenseMultiviewContent.loadUrl(url);
        }
    }

    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        // ACTION_SEND with the message/rfc822 type marks the content as an e-mail message.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // EXTRA_EMAIL and EXTRA_CC take string arrays, so each single address is wrapped; a null
        // cc leaves the CC extra null.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        return intent;
    }

    public static LicenseMultiViewContentFragment newInstance(int layoutRes, int pos) {
        // Creates the generated subclass so the @ViewById fields and @AfterViews run. layoutRes and
        // pos go into the arguments, so a fragment the system recreates keeps its tab.
        LicenseMultiViewContentFragment licenseMultiViewContentFragment = new LicenseMultiViewContentFragment_();
        // Set directly as well, but onCreateView overwrites it from the arguments.
        licenseMultiViewContentFragment.pos = pos;
        Bundle args = new Bundle();
        args.putInt(FRAGMENT, layoutRes);
        args.putInt(POS, pos);
        licenseMultiViewContentFragment.setArguments(args);
        return licenseMultiViewContentFragment;
    }
}
