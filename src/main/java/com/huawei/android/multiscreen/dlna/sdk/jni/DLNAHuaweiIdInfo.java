/*
 * Holds an account-id reply, its status code and the id, which Java code only reads; until written
 * they stay 0 and null.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * The account id a renderer reports, filled by the native stack.
 */
public class DLNAHuaweiIdInfo {

    private int returnValue;

    private String huaweiId;

    public int getReturnValue() {
        return returnValue;
    }

    public String getHuaweiId() {
        return huaweiId;
    }
}
