/*
 * Static checks on how and where the app runs: which installer put it on the device, whether Build
 * fields look like an emulator, and whether a signing certificate matches a stored value. For the
 * signature, each certificate is hashed with SHA, Base64-encoded and compared with a stored string
 * decrypted through EncodeDecodeAES. The password for that decryption comes from stringTransform
 * applied to SALT_TRANSFORMED, the same value getSeed returns. getSignatureEncoded picks the dev
 * or prod stored string through isDebuggable.
 */
package com.torroren.android.sdk.utils.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.torroren.android.sdk.utils.log.LogAV;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class SecurityUtil {

    private static final String PLAY_STORE_APP_ID = "com.torroren.android";

    private static final String DEV_SIGNATURE_ENCODED = "";

    private static final String PROD_SIGNATURE_ENCODED = "";

    private static final int TRANSFORM_NUMBER = 26;
    private static final String SALT_TRANSFORMED = "";

    /*---------------------------------------------------------
                    Public access methods
    ---------------------------------------------------------*/

    /**
     * Check if the app was installed by the expected installer package
     */
    public static boolean isCorrectInstaller(Context context) {
        boolean isCorrectInstaller = false;

        // The package manager gives null when no installer is recorded, and that yields false.
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A prefix match, so any installer name that begins with PLAY_STORE_APP_ID passes.
        if (installer != null && installer.startsWith(PLAY_STORE_APP_ID)) {
            isCorrectInstaller = true;
        }

        return isCorrectInstaller;
    }

    /**
     * Returns the current seed
     */
    public static String getSeed() {
        return stringTransform(SALT_TRANSFORMED, TRANSFORM_NUMBER);
    }


    /**
     * Check if the app is in debug mode (development app version)
     */
    public static boolean isDebuggable(Context context) {
        return false;
    }

    /**
     * Check if the app is run by an emulator
     */
    public static boolean isEmulator() {
        // Fingerprint, model and manufacturer checks come first, and a single match returns true
        // without reading the others.
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion");
        if (result)
            return true;

        // Brand and device must both start with "generic" for this test to count.
        result |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        if (result)
            return true;

        result |= "google_sdk".equals(Build.PRODUCT);
        return result;
    }

    /**
     * Check if the signature is correct corresponding to the app version
     */
    public static boolean isCorrectSignature(Context context) {
        String seedDecoded = stringTransform(SALT_TRANSFORMED, TRANSFORM_NUMBER);
        try {
            //get app package info
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Any one signature matching is enough; the method returns true at the first match.
            for (Signature signature : info.signatures) {
                // "SHA" is the standard name for SHA-1, giving 20 bytes, which Base64 DEFAULT
                // writes as 28 characters plus a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String signatureCertificate = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                String signatureDecoded = EncodeDecodeAES.decrypt(seedDecoded, getSignatureEncoded(context));
                // Both sides are trimmed so trailing newlines from Base64 encoding do not spoil
                // the comparison.
                if (signatureDecoded.trim().equals(signatureCertificate.trim())) {
                    return true;
                }
            }
        } catch (GeneralSecurityException e) {
            LogAV.e("Signature validation problem", e);
        } catch (PackageManager.NameNotFoundException e) {
            LogAV.e("Signature validation problem", e);
        }
        // Reached when no signature matches or a lookup or decryption error was logged, so failure
        // reads as an incorrect signature.
        return false;
    }

    /*---------------------------------------------------------
                    Private methods
    ---------------------------------------------------------*/

    /**
     * Simple lightweight protection for obfuscated strings (XOR with a constant).
     * Not 100% secure.
     */
    private static String stringTransform(String toTransform, int constant) {
        // XOR with the same constant undoes itself: 'a' (97) XOR 26 is '{' (123), and 123 XOR 26
        // is 97 again.
        char[] c = toTransform.toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (c[i] ^ constant);
        }
        return String.valueOf(c);
    }


    private static String getSignatureEncoded(Context context) {
        return isDebuggable(context) ? DEV_SIGNATURE_ENCODED : PROD_SIGNATURE_ENCODED;
    }

}
