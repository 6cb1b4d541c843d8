/*
 * Operations a download task exposes: starting its download thread, pausing, resuming with a
 * context, cancelling, and pushing its current progress and status out.
 */
package com.huawei.android.multiscreen.dlna.sdk.download;

import android.content.Context;

public interface IFileDownloadTask {
    /**
     * 启动下载多线程开始下载
     * 
     * @return 下载任务启动成功返回true
     */
    public boolean downloadFileToLocal();

    /**
     * 暂停下载
     */
    public void pauseDownloadFile();

    /**
     * 继续下载文件
     * 
     * @param context 上下文
     */
    public void continueDownloadFile(Context context);

    /**
     * 取消下载
     */
    public void cancelDowloadFile();

    /**
     * 更新下载任务进度的信息到UI界面
     */
    public void notifyDownloadInfoChanged();
}
