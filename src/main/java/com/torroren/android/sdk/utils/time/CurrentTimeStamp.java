/*
 * Builds the current time as text in four forms: local time with its offset in the app's
 * configured locale, UTC date-time without an offset, a medium-length date in the default locale,
 * and whole Unix seconds. Each method reads the clock on its own and keeps no state.
 */
package com.torroren.android.sdk.utils.time;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.utils.log.LogAV;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CurrentTimeStamp {
    /**
     * real local time date, with timezone offset, in the app's configured locale:
     * format: yyyy-MM-dd HH:mm:ss ZZZZZ
     */
    public static String getCurrentTimeStampWithTZ() {
        Date todaysDate;
        Locale currentAppLocale;
        // The locale is read from the application context at every call, so a configuration change
        // shows up in the next result.
        currentAppLocale = CheckIfReal.getApplicationContext().getResources().getConfiguration().locale;

        Calendar calendar = Calendar.getInstance();
        // No time zone is set, so the formatter uses the device's default zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ", currentAppLocale);
        todaysDate = new Date();

        String currentDate;
        currentDate = formatter.format(todaysDate);

        return currentDate;
    }

    public static String getCurrentTimeStampISO() {
        String currentDate;
        try {
            Date todaysDate;
            // Locale.US keeps the digits ASCII for the machine that reads it.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // The output has no offset suffix, so readers must take it as UTC.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            todaysDate = new Date();

            currentDate = formatter.format(todaysDate);

            if (currentDate != null) {
                return currentDate;
            }
        } catch (Exception e) {
            LogAV.e(e.getMessage());
        }

        // Reached when formatting throws; the message is logged and null is returned.
        return null;
    }

    public static String getPushNotificationTime() {
        String date;

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        date = df.format(new Date());

        return date;
    }

    public static String getCurrentTimeStampSeconds(){
        // Integer division truncates, e.g. 1999 ms gives "1".
        return Long.valueOf(System.currentTimeMillis()/1000).toString();
    }
}
