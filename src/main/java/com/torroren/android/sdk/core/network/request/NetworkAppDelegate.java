package com.torroren.android.sdk.core.network.request;

import android.content.Context;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.CoreDelegate;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.core.network.INetworkAppControl;
import com.torroren.android.sdk.utils.Random;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.INetwork;
import com.torroren.core.NetworkDelegate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * This class is responsible for forwarding the secure communication requests to the actual implementation on the network protocols.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetworkAppDelegate implements INetwork, INetworkAppControl {

    @Bean
    protected AVCoreWrapper avCoreWrapper;
    @Bean
    public CoreDelegate coreDelegate;
    @Bean
    protected UdpRequest udpRequest;
    @Bean
    protected HttpsTcpRequest httpsTcpRequest;

    /**
     * Timeouts in milliseconds, read by HttpsTcpRequest when building its client.
     */
    static int REQUEST_CONNECT_TIMEOUT = 10000;// 10 sec
    static int REQUEST_WRITE_TIMEOUT = 10000;// 10 sec
    static int REQUEST_READ_TIMEOUT = 30000;// 30 sec
    /**
     * Pending requests by idempotency key; whichever transport answers first removes the entry,
     * and only that answer is delivered.
     */
    protected ConcurrentHashMap<String, RequestMetaData> requestMetaDataMap = new ConcurrentHashMap<String, RequestMetaData>();
    /**
     * Per host: true when TCP answered a UDP-eligible request first, after which requests to that
     * host go straight to TCP.
     */
    protected ConcurrentHashMap<String, Boolean> udpBrokenMap;
    @Pref
    protected SDKPreferences_ preferences;

    RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void done(RequestType requestType, byte[] responseBody, RequestMetaData requestMetaData) {
            // Locking on the metadata serializes the UDP and TCP callbacks of one request, so only
            // one gets past handleResponseConnection.
            synchronized (requestMetaData) {
                if (!handleResponseConnection(requestType, requestMetaData)) {
                    return;
                }
                LogAV.d("NetworkAppDelegate, done: " + requestType + " idemp:" + requestMetaData.idempotencyKey);
                AVCoreWrapper.telemetryValue(Telemetry.A_NETWORK_USED_PROTO.toString(), requestType + "," + requestMetaData.requestUrl.toString());
                avCoreWrapper.networkRequestDone(requestMetaData.handler, responseBody);
            }
        }

        @Override
        public void failed(RequestType requestType, NetworkDelegate.NetworkErrorCode errorCode, int responseCode, RequestMetaData requestMetaData) {
            // A UDP request is always followed by TCP, which gives the answer when UDP fails.
            if (requestType == RequestType.UDP) {
                return;
            }
            synchronized (requestMetaData) {
                if (!handleResponseConnection(requestType, requestMetaData)) {
                    return;
                }
                LogAV.d("NetworkAppDelegate, failed: " + requestType + " idemp:" + requestMetaData.idempotencyKey);
                avCoreWrapper.networkRequestFailed(requestMetaData.handler, errorCode, responseCode);
            }
        }

        @Override
        public void certificateOutOfDate() {
            coreDelegate.getFlowController().showUpdateRequired();
        }
    };

    /**
     * init connected with the core
     */
    @Override
    public void init() {
        LogAV.d("NetworkAppDelegate, init");
        // udpBrokenMap is created only here, so init must run before sendNetworkRequest.
        udpBrokenMap = new ConcurrentHashMap<String, Boolean>();
        httpsTcpRequest.init(requestCallback, requestMetaDataMap);
        udpRequest.init(requestCallback, requestMetaDataMap);
    }

    /**
     * @param handler request id
     * @param url The end point to send data
     * @param requestData Data to be send
     */

    @Override
    public void sendNetworkRequest(long handler, String url, byte[] requestData) {
        try {
            URL requestUrl = new URL(url);
            // A fresh key for every request; it keys the pending map and is sent as the
            // Idempotency-Key header.
            String idempotencyKey = Random.generateIdempotencyKey();

            LogAV.d("NetworkAppDelegate, sendSecurePacket to " + requestUrl.toString() + "; idemp:" + idempotencyKey);

            boolean suitableForUDP = isSuitableForUDP(idempotencyKey, requestUrl, requestData);

            RequestMetaData requestMetaData = new RequestMetaData(handler, requestUrl, requestData, idempotencyKey, suitableForUDP);
            requestMetaDataMap.put(idempotencyKey, requestMetaData);

            Context applicationContext = CheckIfReal.getApplicationContext();

            // UDP goes first and TCP follows 500 ms later unless an answer already arrived; if
            // both answer, the later one is dropped.
            if (requestMetaData.suitableForUDP && !isUdpBrokenForHostname(requestUrl.getHost())) {
                udpRequest.processRequest(applicationContext, requestMetaData);
                httpsTcpRequestDelayed(applicationContext, requestMetaData);
            } else {
                httpsTcpRequest.processRequest(applicationContext, requestMetaData);
            }

        } catch (MalformedURLException e) {
            // With a malformed URL nothing is sent, and the core is told that the request failed.
            LogAV.e("HttpsTcpRequest, URL exception ", e);
            AVCoreWrapper.telemetryEvent("HttpsTcpRequest, client setup failed");
            avCoreWrapper.networkRequestFailed(handler, NetworkDelegate.NetworkErrorCode.OtherError, 0);
        }
    }

    @Background(delay = 500)
    public void httpsTcpRequestDelayed(Context context, RequestMetaData requestMetaData) {
        // A missing key means UDP already answered or failed, so TCP is skipped.
        if (requestMetaDataMap.containsKey(requestMetaData.idempotencyKey)) {
            //Request was not yet completed. Use Tcp protocol
            httpsTcpRequest.processRequest(context, requestMetaData);
        }
    }

    private boolean isSuitableForUDP(String idempotencyKey, URL requestUrl, byte[] requestData) {
        // Sum of key, URL and body byte lengths; e.g. 36 + 40 + 1300 = 1376 is below 1400 and
        // qualifies.
        int packetSize = idempotencyKey.getBytes().length + requestUrl.toString().getBytes().length + requestData.length;
        return packetSize < 1400; //TODO: find out what the MTU (Maximum Transmission Unit) of the network path is
    }

    private boolean isUdpBrokenForHostname(String hostname) {
        synchronized (udpBrokenMap) {
            Boolean isUdpBroken = udpBrokenMap.get(hostname);
            return isUdpBroken != null && isUdpBroken;
        }
    }

    /**
     * Records whether UDP is considered broken for the given host.
     *
     * @param hostname -Host address of the request
     * @param isUdpBroken - Whether UDP is considered broken for this host
     */
    private void updateUdpBrokenIfNotAvailable(String hostname, boolean isUdpBroken) {
        synchronized (udpBrokenMap) {
            udpBrokenMap.put(hostname, isUdpBroken);
        }
    }


    /**
     * Removes the request from the pending requests; drops the response if the request was already handled.
     * @param requestType
     * @param requestMetaData
     * @return false if the response is dropped
     */
    protected boolean handleResponseConnection(RequestType requestType, RequestMetaData requestMetaData) {
        // A second answer for the same key finds no entry and is dropped.
        if (!requestMetaDataMap.containsKey(requestMetaData.idempotencyKey)) {
            LogAV.w("AV-SDK, NetworkAppDelegate: Dropping packet for unkown request; probably a duplicate");
            return false;
        }

        requestMetaDataMap.remove(requestMetaData.idempotencyKey);

        // TCP answering first marks UDP broken for the host; UDP answering first clears the mark.
        // A TCP failure counts as an answer too.
        if (requestMetaData.suitableForUDP) {
            updateUdpBrokenIfNotAvailable(requestMetaData.requestUrl.getHost(), requestType == RequestType.TCP);
        }

        return true;
    }

    @Override
    public void stop() {
        httpsTcpRequest.stop();
        udpRequest.stop();
    }

    public enum RequestType {
        UDP, TCP
    }

    public static class RequestMetaData {
        public long handler; //Task id
        public URL requestUrl; //Target URL
        public byte[] requestData; //Bytes
        public String idempotencyKey;
        public boolean suitableForUDP; //Whether the request is small enough for UDP

        public RequestMetaData(long handler, URL requestUrl, byte[] requestData, String idempotencyKey, boolean suitableForUDP) {
            this.handler = handler;
            this.idempotencyKey = idempotencyKey;
            this.requestUrl = requestUrl;
            this.requestData = requestData;
            this.suitableForUDP = suitableForUDP;
        }
    }
}
