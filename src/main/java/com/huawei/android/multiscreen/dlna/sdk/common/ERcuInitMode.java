package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * RcuInitMode is enumeration class representing the way of initialize RUI, it
 * can be applied for both of Controlled and Controller.
 * 
 * 
 */
public enum ERcuInitMode
{
    /**
     * Invalid Init way.
     */
    INVALID(-1),

    /**
     * mode 1.
     */
    RUICP(1),

    /**
     * mode 2.
     */
    RUIC(2),

    /**
     * mode 3.
     */
    RUICP_RUIC(3);

    /**
     * Values start at 1 here; 0 is not used by any constant.
     */
    ERcuInitMode(int enumValue)
    {
        this.value = enumValue;
    }

    private int value = -1;

    public int getValue()
    {
        return value;
    }
}
