/*
 * Sends each engine request to the URL it names as an HTTP POST of the raw request bytes, and
 * reports the outcome back through AVCoreWrapper under the same handler. The work runs on a
 * background thread. A 200 reply has its whole body read and handed back on the UI thread. Any
 * other status is reported as a failure that carries the status. An exception is logged, posted as
 * a crash report and reported as a lost connection.
 */
package com.torroren.android.sdk.core.network.offline;

import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.userfeedback.AppCrashPostRequest;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.INetwork;
import com.torroren.core.NetworkDelegate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Network simulation: carries the engine's requests as plain HTTP posts to a server on this
 * machine's loop, without the UDP and certificate handling of NetworkAppDelegate.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocalLoopServerCommunication implements INetwork {

    @Bean
    protected AppCrashPostRequest appCrashPostRequest;
    @Bean
    protected AVCoreWrapper avCoreWrapper;

    /**
     * Runs off the calling thread. The handler names the engine's request, and every path below
     * ends by passing it back to networkRequestDone or networkRequestFailed.
     */
    @Background
    @Override
    public void sendNetworkRequest(long handler, String url, byte[] requestData) {
        LogAV.d("LocalLoopServerCommunication, sendNetworkRequest " + url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(requestData);
            }
            // getResponseCode sends the body and waits for the reply. Any status but 200, other
            // 2xx codes included, is a failure with the status as its detail; for example, 404
            // gives OtherError with 404.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                avCoreWrapper.networkRequestFailed(handler, NetworkDelegate.NetworkErrorCode.OtherError, status);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies the body in chunks of up to 4096 bytes until read returns -1 at the end
                // of the stream, so a body of any length ends up whole in memory.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            done(handler, body.toByteArray());
        } catch (Exception e) {
            LogAV.e("LocalLoopServerCommunication, sendNetworkRequest", e);
            appCrashPostRequest.sendPost("LocalLoopServerCommunication: " + e);
            avCoreWrapper.networkRequestFailed(handler, NetworkDelegate.NetworkErrorCode.NoConnection, 0);
        }
    }

    /**
     * The body reaches the engine on the UI thread, not on the thread that read it.
     */
    @UiThread
    protected void done(long handler, byte[] responseBody) {
        avCoreWrapper.networkRequestDone(handler, responseBody);
    }
}
