package com.torroren.android;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * A loopback HTTPS server for the fixed hosts of the app (incident.vendor.example,
 * pushnotification.vendor.example), reached through the JVM's own settings: its proxy settings
 * tunnel HTTPS to it, and its trust store (set in the pom) trusts the server's certificate.
 */
public final class VendorServer implements Closeable {

    private final Queue<MockResponse> answers = new ConcurrentLinkedQueue<>();
    private final MockWebServer server;

    public VendorServer() throws Exception {
        server = tunnelled(request -> {
            MockResponse answer = answers.poll();
            return answer != null ? answer : new MockResponse().setResponseCode(404);
        });
    }

    /**
     * A loopback server with the test certificate, which names the fixed hosts, reached through the
     * JVM's own proxy settings (which the default ProxySelector reads at each connection): HTTPS
     * goes through it, while loopback addresses stay direct. The given function answers each
     * request after the tunnel set-up.
     */
    static MockWebServer tunnelled(Function<RecordedRequest, MockResponse> answer) throws Exception {
        MockWebServer server = new MockWebServer();
        server.useHttps(tls(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                return answer.apply(request);
            }

            @Override
            public MockResponse peek() {
                // Every connection starts with a CONNECT, after which the server speaks TLS.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    private static SSLSocketFactory tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = VendorServer.class.getResourceAsStream("/vendor-server.p12")) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls.getSocketFactory();
    }

    public void answer(int status, String body) {
        answers.add(new MockResponse().setResponseCode(status).setBody(body));
    }

    /** An answer after half a second, so that the user can leave the screen meanwhile. */
    public void answerSlowly(int status, String body) {
        answers.add(new MockResponse().setResponseCode(status).setBody(body).setHeadersDelay(500, TimeUnit.MILLISECONDS));
    }

    /** The next request that is no tunnel set-up, or null after five seconds. */
    public RecordedRequest take() throws InterruptedException {
        return take(server);
    }

    /** The next request to the given server that is no tunnel set-up, or null after five seconds. */
    static RecordedRequest take(MockWebServer server) throws InterruptedException {
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (!"CONNECT".equals(request.getMethod())) {
                return request;
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }
}
