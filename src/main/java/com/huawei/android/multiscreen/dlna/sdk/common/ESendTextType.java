package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * send text type enum
 * 
 * 
 */
public enum ESendTextType
{
    //invalid
    INVALID(-1),
    //append
    APPEND(0),
    //replace
    REPLACE(1);
    private int value;
    /**
     * APPEND is 0 and REPLACE is 1; INVALID is -1.
     */
    private ESendTextType(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return this.value;
    }
}
