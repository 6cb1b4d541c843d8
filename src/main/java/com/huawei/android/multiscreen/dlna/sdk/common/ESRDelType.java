package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * Delete Type enum.
 * 
 * 
 */
public enum ESRDelType
{
    // invalid type
    INVALID(-1),

    // delete by record id
    DEL_BY_ID(0),

    // delete by record state
    DEL_BY_STATE(1);

    /**
     * Values 0 and 1 select delete by id or by state; -1 is invalid.
     */
    ESRDelType(int enumValue)
    {
        this.value = enumValue;
    }

    private int value = -1;

    public int getValue()
    {
        return value;
    }
}
