/*
 * Contract for one transport: init takes the callback and the shared pending-request map,
 * processRequest sends one request, and stop cancels those in flight.
 */
package com.torroren.android.sdk.core.network.request;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public interface INetworkRequest {

    void init(RequestCallback requestCallback, ConcurrentHashMap<String, NetworkAppDelegate.RequestMetaData> requestMetaDataMap);

    void processRequest(Context context, NetworkAppDelegate.RequestMetaData requestMetaData);

    void stop();
}
