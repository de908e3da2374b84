/*
 * Keeps a rolling log of up to SCAN_LOG_SIZE scans as one JSON string in shared preferences, each
 * scan a slot keyed "scan_<counter>" holding tag/content pairs and a start time. writeLog builds
 * the empty slots on first use and moves the preference counter on when an installID tag repeats
 * in the current slot. It wraps the counter back to 0 at the limit and hands the pair to
 * writeToPref. The static scanInit flag tells writeToPref whether to replace the slot with a fresh
 * timestamped object or add to it. The preferences field must be set before writeLog runs, which
 * LogWriterAV_ does.
 */
package com.torroren.android.sdk.utils.log;

import com.torroren.android.sdk.config.SDKPreferences_;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class LogWriterAV {

    @Pref
    protected SDKPreferences_ preferences;

    /**
     * Static and true at process start, so the first write after each launch replaces the current
     * slot instead of appending.
     */
    private static boolean scanInit = true;
    private JSONObject scanData;
    public static final int SCAN_LOG_SIZE = 20;

    public enum LogWrite {
        scan,
        time,
        installID,
        sessionID,
        savedSLID,
        firebaseID
    }

    public void writeLog(String tag, String content) {
        if (preferences.scanLogData().get().isEmpty()) {
            try {
                createJsonLog();
            } catch (Exception e) {
                LogAV.e(e.getMessage());
            }
        }

        try {
            scanData = new JSONObject(preferences.scanLogData().get());
            // Fetched only for the has check; a missing slot throws here and is logged, and the
            // counter is left as it was.
            JSONObject json = scanData.getJSONObject(LogWrite.scan.toString() + "_" + String.valueOf(preferences.scanLogCounter().get()));
            // a second installID entry in the current slot starts a new scan
            if (tag.contains(LogWrite.installID.toString()) && json.has(tag)) {
                scanInit = true;
                int scanCounter = preferences.scanLogCounter().get();
                scanCounter++;
                preferences.edit().scanLogCounter().put(scanCounter).apply();
            }
        } catch (Exception e) {
            LogAV.e(e.getMessage());
        }

        // Example: counter 19 and a repeated installID tag raise the counter to 20, which fails
        // this test, so it resets to 0 and scan_0 is overwritten with a new timestamped scan.
        if (preferences.scanLogCounter().get() < SCAN_LOG_SIZE) {
            writeToPref(tag, content);
        } else {
            preferences.edit().scanLogCounter().put(0).apply();
            writeToPref(tag, content);
        }
    }

    private void writeToPref(String tag, String content) {

        try {
            scanData = new JSONObject(preferences.scanLogData().get());
            JSONObject json = scanData.getJSONObject(LogWrite.scan.toString() + "_" + String.valueOf(preferences.scanLogCounter().get()));

            // Starting a scan drops whatever the slot held and writes the time first, then the
            // tag.
            if (scanInit) {
                scanInit = false;

                scanData.remove(LogWrite.scan.toString() + "_" + String.valueOf(preferences.scanLogCounter().get()));
                JSONObject scanStart = new JSONObject();
                scanStart.put(LogWrite.time.toString(), getCurrentTimeStamp());
                scanStart.put(tag, content);
                scanData.put(LogWrite.scan.toString() + "_" + String.valueOf(preferences.scanLogCounter().get()), scanStart);
            } else {
                json.put(tag, content);
                scanData.remove(LogWrite.scan.toString() + "_" + String.valueOf(preferences.scanLogCounter().get()));
                scanData.put(LogWrite.scan.toString() + "_" + String.valueOf(preferences.scanLogCounter().get()), json);
            }

            String logData = scanData.toString();
            // Content that is itself JSON text is serialized as an escaped string; these
            // replacements unwrap it into a nested object, e.g. "tag":"{\"a\":1}" becomes
            // "tag":{"a":1}.
            logData = logData.replace("\"{", "{");
            logData = logData.replace("}\"", "}");
            logData = logData.replace("\\\"", "\"");

            preferences.edit().scanLogData().put(logData).apply();
        } catch (Exception e) {
            LogAV.e(e.getMessage());
        }
        // Runs even when the write failed, printing the counter and the stored log as they now
        // stand.
        LogAV.d("LogWriter-data (" + String.valueOf(preferences.scanLogCounter().get()) + "): " + preferences.scanLogData().get());
    }

    /**
     * Creates slots scan_0 to scan_19, each an empty object, so writeLog and writeToPref can
     * always look up the slot named by the counter.
     */
    private void createJsonLog() throws Exception {
        JSONObject scanLogs = new JSONObject();

        for (int i = 0; i < SCAN_LOG_SIZE; i++) {
            JSONObject scan = new JSONObject();
            scanLogs.put(LogWrite.scan.toString() + "_" + i, scan);
        }
        preferences.edit().scanLogData().put(scanLogs.toString()).apply();
    }

    /**
     * Formats in the device's default time zone; it returns null only if formatting throws.
     */
    public static String getCurrentTimeStamp() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTimeStamp = dateFormat.format(new Date());

            return currentTimeStamp;
        } catch (Exception e) {
            LogAV.e(e.getMessage());
            return null;
        }
    }
}
