/*
 * Reads a raw resource fully into memory one byte at a time and decodes it as UTF-8 text.
 */
package com.torroren.android.sdk.utils;

import android.content.res.Resources;

import com.torroren.android.sdk.utils.log.LogAV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ResourceReader {

    public static String readTextFromResource(Resources resources, int resourceId) {
        InputStream raw = resources.openRawResource(resourceId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            int i = raw.read();
            while (i != -1) {
                stream.write(i);
                i = raw.read();
            }
            raw.close();
        } catch (IOException e) {
            LogAV.e("Cannot read from resource", e);
        }
        try {
            return stream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogAV.e(e.getMessage());
        }
        // Reached only if UTF-8 is unsupported, and then decodes with the platform default
        // charset.
        return stream.toString();
    }

}
