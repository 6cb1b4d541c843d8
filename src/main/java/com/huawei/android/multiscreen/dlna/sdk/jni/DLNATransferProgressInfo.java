/*
 * Carries one snapshot of a file transfer: an integer return value, a status string and the byte
 * counts sent so far and in total, all stored as strings and returned exactly as set.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DLNA文件传输进度info
 * 
 */
public class DLNATransferProgressInfo {
    /**
     * return value.
     */
    private int returnValue;
    
    /**
     * 传输状态
     * COMPLETED ERROR IN_PROGRESS STOPPED
     * TRANSFERING_ERROR   TRANSFER_COMPLETED   TRANSFERING   TRANSFER_STOPPED  
     */
    private String transferStatus;
    
    /**
     * 当前传输字节数
     */
    private String transferLength;
    
    /**
     * 文件总字节数
     */
    private String transferTotal;

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public String getTransferStatus() {
        return transferStatus;
    }

    /**
     * Accepts any string; the status names listed on the field are not checked here.
     */
    public void setTransferStatus(String transferStatus) {
        this.transferStatus = transferStatus;
    }

    /**
     * Both byte counts are strings, so a caller must parse them before doing arithmetic, e.g. a
     * length of 512 against a total of 2048 gives 25 percent.
     */
    public String getTransferLength() {
        return transferLength;
    }

    public void setTransferLength(String transferLength) {
        this.transferLength = transferLength;
    }

    public String getTransferTotal() {
        return transferTotal;
    }

    public void setTransferTotal(String transferTotal) {
        this.transferTotal = transferTotal;
    }

    @Override
    public String toString() {
        return "DLNATransferProgressInfo [returnValue=" + returnValue
                + ", transferStatus=" + transferStatus + ", transferLength="
                + transferLength + ", transferTotal=" + transferTotal + "]";
    }
}
