/*
 * Holds the data of one list entry. It has a fixed id and public, mutable fields for the path, app
 * name, checkbox state, timestamp, authenticity text, scenario id and appearance id. It is
 * Serializable with a fixed serialVersionUID.
 */
package com.torroren.android.sdk.ui.elements.recmodule;

import java.io.Serializable;

/**
 * One recorded scan: its id, the folder of its recording and what the scan gave.
 */
public class RecModuleItem implements Serializable {

    /**
     * Changing this value makes instances serialised earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is the only field that cannot change after construction; all the others are public and
     * can be reassigned.
     */
    private final int recModuleId;
    public String storagePath;
    public String appName;
    public boolean cbChecked;
    public String timeStamp;
    public String authentic;
    public int scenarioId;
    public int appearanceId;

    public RecModuleItem(int recModuleId, String storagePath, String appName, boolean cbChecked, String timeStamp,
                         String authentic, int scenarioId, int appearanceId) {
        this.recModuleId = recModuleId;
        this.storagePath = storagePath;
        this.appName = appName;
        this.cbChecked = cbChecked;
        this.timeStamp = timeStamp;
        this.authentic = authentic;
        this.scenarioId = scenarioId;
        this.appearanceId = appearanceId;
    }

    public int getRecModuleId() {
        return recModuleId;
    }
}
