package com.torroren.android.sdk.core.network.request.X25519;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;

import java.security.SecureRandom;

/**
 * Public-key box between our X25519 key and the server's: the X25519 agreement, hashed with
 * HSalsa20, keys an XSalsa20-Poly1305 box. A sealed message is the 16-byte MAC, then the cipher
 * text.
 */
public class SecretBox {

    private static final int MAC_SIZE = 16;
    private static final int NONCE_SIZE = 24;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] key;

    public SecretBox(byte[] publicKey, byte[] privateKey) {
        byte[] shared = new byte[32];
        org.bouncycastle.math.ec.rfc7748.X25519.calculateAgreement(privateKey, 0, publicKey, 0, shared, 0);
        key = hSalsa20(shared);
    }

    public static int getMacSize() {
        return MAC_SIZE;
    }

    public byte[] nonce() {
        byte[] nonce = new byte[NONCE_SIZE];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    public byte[] seal(byte[] nonce, byte[] plainText) {
        XSalsa20Engine cipher = cipher(nonce);
        byte[] macKey = macKey(cipher);
        byte[] sealed = new byte[MAC_SIZE + plainText.length];
        cipher.processBytes(plainText, 0, plainText.length, sealed, MAC_SIZE);
        mac(macKey, sealed, sealed);
        return sealed;
    }

    /**
     * Null when the box is too short or its MAC does not match.
     */
    public byte[] open(byte[] nonce, byte[] sealed) {
        if (sealed.length < MAC_SIZE) {
            return null;
        }
        XSalsa20Engine cipher = cipher(nonce);
        byte[] expectedMac = new byte[MAC_SIZE];
        mac(macKey(cipher), sealed, expectedMac);
        if (!Arrays.constantTimeAreEqual(expectedMac, Arrays.copyOfRange(sealed, 0, MAC_SIZE))) {
            return null;
        }
        byte[] plainText = new byte[sealed.length - MAC_SIZE];
        cipher.processBytes(sealed, MAC_SIZE, plainText.length, plainText, 0);
        return plainText;
    }

    private XSalsa20Engine cipher(byte[] nonce) {
        XSalsa20Engine cipher = new XSalsa20Engine();
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        return cipher;
    }

    /**
     * The first 32 bytes of the key stream are the Poly1305 key; the message takes the rest.
     */
    private static byte[] macKey(XSalsa20Engine cipher) {
        byte[] macKey = new byte[32];
        cipher.processBytes(new byte[32], 0, 32, macKey, 0);
        return macKey;
    }

    /**
     * Poly1305 over the cipher text that follows the MAC slot.
     */
    private static void mac(byte[] macKey, byte[] sealed, byte[] out) {
        Poly1305 poly1305 = new Poly1305();
        poly1305.init(new KeyParameter(macKey));
        poly1305.update(sealed, MAC_SIZE, sealed.length - MAC_SIZE);
        poly1305.doFinal(out, 0);
    }

    /**
     * HSalsa20 of the shared secret with a zero nonce.
     */
    private static byte[] hSalsa20(byte[] shared) {
        int[] state = new int[16];
        state[0] = 0x61707865;
        state[5] = 0x3320646e;
        state[10] = 0x79622d32;
        state[15] = 0x6b206574;
        Pack.littleEndianToInt(shared, 0, state, 1, 4);
        Pack.littleEndianToInt(shared, 16, state, 11, 4);
        int[] mixed = new int[16];
        Salsa20Engine.salsaCore(20, state, mixed);
        int[] words = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] out = new byte[32];
        for (int i = 0; i < words.length; i++) {
            Pack.intToLittleEndian(mixed[words[i]] - state[words[i]], out, i * 4);
        }
        return out;
    }
}
