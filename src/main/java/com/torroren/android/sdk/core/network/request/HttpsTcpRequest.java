/*
 * Sends each request as an HTTPS POST with JSON headers over an OkHttp client whose TLS trusts
 * only the certificates bundled in a raw resource, and reports the outcome through the
 * RequestCallback given to init. afterInject builds one base client. For each request,
 * processRequest derives a client from it that adds a timing event listener, a retry interceptor
 * and the pinned socket factory. Calls in flight are kept in requestCalls so stop() can cancel
 * them, and the pending-request map shared through init decides whether the interceptor keeps
 * retrying. Per-URL timings and try counts are sent as telemetry.
 */
package com.torroren.android.sdk.core.network.request;

import android.content.Context;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.core.network.NetworkEventListener;
import com.torroren.android.sdk.utils.Converter;
import com.torroren.android.sdk.utils.device.AppDeviceInfoUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.Core;
import com.torroren.core.NetworkDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for the secure communication with the app verficiation server
 * The security of the communication is provided by the transport layer (TLS)
 */
@EBean(scope = EBean.Scope.Singleton)
public class HttpsTcpRequest implements INetworkRequest {

    private static final MediaType CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Set by init. processRequest, done and failed dereference it, so init must run before any
     * request.
     */
    RequestCallback requestCallback;
    /**
     * Shared with the caller and keyed by idempotency key. Once a key is gone the request counts
     * as answered, and the interceptor stops retrying it.
     */
    ConcurrentHashMap<String, NetworkAppDelegate.RequestMetaData> requestMetaDataMap;
    protected OkHttpClient okHttpClient;
    /**
     * Calls in flight, kept so stop() can cancel them; every change locks on the list.
     */
    protected ArrayList<Call> requestCalls = new ArrayList<Call>();
    /**
     * Built once by initSslCertificatePinning and reused for every later request, together with
     * the trust manager below.
     */
    protected SSLSocketFactory sslSocketFactory = null;
    protected X509TrustManager x509TrustManager = null;

    @AfterInject
    public void afterInject() {
        // Base client with 10 s connect, 10 s write and 30 s read timeouts from
        // NetworkAppDelegate, preferring HTTP/2, then SPDY/3, then HTTP/1.1. Per-request clients
        // made from it with newBuilder share its connection pool.
        okHttpClient = new OkHttpClient.Builder().connectTimeout(NetworkAppDelegate.REQUEST_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS).writeTimeout(NetworkAppDelegate.REQUEST_WRITE_TIMEOUT, TimeUnit.MILLISECONDS).readTimeout(NetworkAppDelegate.REQUEST_READ_TIMEOUT, TimeUnit.MILLISECONDS).connectionPool(new ConnectionPool()).protocols(Arrays.asList(Protocol.HTTP_2, Protocol.SPDY_3, Protocol.HTTP_1_1)).build();
    }

    @Override
    public void init(RequestCallback requestCallback, ConcurrentHashMap<String, NetworkAppDelegate.RequestMetaData> requestMetaDataMap) {
        LogAV.d("HttpsTcpRequest, init");
        this.requestCallback = requestCallback;
        this.requestMetaDataMap = requestMetaDataMap;
    }

