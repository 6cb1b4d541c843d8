/*
 * States a download task moves through; a task starts at INVALID until something is reported.
 */
package com.huawei.android.multiscreen.dlna.sdk.download;

public enum EDownloadingStatus {
    /**
     * 无效状态，下载流程未开始
     */
    INVALID,
    
    /**
     * 下载中
     */
    DOWNLOADING,
    
    /**
     * 下载暂停
     */
    STOPPED,
    
    /**
     * 下载完成
     */
    FINISHED;
}
