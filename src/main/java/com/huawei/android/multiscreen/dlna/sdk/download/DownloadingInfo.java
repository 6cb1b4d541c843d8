/*
 * Holds one download's progress as a fraction from 0 to 1 and its status. A task keeps a single
 * instance, overwrites it on each change and hands that same object to its listener, so a stored
 * reference reflects later updates.
 */
package com.huawei.android.multiscreen.dlna.sdk.download;

public class DownloadingInfo {
    private double downloadProgress;

    private EDownloadingStatus downloadStatus;

    /**
     * 给外部调用，设置下载进度
     * 
     * @param downloadProgress 下载进度
     */
    public void setDownlaodingProgress(double downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * 返回当前内部的下载进度
     * 
     * @return 下载进度
     */
    public double getDownloadingProgress() {
        return this.downloadProgress;
    }

    /**
     * 给外部调用，设置下载状态
     * 
     * @param downloadingStatus 下载状态
     */
    public void setDownloadingStatus(EDownloadingStatus downloadingStatus) {
        this.downloadStatus = downloadingStatus;
    }

    /**
     * 返回当前内部的下载状态
     * 
     * @return 下载状态
     */
    public EDownloadingStatus getDownloadingStatus() {
        return this.downloadStatus;
    }
}
