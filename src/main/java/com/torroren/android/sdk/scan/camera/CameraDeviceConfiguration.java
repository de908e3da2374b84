package com.torroren.android.sdk.scan.camera;

import android.os.Build;

import com.torroren.android.sdk.branding.CheckIfReal;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Responsible for configurations like which camera API to use for a given device.
 * Camera2 API is only used on API level 21 and above, for devices in the list,
 * unless the Camera1 fallback preference is set.
 */
public class CameraDeviceConfiguration {

    // a list of devices that can use the Camera2 - API
    private static ArrayList<String> useCamera2API = new ArrayList<>();

    /**
     * Evaluate if a given device uses Camera2 or Camera1 API
     *
     * @param deviceName - pass the name of the device.
     * @return true - use Camera2 API, false - use Camera1 API
     */
    public static boolean isUsingCamera2API(String deviceName) {
        // Camera2 needs API level 21 or higher, the camera1fallback preference turned off, and a
        // match in the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!CheckIfReal.getCheckIfReal().getSharedPreferences().camera1fallback().get()) {
                for (int i = 0; i < useCamera2API.size(); ++i) {
                    // Case-insensitive substring match. Locale.ENGLISH keeps the lowercasing
                    // independent of the device language.
                    if (deviceName.toLowerCase(Locale.ENGLISH).contains(useCamera2API.get(i).toLowerCase(Locale.ENGLISH))) {
                        return true;
                    }

                }
            }
        }
        // If any condition fails, the Camera1 API is used.
        return false;
    }
}
