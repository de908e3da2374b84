package com.torroren.android.sdk.core.network.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torroren.android.sdk.core.network.request.X25519.Keys;
import com.torroren.android.sdk.core.network.request.X25519.SecretBox;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SecretBoxTest {

    private final byte[] clientKey = Keys.generatePrivateKey();
    private final byte[] serverKey = Keys.generatePrivateKey();
    private final SecretBox client = new SecretBox(Keys.generatePublicKey(serverKey), clientKey);
    private final SecretBox server = new SecretBox(Keys.generatePublicKey(clientKey), serverKey);

    @Test
    public void whatOneSideSealsTheOtherOpens() {
        byte[] message = "AVAS_1\0host\0/api/\0key\0{}".getBytes(StandardCharsets.UTF_8);
        byte[] nonce = client.nonce();
        byte[] sealed = client.seal(nonce, message);
        assertEquals(message.length + SecretBox.getMacSize(), sealed.length);
        assertArrayEquals(message, server.open(nonce, sealed));
    }

    @Test
    public void aChangedByteOrAnotherNonceIsRefused() {
        byte[] nonce = client.nonce();
        byte[] sealed = client.seal(nonce, new byte[]{1, 2, 3});
        sealed[sealed.length - 1] ^= 1;
        assertNull(server.open(nonce, sealed));
        sealed[sealed.length - 1] ^= 1;
        assertNull(server.open(client.nonce(), sealed));
        assertNull(server.open(nonce, new byte[SecretBox.getMacSize() - 1]));
    }
}
