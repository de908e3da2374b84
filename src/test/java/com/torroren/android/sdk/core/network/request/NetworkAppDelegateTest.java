/*
 * Exercises NetworkAppDelegate against a loopback MockWebServer and a UDP socket on a fixed
 * loopback port. Setup opens both before the delegate is created and initialised, and teardown
 * stops the delegate before closing them. Two tests send through sendNetworkRequest and then read
 * both channels, timing when the HTTP request arrives relative to the send. A third test puts
 * RequestMetaData straight into the delegate's map and calls its response handler and callback to
 * check which answer counts.
 */
package com.torroren.android.sdk.core.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torroren.android.AppTest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The engine's requests: UDP to the URL's host first (sealed), HTTP after 500 ms.
 */
public class NetworkAppDelegateTest extends AppTest {

    private final MockWebServer server = new MockWebServer();
    private DatagramSocket udp;
    private NetworkAppDelegate network;

    @Before
    public void start() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The port is fixed, so the checks rely on the delegate's packets arriving here; the 300
        // ms timeout lets udpPacket report the absence of a packet quickly.
        udp = new DatagramSocket(24949, InetAddress.getByName("127.0.0.1"));
        udp.setSoTimeout(300);
        network = NetworkAppDelegate_.getInstance_(context());
        network.init();
    }

    @After
    public void stop() throws Exception {
        network.stop();
        udp.close();
        server.shutdown();
    }

    /**
     * Returns one received packet trimmed to its length, or null when none arrives within the 300
     * ms timeout.
     */
    private byte[] udpPacket() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        try {
            udp.receive(packet);
        } catch (SocketTimeoutException none) {
            return null;
        }
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /**
     * Queues an empty JSON answer, sends a zero-filled body of the given size to /api/session with
     * id 1, and returns the nanosecond time taken just before sending, for timing checks.
     */
    private long send(int size) {
        server.enqueue(new MockResponse().setBody("{}"));
        long sent = System.nanoTime();
        network.sendNetworkRequest(1, server.url("/api/session").toString(), new byte[size]);
        return sent;
    }

    @Test
    public void aSmallRequestGoesByUdpThenHttpAndABrokenHostByHttpAlone() throws Exception {
        // A 100-byte body goes by UDP first: the packet starts with the six ASCII bytes AENC_1,
        // and the HTTP request arrives no earlier than 500 ms after the send.
        long sent = send(100);
        byte[] packet = udpPacket();
        assertNotNull(packet);
        assertEquals("AENC_1", new String(packet, 0, 6, StandardCharsets.US_ASCII));
        RecordedRequest http = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(http);
        assertTrue(System.nanoTime() - sent >= TimeUnit.MILLISECONDS.toNanos(500));
        // udpBrokenMap is keyed by the URL's host, which here is localhost.
        waitFor(() -> network.udpBrokenMap.getOrDefault("localhost", false));

        // HTTP answered first, so UDP counts as broken for this host.
        while (udpPacket() != null) { }
        send(100);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertNull(udpPacket());
    }

    @Test
    public void aLargeRequestGoesByHttpAtOnce() throws Exception {
        // At 1400 bytes, unlike 100, the request skips UDP and reaches HTTP within 500 ms.
        long sent = send(1400);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - sent < TimeUnit.MILLISECONDS.toNanos(500));
        assertNull(udpPacket());
    }

    @Test
    public void onlyTheFirstAnswerToARequestCounts() throws Exception {
        // The request, with id 7 and key "key", is put into the map by hand, without going through
        // the send path.
        NetworkAppDelegate.RequestMetaData request = new NetworkAppDelegate.RequestMetaData(
            7, new URL("http://127.0.0.1/api/"), new byte[1], "key", true);
        network.requestMetaDataMap.put("key", request);
        assertTrue(network.handleResponseConnection(NetworkAppDelegate.RequestType.UDP, request));
        assertFalse(network.handleResponseConnection(NetworkAppDelegate.RequestType.TCP, request));
        assertFalse(network.udpBrokenMap.get("127.0.0.1"));

        // A UDP failure leaves the request to HTTP, which always follows.
        network.requestMetaDataMap.put("key", request);
        // After a UDP timeout the request is still in the map, waiting for its HTTP answer.
        network.requestCallback.failed(NetworkAppDelegate.RequestType.UDP, com.torroren.core.NetworkDelegate.NetworkErrorCode.Timeout, 0, request);
        assertTrue(network.requestMetaDataMap.containsKey("key"));
    }
}
