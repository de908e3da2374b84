/*
 * Converts a Serializable object to one line of text by Java serialization followed by Base64 with
 * NO_WRAP, and converts such text back. Both directions log failures through LogAV and return a
 * fallback value instead of throwing.
 */
package com.torroren.android.sdk.utils;

import android.util.Base64;

import com.torroren.android.sdk.utils.log.LogAV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into one line of text for a file, and back.
 */
public final class ObjectSerializer {

    private ObjectSerializer() {
    }

    /**
     * Returns an empty string when writing fails, and deserialize maps an empty string to null, so
     * a failed round trip ends in null rather than an exception.
     */
    public static String serialize(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            LogAV.e("ObjectSerializer, serialize", e);
            return "";
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null for empty or unreadable text.
     */
    public static Object deserialize(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on malformed input, which the catch below
        // turns into null in the same way as an unreadable stream.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            LogAV.e("ObjectSerializer, deserialize", e);
            return null;
        }
    }
}
