/*
 * Reports one storage area: its type as an EDiskSpaceType and its total and available space as
 * floats, with plain accessors.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import com.huawei.android.multiscreen.dlna.sdk.common.EDiskSpaceType;

/**
 * 
 * DLNA存储空间信息
 *
 */
public class DlnaDiskSpace {
    /**
     * 存储空间类型
     */
    private EDiskSpaceType  diskSpaceType;
    
    /**
     * 数据存储总空间
     */
    private float totalSpace;
    
    /**
     * 数据存储可用空间
     */
    private float availableSpace;

    public EDiskSpaceType getDiskSpaceType() {
        return diskSpaceType;
    }

    public void setDiskSpaceType(EDiskSpaceType diskSpaceType) {
        this.diskSpaceType = diskSpaceType;
    }

    public float getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(float totalSpace) {
        this.totalSpace = totalSpace;
    }

    public float getAvailableSpace() {
        return availableSpace;
    }

    /**
     * No check keeps availableSpace at or below totalSpace; used space is total minus available,
     * e.g. 32 minus 12.5 gives 19.5 in whatever unit the caller supplied.
     */
    public void setAvailableSpace(float availableSpace) {
        this.availableSpace = availableSpace;
    }
}
