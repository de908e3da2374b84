/*
 * Records an okhttp call's lifecycle as a timeline of JSON entries. Each overridden event callback
 * hands a fixed name to writeEvent, which appends one object of the form {name: seconds} to the
 * JSONArray given to the constructor. The seconds are measured from the most recent callStart seen
 * by this instance, so the array fills in the order okhttp fires events. The caller owns that
 * array and reads it after or during the call.
 */
package com.torroren.android.sdk.core.network;

import com.torroren.android.sdk.utils.log.LogAV;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkEventListener extends EventListener {

    /**
     * Shared output that every event appends to; this class never clears it.
     */
    JSONArray jsonArray;
    /**
     * Holds the nanoTime of the last callStart and is the zero point for every later offset.
     */
    long callStartNanos;

    public NetworkEventListener(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }


    /**
     * The callStart entry always records 0.0, because its own timestamp becomes the reference
     * before the difference is taken.
     */
    private void writeEvent(String event) {
        long eventNanos = System.nanoTime();
        if (event.equals("callStart")) {
            this.callStartNanos = eventNanos;
        }

        long elapsedNanos = eventNanos - this.callStartNanos;
        JSONObject eventJson = new JSONObject();
        // Converts nanoseconds to seconds, for example 5,250,000,000 minus 5,000,000,000 gives
        // 250,000,000 ns, which becomes 0.25.
        double elapsedSeconds = (double) elapsedNanos/1000000000.0;

        try {
            // JSONObject.put rejects non-finite doubles; if it throws, the error is logged and the
            // empty object is still appended below.
            eventJson.put(event, elapsedSeconds);
        } catch (JSONException e) {
            LogAV.e("NetworkEventListener", e);
        }

        // An entry is appended for every event, including ones that failed to serialize.
        jsonArray.put(eventJson);

    }

    /**
     * The callbacks ignore their arguments and record only the event name and its timing.
     */
    @Override
    public void callStart(Call call) {
        writeEvent("callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        writeEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        writeEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        writeEvent("connectStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        writeEvent("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        writeEvent("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        writeEvent("connectEnd");
    }

    /**
     * Failure events are logged like any other step, so a timeline can end with connectFailed or
     * callFailed instead of callEnd.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        writeEvent("connectFailed");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        writeEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        writeEvent("connectionReleased");
    }

    @Override
    public void requestHeadersStart(Call call) {
        writeEvent("requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        writeEvent("requestHeadersEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        writeEvent("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        writeEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        writeEvent("responseHeadersStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        writeEvent("responseHeadersEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        writeEvent("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        writeEvent("responseBodyEnd");
    }

    /**
     * Closes a successful call's timeline.
     */
    @Override
    public void callEnd(Call call) {
        writeEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException e) {
        writeEvent("callFailed");
    }
}