    @Override
    @Background
    public void processRequest(Context context, NetworkAppDelegate.RequestMetaData requestMetaData) {
        LogAV.d("HttpsTcpRequest, processRequest");
        OkHttpClient okHttpClientCertificateReleated;
        // Filled by NetworkEventListener while the call runs, and sent as telemetry at the end.
        final JSONArray responseTimesArray = new JSONArray();
        try {
            //certificate pinning for okhttp - need ssl socketfactory
            initSslCertificatePinning(context);
            //init okhttp client with new ssl socketfactory and trust manager and the interceptor + httpevent listener
            okHttpClientCertificateReleated = okHttpClient.newBuilder().eventListener(new NetworkEventListener(responseTimesArray)).addInterceptor(getNewInterceptor(requestMetaData.idempotencyKey)).sslSocketFactory(sslSocketFactory, x509TrustManager).build();
        } catch (Exception e) {
            LogAV.e("HttpsTcpRequest", e);
            //if certificate pinning fails the request fails
            AVCoreWrapper.telemetryEvent("HttpsTcpRequest, problem: " + e.getClass().getName());
            // Any setup failure, such as an unreadable certificate resource, reports OtherError
            // with 495 and returns before a call is made or metrics are sent.
            requestCallback.failed(NetworkAppDelegate.RequestType.TCP, NetworkDelegate.NetworkErrorCode.OtherError, 495, requestMetaData);
            return;
        }
        RequestBody body = RequestBody.create(CONTENT_TYPE, requestMetaData.requestData);
        // The User-Agent is the app's user agent directly followed by core_version: and the core
        // version, with no separator between them.
        Call currentCall = okHttpClientCertificateReleated.newCall(new Request.Builder().
                url(requestMetaData.requestUrl).
                addHeader("Connection","keep-alive").
                addHeader("Accept", "application/json").
                addHeader("Content-Type", "application/json").
                addHeader("Idempotency-Key", requestMetaData.idempotencyKey).
                addHeader("User-Agent", AppDeviceInfoUtil.getApplicationUserAgent(CheckIfReal.getApplicationContext()) + "core_version:" + Core.getVersion()).
                post(body).
                build());
        byte[] responseBody;
        try {
            if (currentCall != null) {
                // Registered under the list lock so that stop() on another thread can find and
                // cancel it.
                synchronized (requestCalls) {
                    requestCalls.add(currentCall);
                }
            }
            if (currentCall == null) {
                LogAV.e("HttpsTcpRequest, problem: currentCall is null", new NullPointerException());
            }

            // Blocks this background thread. The retry interceptor may send the request up to four
            // times before a response comes back.
            Response response = currentCall.execute();
            responseBody = response.body().bytes();

            LogAV.d("HttpsTcpRequest, processResult");

            // Only 200 counts as success. Any other code, e.g. 204 or 404, is reported with
            // NoError and that code, and the method returns before the metrics telemetry.
            if (response.code() != 200) {
                LogAV.e("HttpsTcpRequest, problem - response code: " + response.code());
                failed(currentCall, NetworkDelegate.NetworkErrorCode.NoError, response.code(), requestMetaData);
                return;
            }
            done(currentCall, responseBody, requestMetaData);
        } catch (IOException | NullPointerException e) {
            LogAV.e("HttpsTcpRequest, problem ", e);
            AVCoreWrapper.telemetryEvent("HttpsTcpRequest, problem: " + e.getClass().getName());
            failed(currentCall, NetworkDelegate.NetworkErrorCode.OtherError, 495, requestMetaData);
        }
        // store values of network requst metrics
        JSONObject networkRequestMetrics = new JSONObject();

        try {
            // Produces one object that maps the URL string to the timing array.
            networkRequestMetrics.put(requestMetaData.requestUrl.toString(), responseTimesArray);
        } catch ( JSONException e) {
            LogAV.e("HttpsTcpRequest", e);
        }
        // send telemetry to server
        AVCoreWrapper.telemetryValue(Telemetry.A_NETWORK_REQUEST_METRICS.toString(), networkRequestMetrics.toString());
    }

    @Override
    public void stop() {
        LogAV.d("HttpsTcpRequest, stop");
        // Cancels every tracked call and empties the list. Each cancelled call's done or failed
        // then returns without calling back.
        if (requestCalls != null) {
            synchronized (requestCalls) {
                for (Call call : requestCalls) {
                    LogAV.d("HttpsTcpRequest, cancel HttpsTcpRequest request");
                    call.cancel();
                }
                requestCalls.clear();
            }
        }
    }

    protected void done(Call currentCall, byte[] responseBody, NetworkAppDelegate.RequestMetaData requestMetaData) {
        // A call cancelled by stop() gets no callback, because stop() has already removed it from
        // the list.
        if (currentCall.isCanceled()) {
            LogAV.e("HttpsTcpRequest, done not called");
            return;
        }
        LogAV.d("HttpsTcpRequest, done");
        requestCallback.done(NetworkAppDelegate.RequestType.TCP, responseBody, requestMetaData);;
        synchronized (requestCalls) {
            requestCalls.remove(currentCall);
        }
    }

    protected void failed(Call currentCall, NetworkDelegate.NetworkErrorCode code, int responseCode, NetworkAppDelegate.RequestMetaData requestMetaData) {
        // Same rule as done: a cancelled call is neither reported nor removed a second time.
        if (currentCall.isCanceled()) {
            return;
        }
        requestCallback.failed(NetworkAppDelegate.RequestType.TCP, code, responseCode, requestMetaData);
        synchronized (requestCalls) {
            requestCalls.remove(currentCall);
        }
    }

