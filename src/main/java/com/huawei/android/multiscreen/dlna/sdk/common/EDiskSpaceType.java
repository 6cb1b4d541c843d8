package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * EDiskSpaceType is enumeration class representing disk space unit enum type.
 * 
 * 
 */
public enum EDiskSpaceType
{
    // invalid unit.
    INVALID(-1),

    // unit B
    DISK_SPACE_TYPE_B(0),

    // unit KB
    DISK_SPACE_TYPE_KB(1),

    // unit MB
    DISK_SPACE_TYPE_MB(2),

    // unit GB
    DISK_SPACE_TYPE_GB(3),

    // unit TB
    DISK_SPACE_TYPE_TB(4);

    /**
     * Values run 0 to 4 from B to TB; INVALID is -1.
     */
    EDiskSpaceType(int enumValue)
    {
        this.value = enumValue;
    }

    private int value = -1;

    public int getValue()
    {
        return value;
    }
}
