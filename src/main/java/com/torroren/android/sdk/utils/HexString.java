/*
 * Turns a byte array into lowercase hex, two characters per byte with the high nibble first.
 */
package com.torroren.android.sdk.utils;

public class HexString {

    private static final char[] hexChars = "0123456789abcdef".toCharArray();

    public static String fromBytes(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension, so byte -1 becomes 255 and gives "ff".
            int v = bytes[i] & 0xFF;
            chars[i * 2] = hexChars[v >>> 4];
            chars[i * 2 + 1] = hexChars[v & 0x0F];
        }
        return new String(chars);
    }

}
