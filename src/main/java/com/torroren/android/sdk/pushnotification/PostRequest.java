/*
 * Holds a shared OkHttp client for subclasses, built by afterInject from three timeouts kept in
 * static fields.
 */
package com.torroren.android.sdk.pushnotification;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class PostRequest {
    /**
     * Timeouts in milliseconds, read only when afterInject runs, so changing them affects only
     * clients built afterwards.
     */
    public static int REQUEST_CONNECT_TIMEOUT = 10000;
    public static int REQUEST_WRITE_TIMEOUT = 10000;
    public static int REQUEST_READ_TIMEOUT = 30000;

    protected OkHttpClient okHttpClient;
    protected SSLContext sslContext;

    /**
     * Each call replaces okHttpClient with a new client that has its own new connection pool.
     */
    public void afterInject()    {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(REQUEST_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(REQUEST_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(REQUEST_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool())
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.SPDY_3, Protocol.HTTP_1_1))
                .build();
    }
}
