/*
 * Sends requests as encrypted UDP datagrams and matches the encrypted replies back to pending
 * requests. init stores the callback and the shared map of pending requests, opens one socket with
 * a receiver thread, and builds a box from a fresh key pair and the server's public key, so
 * processRequest must follow init. processRequest frames the request with zero-byte separators,
 * encrypts it, stamps any cookie remembered for the destination, and resends it until its key
 * leaves the map or the attempts run out. The receiver thread checks each reply header, stores the
 * server's cookie per address, decrypts, splits the plaintext into fields and reports through the
 * callback.
 */
package com.torroren.android.sdk.core.network.request;

import android.content.Context;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.network.request.X25519.Keys;
import com.torroren.android.sdk.core.network.request.X25519.SecretBox;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.NetworkDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UdpRequest implements INetworkRequest {

    /**
     * Pause in milliseconds after each send before checking whether the request is still pending;
     * with 20 attempts a request keeps being sent for roughly 2000 ms at most.
     */
    private static int REQUEST_TIMEOUT_INTERVAL = 100;
    private static int REQUEST_MAX_ATTEMPTS = 20;
    private static int UDP_PORT = 24949;
    /**
     * Static fields are initialised before instance fields, so the version is already 1 here and
     * this holds the bytes of "AENC_1".
     */
    private byte[] kAvasEncMagic = new String("AENC_" + AVAS_UDP_VERION).getBytes();
    private static int AVAS_UDP_VERION = 1;
    /**
     * Decoded from hex in init; written into every outgoing packet and passed to the box.
     */
    private static byte[] AVAS_PUBLIC_KEY;

    private SecretBox secretBox;
    private byte[] publicKey;
    /**
     * Cookie width in bytes, used both for the zero placeholder written by encryptPacket and when
     * reading replies.
     */
    private static int COOKIE_LEN = 4;
    /**
     * Last cookie received for each server host address; the receiver thread writes it while
     * sending threads read it, hence the concurrent map.
     */
    private ConcurrentHashMap<String, byte[]> cockiesHashMap = new ConcurrentHashMap<>();

    private DatagramSocket datagramSocket;

    private RequestCallback requestCallback;
    /**
     * Presence of an idempotency key in this shared map decides both whether processRequest keeps
     * resending and whether a reply is accepted.
     */
    private ConcurrentHashMap<String, NetworkAppDelegate.RequestMetaData> requestMetaDataMap;

    @Override
    public void init(RequestCallback requestCallback, ConcurrentHashMap<String, NetworkAppDelegate.RequestMetaData> requestMetaDataMap) {
        LogAV.d("UdpRequest, init");
        this.requestCallback = requestCallback;
        this.requestMetaDataMap = requestMetaDataMap;
        // Must be decoded before setupCrypto, which hands this key to the box.
        AVAS_PUBLIC_KEY = hexStringToByteArray(CheckIfReal.getCheckIfReal().getAvasPublicKey());
        // setupSocket only acts while the socket is null, so a second init keeps the existing
        // socket and thread, while setupCrypto still makes a new key pair.
        setupSocket();
        setupCrypto();
    }

    @Override
    public void stop() {

    }

    /**
     * A new private key on each call, so publicKey changes with every init; the box pairs the
     * server's public key with this private key.
     */
    private void setupCrypto(){
        byte[] secretKey = Keys.generatePrivateKey();
        publicKey = Keys.generatePublicKey(secretKey);
        secretBox = new SecretBox(AVAS_PUBLIC_KEY, secretKey);
    }

    /**
     * On SocketException the socket stays null, and processRequest then returns without sending.
     */
    private void setupSocket() {
        try {
            if(datagramSocket==null){
                datagramSocket = new DatagramSocket();
                socketReceiverThread = new Thread(socketReceiverRun) {
                    public void interrupt() {
                        super.interrupt();

                    }
                };
                socketReceiverThread.start();
            }
        } catch (SocketException e) {
            LogAV.e("UdpRequest, setupSocket ", e);
            AVCoreWrapper.telemetryEvent("UdpRequest, setupSocket: "+ e.getClass().getName() );
        }
    }

    Thread socketReceiverThread;
    /**
     * Loops until receive throws, such as when the socket is closed; each packet gets a fresh
     * 65536-byte buffer, enough for any UDP datagram, and a packet that fails the checks is
     * skipped without ending the loop.
     */
    Runnable socketReceiverRun = new Runnable() {

        public void run() {
            DatagramPacket datagramPacket;
            try {
                processingLoop:
                while(true) {
                    byte[] buffer = new byte[65536];
                    datagramPacket = new DatagramPacket(buffer, buffer.length);
                    datagramSocket.receive(datagramPacket);

                    // Only the first getLength bytes are valid; the sender's host address selects
                    // which cookie entry is updated.
                    buffer = processCookieAndDecryptPacket(buffer, datagramPacket.getLength(), datagramPacket.getAddress().getHostAddress());
                    if(buffer == null)  {
                        LogAV.e("UdpRequest, processRequest: Dropping incoming packet (rejected by processCookieAndDecryptPacket)");
                        continue processingLoop;
                    }

                    handleDecryptedResponse(buffer);
                }
            } catch (SocketException e) {
                LogAV.w("UdpRequest, datagramSocket.receive - socket Exception ", e );
            } catch (Exception e) {
                LogAV.e("UdpRequest, datagramSocket.receive - problem ", e );
            }

        }
    };

    /**
     * Called through the generated subclass, which moves it off the caller's thread; it blocks for
     * the whole resend loop.
     */
    @Background
    @Override
    public void processRequest(Context context, NetworkAppDelegate.RequestMetaData requestMetaData) {
        LogAV.d("UdpRequest, processRequest - "+ requestMetaData.requestUrl.toString());
        if(datagramSocket==null) return;
        try {
            String url = requestMetaData.requestUrl.getHost();
            String path = requestMetaData.requestUrl.getFile();
            InetAddress address = InetAddress.getByName(url);

            // Plaintext layout: "AVAS_1", 0, host, 0, path with query, 0, idempotency key, 0,
            // request body.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(("AVAS_" + AVAS_UDP_VERION).getBytes());
            outputStream.write(0);
            outputStream.write(url.getBytes());
            outputStream.write(0);
            outputStream.write(path.getBytes());
            outputStream.write(0);
            outputStream.write(requestMetaData.idempotencyKey.getBytes());
            outputStream.write(0);
            outputStream.write(requestMetaData.requestData);
            byte[] buffer = outputStream.toByteArray();

            int attemps = 0;
            // Resend until a response has removed the request from the map or the attempts are used up
            do {
                attemps++;
                String sendAddress = address.getHostAddress();
                // Encryption and cookie lookup repeat on every attempt, so a cookie learned from a
                // reply to an earlier attempt, such as a cookie-mismatch rejection, is carried by
                // the next send.
                byte[] payload = addCookieToPayload(encryptPacket(buffer), sendAddress);
                if(payload==null) return;

                DatagramPacket datagramPacket = new DatagramPacket(payload, payload.length, address, UDP_PORT);
                try {
                    datagramSocket.send(datagramPacket);

                    try {
                        // Gives the receiver thread time to handle a reply before the loop
                        // condition is checked; an interrupt only shortens the wait.
                        Thread.sleep(REQUEST_TIMEOUT_INTERVAL);
                    } catch (InterruptedException e) {
                    }
                } catch (IOException e) {
                    LogAV.e("UdpRequest, datagramSocket.send - problem ", e );
                }
            } while(attemps<REQUEST_MAX_ATTEMPTS && requestMetaDataMap.containsKey(requestMetaData.idempotencyKey));

        } catch (IOException | NullPointerException e) {
            LogAV.e("UdpRequest, problem ", e);
            AVCoreWrapper.telemetryEvent("UdpRequest, problem: "+ e.getClass().getName() );
        }
    }

    /**
     * Outgoing layout: magic, 0, four zero cookie bytes, server public key, client public key,
     * nonce, sealed plaintext; the cookie thus sits at magic length plus one, the offset
     * addCookieToPayload writes to.
     */
    private byte[] encryptPacket(byte[] buffer) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(kAvasEncMagic);
        outputStream.write(0);
        for(int i=1; i<=COOKIE_LEN; i++){
            outputStream.write(0);//COOKIE placeHolder
        }
        outputStream.write(AVAS_PUBLIC_KEY);
        outputStream.write(publicKey);
        byte[] nonce = secretBox.nonce();
        outputStream.write(nonce);
        buffer = secretBox.seal(nonce, buffer);
        outputStream.write(buffer);
        buffer = outputStream.toByteArray();
        return buffer;
    }

    /**
     * Overwrites the placeholder in place and returns the same array; with no stored cookie of
     * exactly 4 bytes the zeros are sent.
     */
    private byte[] addCookieToPayload(byte[] buffer, String sendAddress) {
        byte[] cookie = cockiesHashMap.get(sendAddress);
        if(cookie==null||cookie.length!=COOKIE_LEN) {
            LogAV.d("UdpRequest, sendFilter: No cookie available yet for " + sendAddress);
        } else  {
            int offset = kAvasEncMagic.length + 1;
            if (buffer.length < offset + COOKIE_LEN)  {
                LogAV.d("UdpRequest, sendFilter: Error: Truncated outgoing request?");
            } else {
                for (int i = 0; i < COOKIE_LEN; i++)  {
                    buffer[offset + i] = cookie[i];
                }
                LogAV.d("UdpRequest, sendFilter: Injected cookie");
            }
        }
        return buffer;
    }

    /**
     * Reply layout: "AERE_1", one unchecked byte, 4-byte cookie, 24-byte nonce, ciphertext with
     * MAC. With the 6-byte magic the cookie is bytes 7 to 10, the nonce 11 to 34 and the
     * ciphertext starts at 35; any rejection returns null.
     */
    private byte[] processCookieAndDecryptPacket(byte[] buffer, int packetLength, String address)  {

        String kAvasRespMagic = "AERE_" + AVAS_UDP_VERION;

        // Sanity check
        if (packetLength < kAvasRespMagic.getBytes().length + 1 + COOKIE_LEN)  {
            LogAV.e("UdpRequest, decryptPacket: Truncated packet (way too short)");
            return null;
        }

        // Check magic
        if (!Arrays.equals(kAvasRespMagic.getBytes(), Arrays.copyOfRange(buffer,0,0 + kAvasRespMagic.getBytes().length)))  {
            LogAV.e("UdpRequest, decryptPacket: Magic value mismatch");
            return null;
        }

        // Extract cookie
        int i = kAvasRespMagic.getBytes().length + 1;
        // The cookie is stored before any decryption, so even a reply carrying only a cookie
        // updates it.
        byte recvCookie[] = Arrays.copyOfRange(buffer, i, i + COOKIE_LEN);

        // Maybe update cookie
        byte existingCookie[] = cockiesHashMap.get(address);
        if (existingCookie == null || !Arrays.equals(recvCookie, existingCookie)) {
            cockiesHashMap.put(address, recvCookie);
        }

        // Check if contains cipher text
        if (packetLength == i + COOKIE_LEN)  {
            LogAV.e("AVCoreNetworkTransportUDP, decryptPacket: Server rejected packet (cookie mismatch)");
            return null;
        }

        // Check if cipher text is long enough
        if (packetLength < i + COOKIE_LEN + 24 + SecretBox.getMacSize()) {
            LogAV.e("AVCoreNetworkTransportUDP, decryptPacket: Truncated packet (cookie, but truncated cipher text)");
            return null;
        }

        // Decrypt cipher text
        i += COOKIE_LEN;
        byte[] nonce = Arrays.copyOfRange(buffer, i, i + 24);
        buffer = Arrays.copyOfRange(buffer, i + 24, packetLength);

        // open returns null when authentication fails, which is checked below.
        buffer = secretBox.open(nonce, buffer);
        if(buffer == null)  {
            LogAV.e("UdpRequest, decryptPacket: Message corrupted");
            return null;
        }

        return buffer;
    }

    /**
     * Splits the decrypted reply at its first three zero bytes into magic, idempotency key and
     * status text, and keeps everything after the third as the body, which may itself contain
     * zeros. For example "AVRE_1\0k1\0200\0{}" gives "AVRE_1", "k1", "200" and "{}".
     */
    private void handleDecryptedResponse(byte[] buffer) {
        List<byte[]> arrays = new ArrayList<>();
        int start = 0;
        int numberOfDelimetersFound = 0;
        int delimiters[] = new int[3];
        for(int i=0; i<buffer.length; i++) {
            if(buffer[i]==0){
                // Each field starts one byte past the previous delimiter, or at 0 for the first.
                if(numberOfDelimetersFound != 0) start = delimiters[numberOfDelimetersFound-1]+1;
                else start = 0;
                delimiters[numberOfDelimetersFound] = i;
                numberOfDelimetersFound++;
                byte[] tmp = Arrays.copyOfRange(buffer, start, i);
                arrays.add(tmp);
                if(numberOfDelimetersFound==3) break;
            }
        }

        if(numberOfDelimetersFound<3) {
            LogAV.e("UdpRequest, handleDecryptedResponse: Dropping incoming packet because it contains an insufficient amount of delimiters after decryption");
            return;
        } else {
            arrays.add(Arrays.copyOfRange(buffer, delimiters[2]+1, buffer.length));
        }

        String kAvasRespMagic = "AVRE_" + AVAS_UDP_VERION;
        if (!Arrays.equals(kAvasRespMagic.getBytes(), arrays.get(0)))  {
            LogAV.e("UdpRequest, handleDecryptedResponse: Magic value mismatch");
            return;
        }

        String idempotencyKey = new String(arrays.get(1));
        NetworkAppDelegate.RequestMetaData requestMetaData =  requestMetaDataMap.get(idempotencyKey);
        // A missing key means the request was already answered or never sent, so extra replies
        // produced by resends are dropped here.
        if(requestMetaDataMap.containsKey(idempotencyKey)==false){
            LogAV.w("UdpRequest, processRequest: Dropping packet for unkown request; probably a duplicate");
            return;
        }

        // Status is parsed as decimal UTF-8 text; a 2xx code passes the body to done, any other
        // code reports OtherError with that code.
        int statusCode = Integer.valueOf(new String(arrays.get(2), Charset.forName("UTF-8")));
        buffer = arrays.get(3);

        if (statusCode >= 200 && statusCode < 300) {
            done(buffer, requestMetaData);
        } else  {
            failed(NetworkDelegate.NetworkErrorCode.OtherError, statusCode, requestMetaData);
        }
    }

    /**
     * Forwards to the callback tagged as a UDP request.
     */
    protected void done(byte[] body, NetworkAppDelegate.RequestMetaData requestMetaData) {
        requestCallback.done(NetworkAppDelegate.RequestType.UDP, body, requestMetaData);
    }

    protected void failed(NetworkDelegate.NetworkErrorCode networkErrorCode, int serverCode, NetworkAppDelegate.RequestMetaData requestMetaData) {
        requestCallback.failed(NetworkAppDelegate.RequestType.UDP, networkErrorCode, serverCode, requestMetaData);
    }


    /**
     * Each pair of hex digits becomes one byte, the first digit shifted up by 4: "1f" gives 1 * 16
     * + 15 = 31.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                  + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
}
