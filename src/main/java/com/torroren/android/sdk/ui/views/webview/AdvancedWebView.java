/*
 * WebView that installs its own WebViewClient and WebChromeClient in init and routes their
 * callbacks to one Listener and to any client the caller set. setWebViewClient and
 * setWebChromeClient are overridden to store the caller's client instead of replacing the internal
 * one. Each callback goes to the Listener first and then to the stored client. File chooser
 * requests start an activity through the fragment or activity given to setListener. The host must
 * forward its onActivityResult here so the chosen file reaches the page.
 */
package com.torroren.android.sdk.ui.views.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * A WebView that reports its page events to one Listener: start, finish, error, progress,
 * downloads, and links that leave the web (mailto:, tel:, …). Clients set with setWebViewClient
 * and setWebChromeClient still get their calls.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);

        void onProgressChanged(int progress);
    }

    /**
     * Request code used to start the file chooser; onActivityResult delivers a result only when
     * its requestCode equals this value.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Listener listener;
    private Activity activity;
    private Fragment fragment;
    private WebViewClient customWebViewClient;
    private WebChromeClient customWebChromeClient;
    /**
     * Pending callback for the page's upload field. It holds one request at a time and is cleared
     * once answered.
     */
    private ValueCallback<Uri[]> fileUploadCallback;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    /**
     * The activity is read from the fragment at this call. If the fragment is not yet attached it
     * stays null, but the chooser is still started from the fragment.
     */
    public void setListener(Fragment fragment, Listener listener) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client is not passed to the superclass; the internal client set in init stays
        // installed and forwards calls to this one.
        customWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        customWebChromeClient = client;
    }

    /**
     * Desktop mode shows pages at their full width, zoomed out to fit the view.
     */
    public void setDesktopMode(boolean enabled, boolean zoomOut) {
        WebSettings settings = getSettings();
        // zoomOut controls overview mode separately from enabled. Zoom is supported only when
        // enabled, and the on-screen zoom buttons are never displayed.
        settings.setUseWideViewPort(enabled);
        settings.setLoadWithOverviewMode(zoomOut);
        settings.setSupportZoom(enabled);
        settings.setBuiltInZoomControls(enabled);
        settings.setDisplayZoomControls(false);
    }

    /**
     * Hands the file chosen for an upload field back to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileUploadCallback != null) {
            // parseResult yields null when the chooser was cancelled, which tells the page no file
            // was chosen. The callback is then dropped so it is answered only once.
            fileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            fileUploadCallback = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(url);
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures reach the listener, so a failed image or script does
                // not count as a page error; the stored client still receives every error.
                if (listener != null && request.isForMainFrame()) {
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onReceivedError(view, request, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The stored client is asked first, and if it returns true the URL is neither
                // loaded nor passed to the listener.
                if (customWebViewClient != null && customWebViewClient.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                // http and https pages load in the view. Every other scheme, such as mailto:, is
                // passed to the listener as an external request and is not loaded.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                if (listener != null) {
                    listener.onExternalPageRequest(url);
                }
                return true;
            }
        });

        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
                if (customWebChromeClient != null) {
                    customWebChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onPermissionRequest(request);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onHideCustomView();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A chooser request that is still pending is answered with null before the new one
                // replaces it, because the page waits on each callback.
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                }
                fileUploadCallback = callback;
                Intent chooser = params.createIntent();
                if (fragment != null) {
                    fragment.startActivityForResult(chooser, REQUEST_CODE_FILE_PICKER);
                } else if (activity != null) {
                    activity.startActivityForResult(chooser, REQUEST_CODE_FILE_PICKER);
                } else {
                    fileUploadCallback = null;
                    return false;
                }
                return true;
            }
        });

        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                // The file name is guessed from the URL, the content disposition and the MIME type
                // before it reaches the listener.
                listener.onDownloadRequested(url, android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType),
                    mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }
}
