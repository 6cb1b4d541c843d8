/*
 * Pairs the status code of a transport query with the transport state; both have setters, so Java
 * code can build a reply as well as read one.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;

/**
 * GetTransportInfo 的结果, filled by the native stack.
 */
public class DLNATransportInfo {

    private int returnValue;

    /**
     * Null until the native stack or setTranState fills it, so a reader must check it before
     * switching on it.
     */
    private ETransportState tranState;

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public ETransportState getTranState() {
        return tranState;
    }

    public void setTranState(ETransportState tranState) {
        this.tranState = tranState;
    }
}
