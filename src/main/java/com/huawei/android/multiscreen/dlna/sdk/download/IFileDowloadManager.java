package com.huawei.android.multiscreen.dlna.sdk.download;

import android.content.Context;

/**
 * Manages downloads by remote URL. A URL has at most one task.
 */
public interface IFileDowloadManager {

    /**
     * 下载远程文件到本地
     * 
     * @param url 远程文件url
     * @param saveDir 本地存储路径
     */
    public void downloadRemoteFileToLocal(String url, String saveDir);

    /**
     * 暂停下载一个文件
     * 
     * @param url 需要暂停下载的文件url
     */
    public void pauseDownloadOneFile(String url);

    /**
     * 继续下载某一个文件
     * 
     * @param url 文件url
     */
    public void continueDownloadOneFile(Context context, String url);

    /**
     * 取消下载一个文件
     * 
     * @param url 需要取消下载的文件url
     */
    public void cancelDownloadOneFile(String url);

    /**
     * 把当前下载列表中所有任务暂停
     */
    public void pauseAllDownloadTask();

    /**
     * 把当前下载列表中所有任务取消
     */
    public void cancelAllDownloadTask();

    /**
     * 获取指定下载任务的下载信息
     * 
     * @param url 远程文件地址
     * @return 返回当前下载进度
     */
    public DownloadingInfo getDownloadingInfo(String url);
}
