/*
 * Describes recording capability: whether PVR is supported, how many streams can record at once
 * and a disk quota in gigabytes, with plain accessors.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DLNA录制能力信息结构
 * 
 *     
 */
public class DlnaSRCapabilities {
    /**
     * PVR功能支持标识
     */
    private boolean allowPVR;
    
    /**
     * 最大可同时录制码流个数
     */
    private int allowConcurrent;
    
    /**
     * 录制的磁盘空间配额,单位GB
     */
    private float diskQuta;

    public boolean isAllowPVR() {
        return allowPVR;
    }

    public void setAllowPVR(boolean allowPVR) {
        this.allowPVR = allowPVR;
    }

    public int getAllowConcurrent() {
        return allowConcurrent;
    }

    public void setAllowConcurrent(int allowConcurrent) {
        this.allowConcurrent = allowConcurrent;
    }

    public float getDiskQuta() {
        return diskQuta;
    }

    /**
     * Quota is a float in GB, so 1.5 means one and a half gigabytes; no range check is made.
     */
    public void setDiskQuta(float diskQuta) {
        this.diskQuta = diskQuta;
    }
}
