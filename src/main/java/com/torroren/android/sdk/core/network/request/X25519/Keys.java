/*
 * Makes X25519 key pairs with Bouncy Castle. generatePrivateKey draws a fresh 32-byte scalar from
 * one shared SecureRandom, and generatePublicKey derives the matching 32-byte public point from a
 * private key read from offset 0.
 */
package com.torroren.android.sdk.core.network.request.X25519;

import java.security.SecureRandom;

/**
 * X25519 key pairs for the sealed UDP requests.
 */
public final class Keys {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Keys() {
    }

    public static byte[] generatePrivateKey() {
        byte[] privateKey = new byte[org.bouncycastle.math.ec.rfc7748.X25519.SCALAR_SIZE];
        org.bouncycastle.math.ec.rfc7748.X25519.generatePrivateKey(RANDOM, privateKey);
        return privateKey;
    }

    public static byte[] generatePublicKey(byte[] privateKey) {
        byte[] publicKey = new byte[org.bouncycastle.math.ec.rfc7748.X25519.POINT_SIZE];
        org.bouncycastle.math.ec.rfc7748.X25519.generatePublicKey(privateKey, 0, publicKey, 0);
        return publicKey;
    }
}
