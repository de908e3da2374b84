/*
 * Checks SecretBox by sealing and opening fixed byte vectors. Each party builds its box from the
 * other's public key and its own private key, so what one side seals with a nonce the other side
 * opens with the same nonce. Every refused input makes open return null.
 */
package com.torroren.android.sdk.core.network.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.torroren.android.sdk.core.network.request.X25519.SecretBox;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * The box against NaCl's own crypto_box test vector (its tests box.c and box2.c): Alice seals for
 * Bob, Bob opens what Alice sealed.
 */
public class SecretBoxTest {

    private static final byte[] ALICE_SECRET = Hex.decode("7707424a079a42c75475c4f8a03391df5bd0a774af47a81c34a6d18b90bf13eb");
    private static final byte[] ALICE_PUBLIC = Hex.decode("8520f0098930a754748b7ddcb43ef75a0dbf3a0d26381af4eba4a98eaa9b4e6a");
    private static final byte[] BOB_SECRET = Hex.decode("5dafade0eaed6963904de9d7bc9a6208e7f665b912b9747ce6c2049c571ebee6");
    private static final byte[] BOB_PUBLIC = Hex.decode("de9edb7d7b7dc1b4d35b61c2ece435373f8343c85b78674dadfc7e146f882b4f");
    private static final byte[] NONCE = Hex.decode("69696ee955b62b73cd62bda875fc73d68219e0036b7a0b37");
    private static final byte[] MESSAGE = Hex.decode("be075fc53c81f2d5cf141316ebeb0c7b5228c52a4c62cbd44b66849b64244ffc"
        + "e5ecbaaf33bd751a1ac728d45e6c61296cdc3c01233561f41db66cce314adb31"
        + "0e3be8250c46f06dceea3a7fa1348057e2f6556ad6b1318a024a838f21af1fde"
        + "048977eb48f59ffd4924ca1c60902e52f0a089bc76897040e082f93776384864"
        + "5e0705");
    private static final byte[] BOX = Hex.decode("f3ffc7703f9400e52a7dfb4b3d3305d98e993b9f48681273c29650ba32fc76ce"
        + "48332ea7164d96a4476fb8c531a1186ac0dfc17c98dce87b4da7f011ec48c972"
        + "71d2c20f9b928fe2270d6fb863d51738b48eeee314a7cc8ab932164548e526ae"
        + "90224368517acfeabd6bb3732bc0e9da99832b61ca01b6de56244a9e88d5f9b3"
        + "7973f622a43d14a6599b1f654cb45a74e355a5");

    private final SecretBox alice = new SecretBox(BOB_PUBLIC, ALICE_SECRET);
    private final SecretBox bob = new SecretBox(ALICE_PUBLIC, BOB_SECRET);

    @Test
    public void theBoxIsNaClsBox() {
        // The sealed output must match BOX byte for byte, and opening BOX must restore MESSAGE
        // exactly.
        assertArrayEquals(BOX, alice.seal(NONCE, MESSAGE));
        assertArrayEquals(MESSAGE, bob.open(NONCE, BOX));
    }

    @Test
    public void aChangedByteOrAnotherNonceIsRefused() {
        byte[] sealed = BOX.clone();
        // Flipping the lowest bit of the last byte must make authentication fail.
        sealed[sealed.length - 1] ^= 1;
        assertNull(bob.open(NONCE, sealed));
        // Opening with the nonce that bob.nonce() returns, rather than the one BOX was sealed
        // with, must be refused.
        assertNull(bob.open(bob.nonce(), BOX));
        // Input one byte shorter than the MAC cannot hold a tag, so it is refused.
        assertNull(bob.open(NONCE, new byte[SecretBox.getMacSize() - 1]));
    }
}
