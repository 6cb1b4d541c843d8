package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * tv stream signal type, DVB or TPTV.
 * 
 * 
 */
public enum ETVSignalType
{

    // invalid tv signal type.
    INVALID(-1),
    
    // DVB signal
    DVB(0),
    
    // TPTV signal
    TPTV(1);

    /**
     * DVB is 0, TPTV is 1, INVALID -1.
     */
    ETVSignalType(int enumValue)
    {
        this.value = enumValue;
    }

    // the enum value.
    private int value = -1;

    /**
     * get the enum value.
     * 
     * @return the value of enum.
     */
    public int getValue()
    {
        return value;
    }
}
