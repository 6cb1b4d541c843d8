/*
 * Callback a download task uses to report its URL's latest info.
 */
package com.huawei.android.multiscreen.dlna.sdk.download;

public interface DownloadStatusListener {
    /**
     * 下载状态发生变化
     */
    public void onDownloadStatusChanged(String url, DownloadingInfo downloadingInfo);
}
