/*
 * Turns incoming push payload objects into row objects for the local notification table and
 * downloads their images. getPushNotificationsData walks the input list and fetches each valid
 * image URL synchronously through getBitmapFromURL. It stamps every row with the current push time
 * and an unopened flag, ready for PnDbHelper to store.
 */
package com.torroren.android.sdk.pushnotification.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import com.torroren.android.sdk.pushnotification.PnDataV1;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.time.CurrentTimeStamp;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Row object shared with PnDbHelper; id stays 0 until a row is read back from the database, where
 * autoincrement assigns it.
 */
public class PnDataDbDaoV1 {
    public long id;
    public Bitmap imageBitmap;
    public long pnId;
    public String title;
    public String description;
    public String link;
    public String timeStamp;
    public boolean wasOpened;

    public static List<PnDataDbDaoV1> getPushNotificationsData(Context context, List<PnDataV1> pnDataV1List) {
        List<PnDataDbDaoV1> result = new ArrayList<>();
        PnDataDbDaoV1 pnDataDbDao;

        for (PnDataV1 pnDataV1 : pnDataV1List) {
            pnDataDbDao = new PnDataDbDaoV1();
            // Only URLs that URLUtil accepts are fetched; otherwise imageBitmap stays null and the
            // row is stored without an image.
            if (URLUtil.isValidUrl(pnDataV1.getImageUrl())) {
                pnDataDbDao.imageBitmap = getBitmapFromURL(pnDataV1.getImageUrl());
            }
            pnDataDbDao.pnId = pnDataV1.getPnId();
            pnDataDbDao.title = pnDataV1.getTitle();
            pnDataDbDao.description = pnDataV1.getMessage();
            pnDataDbDao.link = pnDataV1.getLink();
            pnDataDbDao.timeStamp = CurrentTimeStamp.getPushNotificationTime();
            pnDataDbDao.wasOpened = false;

            result.add(pnDataDbDao);
        }

        return result;
    }


    /**
     * Returns null when the URL is malformed or the connection or read fails, and decodeStream
     * also gives null when the bytes are not an image. The call blocks until the download ends.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url;
            LogAV.d("AVFirebaseMessagingService, getBitmapFromURL "+ src);
            url = new URL(src);
            URLConnection connection = url.openConnection();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }
}