    /**
     * Builds the retry interceptor for one request. The idempotency key ties its loop to the
     * pending-request map.
     */
    private Interceptor getNewInterceptor(String idempotencyKey) {

        return chain -> {
            Request request = chain.request();
            int tryCount = 0;
            Response response = null;
            boolean requestSuccessful = false;
            boolean repeat = true;
            while (repeat) {
                tryCount++;
                try {
                    Response previous = response;
                    response = chain.proceed(request);
                    // The answer of the try before is replaced, so its connection is released.
                    if (previous != null) {
                        previous.close();
                    }
                    // Any status below 500 ends retrying, so a 4xx answer is returned at once
                    // while a 5xx answer is tried again.
                    requestSuccessful = response.code() < 500;
                } catch (SSLPeerUnverifiedException | SSLHandshakeException e) {
                    // TLS peer and handshake failures are handled like any other exception: the
                    // message and try number go out as telemetry, and the loop decides whether to
                    // try again.
                    AVCoreWrapper.telemetryValue(Telemetry.A_NETWORK_ERROR.toString(), "{\"error\":\"" +e.getMessage() +"\", \"tryCount\":"+tryCount+"}");
                    LogAV.e("HttpsTcpRequest retry error", e);
                } catch (Exception e) {
                    AVCoreWrapper.telemetryValue(Telemetry.A_NETWORK_ERROR.toString(), "{\"error\":\"" +e.getMessage() +"\", \"tryCount\":"+tryCount+"}");
                    LogAV.e("HttpsTcpRequest retry error", e);
                }

                // Repeats while there is no answer below 500, tryCount is at most 3 and the
                // request is still pending. tryCount is 4 after the fourth try, so at most four
                // tries are made, and fewer once another answer removes the key.
                repeat = !requestSuccessful && tryCount <= 3 && requestMetaDataMap.containsKey(idempotencyKey);

            }
            // send values of network request tries as telemetry
            AVCoreWrapper.telemetryValue(Telemetry.A_NETWORK_TRY_COUNT.toString(), "{\"url\":\"" + request.url().toString() + "\", \"tryCount\":" + tryCount + "}");
            // Returns the last response received, which can be a 5xx answer when the tries run
            // out.
            return response;
        };
    }

    /**
     * Builds the trust manager and socket factory that trust only the certificates bundled in R.raw.certificates.
     *
     * @param context
     * @throws Exception
     */
    void initSslCertificatePinning(Context context) throws Exception {

        //init only if it is null
        if (x509TrustManager == null || sslSocketFactory == null) {
            // Loading CAs from an InputStream
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so it holds only the bundled
            // certificates added below.
            keyStore.load(null, null);
            //get all certificates in one file
            InputStream fullCertificateInputStream = context.getResources().openRawResource(R.raw.certificates);
            String fullCertificateString = Converter.convertStreamToString(fullCertificateInputStream);
            // Text before the first marker lands at index 0, so the loop starts at 1 and puts the
            // marker back on each piece. A file with three certificates yields four pieces and the
            // aliases av-ca1 to av-ca3.
            String[] stringArray = fullCertificateString.split("-----BEGIN CERTIFICATE-----");
            //get only the correct certificate out of all certificates
            for (int index = 1; index < stringArray.length; index++) {
                String correctCertificate = "-----BEGIN CERTIFICATE-----" + stringArray[index];
                InputStream inputStream = IOUtils.toInputStream(correctCertificate);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate ca;
                try {
                    ca = cf.generateCertificate(inputStream);
                } finally {
                    fullCertificateInputStream.close();
                }
                keyStore.setCertificateEntry("av-ca" + index, ca);
            }
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            final TrustManager[] trustManagers = tmf.getTrustManagers();
            // Exactly one X.509 trust manager is required. Anything else throws, and
            // processRequest turns that into a 495 failure.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            x509TrustManager = (X509TrustManager) trustManagers[0];
            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers and a null random source leave those parts at their defaults, so
            // only the pinned trust manager checks the server.
            sslContext.init(null, new TrustManager[]{x509TrustManager}, null);
            sslSocketFactory = sslContext.getSocketFactory();

        }

    }
}
