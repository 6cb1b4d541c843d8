/*
 * Three share states, each carrying the native integer code that getValue hands on;
 * ShareFileManagerEx.getFileShareState picks one for a path.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;

/**
 * 共享状态 of a path, with the native codes of DlnaDmsShareDir.
 */
public enum ShareStateEnum {
    NO_SHARE_FLAG(DlnaDmsShareDir.NO_SHARE_FLAG),
    PART_SHARE_FLAG(DlnaDmsShareDir.PART_SHARE_FLAG),
    ALL_SHARE_FLAG(DlnaDmsShareDir.ALL_SHARE_FLAG);

    private int value;

    private ShareStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
