/*
 * Reads a text stream into one string, and packs a Bitmap's copied pixel buffer into three bytes
 * per pixel by dropping the fourth byte of each.
 */
package com.torroren.android.sdk.utils;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

public class Converter {

	/**
	 * Decodes with the platform default charset and appends a newline after every line, so
	 * non-empty input always ends with one.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Assumes four bytes per pixel and writes bytes 2, 1 and 0 of each group, so 10, 20, 30, 255
	 * becomes 30, 20, 10.
	 */
	public static byte[] getImageBGRPixels(Bitmap bitmap) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(byteBuffer);
		byte[] bgraPixels = byteBuffer.array();
		byte[] pixels = new byte[bgraPixels.length / 4 * 3];
		for (int i = 0; i < bgraPixels.length / 4; i++) {
			pixels[i * 3] = bgraPixels[i * 4 + 2];
			pixels[i * 3 + 1] = bgraPixels[i * 4 + 1];
			pixels[i * 3 + 2] = bgraPixels[i * 4 ];
		}
		return pixels;
	}

	/**
	 * Keeps bytes 0, 1 and 2 in order, so 10, 20, 30, 255 becomes 10, 20, 30.
	 */
	public static byte[] getImageRGBPixels(Bitmap bitmap) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(byteBuffer);
		byte[] rgbaPixels = byteBuffer.array();
		byte[] pixels = new byte[rgbaPixels.length / 4 * 3];
		for (int i = 0; i < rgbaPixels.length / 4; i++) {
			pixels[i * 3] = rgbaPixels[i * 4];
			pixels[i * 3 + 1] = rgbaPixels[i * 4 + 1];
			pixels[i * 3 + 2] = rgbaPixels[i * 4 + 2];
		}
		return pixels;
	}

}
