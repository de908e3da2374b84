package com.torroren.android.sdk.core.network.request;

import com.torroren.core.NetworkDelegate;

/**
 * Callback for the results of network requests
 * done-returns request has done successfully
 * failed-returns in case of any error code during the process
 * certificateOutOfDate- navigates to the updateRequired screen
 */
public interface RequestCallback {

    /**
     * Both transports may call this for the same request; NetworkAppDelegate forwards only the
     * first done or failed to the core.
     */
    void done(NetworkAppDelegate.RequestType requestType, byte[] responseBody, NetworkAppDelegate.RequestMetaData requestMetaData);

    void failed(NetworkAppDelegate.RequestType requestType, NetworkDelegate.NetworkErrorCode code, int responseCode, NetworkAppDelegate.RequestMetaData requestMetaData);

    void certificateOutOfDate();
}
