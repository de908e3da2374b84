package com.torroren.android.sdk.branding.remoteconfig;

import android.graphics.Bitmap;

/**
 * Plain holder for one customization row. Any field may be null; null bitmaps are stored as NULL
 * columns.
 */
public class AppCustomizationData {
    /** The row's _ID, set when the row is read from the database. */
    public long id;
    public String appName;
    public Bitmap mainLogoBitmap;
    public Bitmap actionBarLogoBitmap;
    public String primaryColor;
}
