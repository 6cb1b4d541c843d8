package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * rcu device type.
 * 
 * 
 */
public enum ERcuDeviceType
{
    // invalid device type
    INVALID(-1),

    // client device
    CP(0),

    // controller device
    C(1);

    ERcuDeviceType(int enumValue)
    {
        this.value = enumValue;
    }

    private int value = -1;

    public int getValue()
    {
        return value;
    }
}
