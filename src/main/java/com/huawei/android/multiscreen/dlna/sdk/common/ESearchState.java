package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * Search State enum
 * 
 * 
 */
public enum ESearchState
{
    /**
     * no search
     */
    NO_SEARCH(0),
    /**
     * part search
     */
    PART_SEARCH(1),
    /**
     * in search
     */
    IN_SEARCH(2),
    /**
     * search completed
     */
    COMPLETED(3);

    private int value;

    /**
     * No INVALID constant; NO_SEARCH at 0 is the lowest value.
     */
    private ESearchState(int enumValue)
    {
        this.value = enumValue;
    }

    public int getValue()
    {
        return this.value;
    }
}
