/*
 * Password-based AES helpers: getRawKey seeds a SecureRandom with the password bytes and draws a
 * key from KeyGenerator, and private encrypt and decrypt run Cipher with that key. The String pair
 * wraps the ciphertext as uppercase hex and then Base64. The byte pair returns raw ciphertext, and
 * the ISO-8859-1 pair carries those bytes inside a String. Decrypting only succeeds when getRawKey
 * gives the same key bytes for the password as it did when encrypting.
 */
package com.torroren.android.sdk.utils.security;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class EncodeDecodeAES {

    private static final byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static final String CIPHER_ALGORITHM = "AES";

    /**
     * Example: 16 ciphertext bytes become 32 hex characters, which Base64 DEFAULT turns into 44
     * characters plus a line terminator.
     */
    public static String encrypt(String password, String clear) throws GeneralSecurityException {
        byte[] raw = getRawKey(password.getBytes());
        byte[] encrypted = encrypt(raw, clear.getBytes());
        String hex = toHex(encrypted);
        byte[] hexBytes = hex.getBytes();
        return Base64.encodeToString(hexBytes,0);
    }

    /**
     * Reverses encrypt in the opposite order: Base64 decode, read the bytes as hex text, turn the
     * hex into bytes, then decrypt.
     */
    public static String decrypt(String password, String encrypted) throws GeneralSecurityException {
        byte[] pwd = password.getBytes();
        System.arraycopy(pwd, 0, key,0, pwd.length < 16 ? pwd.length : 16);

        byte[] result = Base64.decode(encrypted, 0);
        String hexClear = new String(result);
        byte[] raw = getRawKey(pwd);
        byte[] clear = decrypt(raw, toByte(hexClear));
        return new String(clear);
    }

    /**
     * ISO-8859-1 maps each byte value 0 to 255 to exactly one char and back, so the ciphertext
     * survives the String round trip, e.g. 0xE9 and 'é'.
     */
    public static String encryptBytesString(String password, byte[] data) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] raw = encryptBytes(password, data);
        return new String(raw,"ISO-8859-1");
    }

    public static byte[] decryptStringBytes(String password, String data) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] raw = data.getBytes("ISO-8859-1");
        return decryptBytes(password, raw);
    }

    public static byte[] encryptBytes(String password, byte[] clear) throws GeneralSecurityException {
        byte[] raw = getRawKey(password.getBytes());
        return encrypt(raw, clear);
    }

    public static byte[] decryptBytes(String password, byte[] encrypted) throws GeneralSecurityException {
        byte[] raw = getRawKey(password.getBytes());
        return decrypt(raw, encrypted);
    }

    private static byte[] getRawKey(byte[] seed) throws GeneralSecurityException {
        KeyGenerator kgen = KeyGenerator.getInstance(CIPHER_ALGORITHM);
        SecureRandom sr = (Build.VERSION.SDK_INT >= 17 ? SecureRandom.getInstance("", "Crypto") : SecureRandom.getInstance(""));
        sr.setSeed(seed);
        // fall back to shorter key sizes if not supported
        try {
            kgen.init(256, sr);
        } catch (Exception e1) {
            try {
                kgen.init(192, sr);
            } catch (Exception e2) {
                kgen.init(128, sr);
            }
        }
        // Returns 32, 24 or 16 key bytes, depending on which key size init accepted.
        return kgen.generateKey().getEncoded();
    }

    @SuppressLint("GetInstance")
    private static byte[] encrypt(byte[] raw, byte[] clear) throws GeneralSecurityException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, CIPHER_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    @SuppressLint("GetInstance")
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws GeneralSecurityException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, CIPHER_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Reads two hex digits per byte and drops a trailing odd digit, e.g. "4F1" gives {0x4F}. "FF"
     * parses to 255, whose byteValue is -1, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuilder result = new StringBuilder(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private final static String HEX = "0123456789ABCDEF";
    private static void appendHex(StringBuilder sb, byte b) {
        // Writes the high nibble, then the low one; the mask removes sign extension, so byte -1
        // gives "FF" and not an index error.
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

}
