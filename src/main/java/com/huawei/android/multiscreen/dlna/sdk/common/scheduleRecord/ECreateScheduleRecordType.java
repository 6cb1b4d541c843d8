/*
 * Lists the kinds of schedule-record creation, each carrying an int code from getValue. INVALID is
 * -1, and the others are 0 to 2.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public enum ECreateScheduleRecordType
{
    INVALID(-1),
    
    RECORD_CHANNEL(0),
    
    RECORD_EPG(1),
    
    RECORD_PVR(2);
    
    private int value;
    
   private ECreateScheduleRecordType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
