package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * tv stream operation type, output stream or record.
 * 
 * 
 */
public enum ETVStreamType
{

    // invalid tv stream type.
    INVALID(-1),
    
    // output stream.
    OUTPUTSTREAM(0),
    
    // record.
    RECORD(1);

    /**
     * OUTPUTSTREAM is 0, RECORD is 1, INVALID -1.
     */
    ETVStreamType(int enumValue)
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
