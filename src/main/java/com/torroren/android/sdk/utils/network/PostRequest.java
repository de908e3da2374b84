/*
 * Holds an OkHttp client that sends requests with fixed timeouts and a protocol preference list.
 * okHttpClient stays null until afterInject runs, so afterInject must be called before it is used.
 */
package com.torroren.android.sdk.utils.network;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class PostRequest {

    /**
     * Timeouts are in milliseconds (10 s connect, 30 s read, 10 s write); changing them only
     * affects clients built later.
     */
    public static int REQUEST_CONNECT_TIMEOUT = 10 * 1000;
    public static int REQUEST_READ_TIMEOUT = 30 * 1000;
    public static int REQUEST_WRITE_TIMEOUT = 10 * 1000;

    protected OkHttpClient okHttpClient;
    protected SSLContext sslContext;

    public void afterInject() {
        //create http client
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(REQUEST_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(REQUEST_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(REQUEST_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool())
                .protocols( Arrays.asList(Protocol.HTTP_2, Protocol.SPDY_3, Protocol.HTTP_1_1))
                .build();
    }

}
