/*
 * Maps six incident form settings to fixed integer indexes and back, so a setting can be stored or
 * sent as a number.
 */
package com.torroren.android.sdk.utils.enums;

public enum IncidentConfig {
    STATE(0),
    UPLOAD_PICTURE(1),
    WHERE_BUY_PRODUCT(2),
    EMAIL(3),
    NAME(4),
    COMMENT(5);

    private int index;

    IncidentConfig(int index){
        this.index = index;
    }

    /**
     * Indexes outside 0 to 5 fall through the switch and return null, so callers must check for
     * null.
     */
    public static IncidentConfig getIncidentConfig(int index){
        switch (index){
            case 0:
                return IncidentConfig.STATE;
            case 1:
                return IncidentConfig.UPLOAD_PICTURE;
            case 2:
                return IncidentConfig.WHERE_BUY_PRODUCT;
            case 3:
                return IncidentConfig.EMAIL;
            case 4:
                return IncidentConfig.NAME;
            case 5:
                return IncidentConfig.COMMENT;
        }
        return null;
    }

    /**
     * Needs the exact constant name, e.g. "EMAIL" gives 3; any other string makes valueOf throw
     * IllegalArgumentException.
     */
    public static int getIndex(String string){
        IncidentConfig resultConfig = IncidentConfig.valueOf(string);
        return resultConfig.index;
    }
}
