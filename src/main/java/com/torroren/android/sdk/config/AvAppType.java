/*
 * Lists the scanner app types, each carrying a fixed integer code that AVCoreWrapper sends to the
 * core through getIntValue.
 */
package com.torroren.android.sdk.config;

public enum AvAppType {

    DataMatrixScanner(10),
    QTagScanner(11),
    DTagScanner(12),
    HybridScanner(13),
    LTagScanner(14);

    private final int appTypeValue;

    AvAppType(int i) {
        appTypeValue = i;
    }

    public int getIntValue() {
        return appTypeValue;
    }

    /**
     * Returns the constant names in declaration order, in a new array on each call.
     */
    public static String[] names() {
        AvAppType[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].name();
        }
        return names;
    }
}
