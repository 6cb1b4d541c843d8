/*
 * Recording states, each with an int code read through getValue: INVALID is -1, and the ten PVR
 * states run from 0 for completed to 9 in declaration order.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * PVR Media state.
 * 
 * 
 */
public enum EPVRState
{
    // invalid state
    INVALID(-1),
    
    PVR_STATE_COMPLETED(0),
    
    PVR_STATE_FAILED(1),
    
    PVR_STATE_INCOMPLETE(2),
    
    PVR_STATE_PENDING_WITH_CONFLICT(3),
    
    PVR_STATE_PENDING_NO_CONFLICT(4),
    
    PVR_STATE_IN_PROGRESS_INCOMPLETE(5),
    
    PVR_STATE_IN_PROGRESS(6),
    
    PVR_STATE_IN_PROGRESS_WITH_ERROR(7),
    
    PVR_STATE_CANCELLED(8),
    
    PVR_STATE_WILL_START_IN_ONE_MIUNTES(9);

    EPVRState(int enumValue)
    {
        this.value = enumValue;
    }

    private int value = -1;

    public int getValue()
    {
        return value;
    }
}
