/*
 * Holds an import or upload reply, its status code and transfer id, which Java code only reads;
 * both stay 0 until written.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * ImportResource / upload 的结果, filled by the native stack.
 */
public class DLNAImportExportResourceInfo {

    private int returnValue;

    private int transferID;

    public int getReturnValue() {
        return returnValue;
    }

    public int getTransferID() {
        return transferID;
    }
}
