/*
 * Reports CPU details and CPU temperature to telemetry. getCpuInfo joins the ABI and every line of
 * /proc/cpuinfo into one comma-separated line. writeCpuTempToTelemetry takes a reading on every
 * third call. It finds an hwmon folder whose name file mentions tsens_tz_sensor0, caches that
 * folder in path, and reads temp1_input and name from it. It reports only when the reading has
 * moved by 5 or more since the last report. The counter, cached path and last reported value are
 * instance state shared across calls.
 */
package com.torroren.android.sdk.core.services;

import android.os.Build;

import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.core.Telemetry;
import com.torroren.android.sdk.utils.log.LogAV;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class SensorService {
    @Bean
    protected StorageService storageService;
    /**
     * Starts at 2 so the first call raises it to 3 and takes a reading; later readings happen on
     * calls 4, 7, 10 and so on.
     */
    int counter = 2;
    /**
     * Empty means no folder found yet; the search is repeated on each reading until one is found.
     */
    String path = "";
    /**
     * Starts at 0, so the first reading is reported only if it is at least 5 away from 0.
     */
    int previousTemp = 0;

    /**
     * constructor.
     */
    public SensorService() {
    }

    /**
     * get CPU Info and add to telemetry.
     */
    public void writeCpuInfoToTelemetry() {
        AVCoreWrapper.telemetryValue(Telemetry.A_CPU_INFO.toString(), getCpuInfo());
    }


    /**
     * get CPU Info.
     *
     * @return the CPU Info String
     */
    public static String getCpuInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("abi=").append(Build.CPU_ABI).append(", ");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(
                        new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + ", ");
                }
                br.close();
            } catch (IOException e) {
                LogAV.e(e.getMessage());
            }
        }
        // Line breaks are removed and colons become equals signs, e.g. "processor\t: 0" becomes
        // "processor\t= 0, ".
        return sb.toString().replace("\n", "")
                .replace("\r", "").replace(":", "=");
    }


    /**
     * add Sensor info to telemetry.
     */
    public void writeCpuTempToTelemetry() {
        counter++;
        if (counter > 2) {
            counter = 0;
            if (path.isEmpty()) {
                path = getCpuTempPathFromFiles();
            }
            try {
                // If path is still empty, this reads files named temp1_input and name relative to
                // the working directory. A missing file yields the text "null", which NumberFormat
                // cannot parse, so the catch reports "not found".
                int cpuTempValue = NumberFormat.getInstance()
                        .parse(getStringFromFile(path + "temp1_input")).intValue();
                String CPU = cpuTempValue + "C    (" + getStringFromFile(path + "name") + ")";
                CPU = CPU.replace("\n", "").replace("\r", "").replace(":",
                        "=");
                // Worked case: with a previous value of 40, a reading of 44 is skipped, while 45
                // is sent and becomes the new baseline.
                if (Math.abs(cpuTempValue - previousTemp) >= 5) {
                    previousTemp = cpuTempValue;
                    AVCoreWrapper.telemetryValue(Telemetry.A_CPU_TEMPERATURE.toString(), CPU);
                }
            } catch (ParseException e) {
                LogAV.e(e.getMessage());
                AVCoreWrapper.telemetryValue(Telemetry.A_CPU_TEMPERATURE.toString(),
                        "not found");
            }

        }
    }


    private String getCpuTempPathFromFiles() {
        String cputempPath = "";
        // Folders are scanned one level deep, and any folder that gives no list is skipped. If
        // several name files match, the last one found wins.
        File[] files = storageService.getFileList("sys/class/hwmon/");
        // A missing or unreadable folder gives no list, and no path is found.
        if (files == null) {
            return cputempPath;
        }
        for (int i = 0; i < files.length; i++) {
            File[] files1 = storageService.getFileList(files[i].getAbsolutePath());
            if (files1 == null) {
                continue;
            }
            for (int j = 0; j < files1.length; j++) {
                if (files1[j].getAbsolutePath().contains("name")) {
                    if (getStringFromFile(files1[j].getAbsolutePath()).contains("tsens_tz_sensor0")) {
                        // Removing "name" leaves the folder path with its trailing separator, so
                        // file names can be appended directly; replace removes every occurrence of
                        // "name" in the path.
                        cputempPath = files1[j].getAbsolutePath()
                                .replace("name", "");
                    }
                }
            }
        }
        return cputempPath;

    }

    /**
     * Returns the file's lines, each ending in a newline, or the literal text "null" when the file
     * is missing or a read fails; callers treat that text as the absent case.
     */
    private String getStringFromFile(String path) {
        if (new File(path).exists()) {
            StringBuffer sb = new StringBuffer();
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(path)));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                br.close();
            } catch (IOException e) {
                LogAV.e(e.getMessage());
                return "null";
            }
            return sb.toString();
        } else {
            return "null";
        }
    }


}
