/*
 * Three cursor states, each with an int code: INVALID is -1, TEXT 0 and NONETEXT 1.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * Cursor type enum.
 * 
 * 
 */
public enum ECursorStatus
{
    // invalid status
    INVALID(-1),

    TEXT(0),

    NONETEXT(1);

    ECursorStatus(int enumValue)
    {
        this.value = enumValue;
    }

    private int value = -1;

    public int getValue()
    {
        return value;
    }
}
