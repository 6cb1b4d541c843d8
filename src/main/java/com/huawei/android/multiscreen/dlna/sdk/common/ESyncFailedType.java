package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * Just appear to the synchronous exception type:
 * <p>
 * System: fault by the DLNA SDK, Happen in the DLNA SDK initialization
 * phase
 * 
 * 
 */
public enum ESyncFailedType
{
    //System exception
    System;
}
