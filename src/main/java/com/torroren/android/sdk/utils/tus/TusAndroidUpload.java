/*
 * Wraps a local file as a tus upload, setting its size, stream and fingerprint once, at
 * construction.
 */
package com.torroren.android.sdk.utils.tus;

import io.tus.java.client.TusUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class TusAndroidUpload extends TusUpload {
    public File file;
    public FileInputStream fileInputStream;

    public TusAndroidUpload(String filePath) throws FileNotFoundException {
        file = new File(filePath);
        setSize(file.length());
        // Throws FileNotFoundException for a missing path, after length already read as 0.
        fileInputStream = new FileInputStream(filePath);
        setInputStream(fileInputStream);
        // E.g. path "/a.mp4" of 2048 bytes gives "/a.mp4-2048".
        setFingerprint(String.format("%s-%d", filePath, file.length()));
    }
}
