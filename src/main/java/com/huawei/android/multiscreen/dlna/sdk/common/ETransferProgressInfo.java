/*
 * File transfer states with int codes from getValue: INVALID is -1, and STOPPED, IN_PROGRESS,
 * COMPLETED and ERROR are 0 to 3.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * Status of file transfer.
 * 
 * 
 */
public enum ETransferProgressInfo 
{
    INVALID(-1),
    STOPPED(0),
    IN_PROGRESS(1),
    COMPLETED(2),
    ERROR(3);
    
    private int value;
    
    private ETransferProgressInfo(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }
}
