/*
 * Keeps bitmaps in memory for the life of the process, keyed by URL. loadBitmap downloads and
 * decodes an image over HTTP and records the outcome; getCachedBitmap only reads the map, so it
 * returns null until a load has succeeded.
 */
package com.torroren.android.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

object ImageCache {

    private val bitmapCache = mutableMapOf<String, Bitmap?>()

    // Failed downloads are stored as null and retried on the next call
    fun loadBitmap(url: String) {
        if (bitmapCache[url] == null) {
            var bitmap = null as Bitmap?
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                // decodeStream gives null for data it cannot decode, which is then stored the same
                // way as a failed connection.
                bitmap = input.use { BitmapFactory.decodeStream(it) }
                connection.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            bitmapCache[url] = bitmap
        }
    }

    fun getCachedBitmap(url: String): Bitmap? {
        return bitmapCache[url]
    }
}
