package com.torroren.android.sdk.branding.remoteconfig;

import android.graphics.Bitmap;

/**
 * Plain holder for one customization row. Any field may be null; null bitmaps are stored as NULL
 * columns.
 */
public class AppCustomizationData {
    public String appName;
    public Bitmap mainLogoBitmap;
    public Bitmap actionBarLogoBitmap;
    public String primaryColor;
}
