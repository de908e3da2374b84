/*
 * Persists tus upload URLs in SharedPreferences under the caller's key, so they can be read back
 * after a restart. get, set and remove each do nothing for an empty key. get returns null when
 * nothing is stored or when the stored text is empty. It also returns null when the text won't
 * parse as a URL, and it deletes that entry.
 */
package com.torroren.android.sdk.utils.tus;

import android.content.SharedPreferences;
import android.os.Build;

import io.tus.java.client.TusURLStore;

import java.net.MalformedURLException;
import java.net.URL;

public class TusPreferencesURLStore implements TusURLStore {
    private SharedPreferences preferences;

    public TusPreferencesURLStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public URL get(String key) {
        if (key.length() == 0) {
            return null;
        }

        // The empty default makes a missing key and a stored empty string behave the same.
        String url = this.preferences.getString(key, "");
        if (url.length() == 0) {
            return null;
        }

        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // The stored value is not a valid URL, so we remove it
            // from the data store.
            remove(key);
            return null;
        }
    }

    @Override
    public void set(String key, URL url) {
        // This runs before the key check, so a null url throws even when the key is empty.
        String urlString = url.toString();
        if (key.length() == 0) {
            return;
        }

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, urlString);
        // apply writes to disk asynchronously and exists from API 9; older devices fall back to
        // the synchronous commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @Override
    public void remove(String key) {
        if (key.length() == 0) {
            return;
        }

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
