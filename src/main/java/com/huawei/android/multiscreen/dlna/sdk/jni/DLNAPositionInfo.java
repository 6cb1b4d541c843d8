/*
 * Adds a status code to the inherited position fields; unlike the id and transfer holders it has a
 * setter, so Java code can fill the status too.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;

/**
 * GetPositionInfo 的结果, filled by the native stack; times are "H:MM:SS".
 */
public class DLNAPositionInfo extends PositionInfo {

    private int returnValue;

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }
}
