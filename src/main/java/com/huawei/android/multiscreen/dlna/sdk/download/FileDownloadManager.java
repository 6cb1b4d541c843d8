/*
 * Keeps one download task per remote URL in a process-wide singleton and routes start, pause,
 * resume and cancel requests to those tasks. Each new task registers this manager as its listener,
 * so the task's status callbacks fill a second map of per-URL info that the pause, resume and
 * cancel checks consult. Each map has its own lock; the task map's lock is held across every
 * check-and-act, including while a pause or cancel waits for a task's thread to stop.
 */
package com.huawei.android.multiscreen.dlna.sdk.download;

import android.content.Context;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileDownloadManager implements IFileDowloadManager, DownloadStatusListener {
    /**
     * Replaced on every getInstance call, so tasks created later use the most recent context.
     */
    private static Context context;

    private static FileDownloadManager fileDownloadManager;

    private static final String TAG = "FileDownloadManager";

    private Map<String, FileDownloadTask> downloadTaskList = new HashMap<String, FileDownloadTask>();

    private Map<String, DownloadingInfo> downloadInfoList = new HashMap<String, DownloadingInfo>();

    /**
     * 单件模式
     */
    public synchronized static FileDownloadManager getInstance(Context cont) {
        context = cont;
        if (fileDownloadManager == null) {
            fileDownloadManager = new FileDownloadManager();
            return fileDownloadManager;
        }
        return fileDownloadManager;
    }

    /**
     * 下载远程文件到本地
     * 
     * @param url 远程文件url
     * @param saveDir 本地存储路径
     */
    public void downloadRemoteFileToLocal(String url, String saveDir) {
        FileDownloadTask downloadTask = null;
        // Check and insert happen under one lock, so a URL already in the list never starts a
        // second task.
        synchronized (downloadTaskList) {
            downloadTask = downloadTaskList.get(url);
            if (downloadTask == null) {
                downloadTask = new FileDownloadTask(context, url, saveDir);
                // Registered before the thread starts, so the first status report reaches this
                // manager.
                downloadTask.addStatusListener(this);
                downloadTask.downloadFileToLocal();
                downloadTaskList.put(url, downloadTask);
            } else {
                DebugLog.i(TAG, "当前下载路径已经在下载列表中！");
            }
        }
    }

    /**
     * 暂停下载一个文件
     * 
     * @param url 远程文件地址
     */
    public void pauseDownloadOneFile(String url) {
        FileDownloadTask downloadTask = null;
        synchronized (downloadTaskList) {
            downloadTask = downloadTaskList.get(url);
            // getDownloadingInfo returns null until the task's first status callback. A started
            // task with no info yet is treated as downloading.
            DownloadingInfo info = getDownloadingInfo(url);
            if (downloadTask != null
                    && (info == null || info.getDownloadingStatus() == EDownloadingStatus.DOWNLOADING)) {
                // When the task's thread is running, this waits for it to exit while the task lock
                // is held, so other manager calls wait too.
                downloadTask.pauseDownloadFile();
            }
        }
    }

    /**
     * 继续下载某一个文件
     * 
     * @param url 文件url
     */
    public void continueDownloadOneFile(Context context, String url) {
        FileDownloadTask downloadTask = null;
        synchronized (downloadTaskList) {
            downloadTask = downloadTaskList.get(url);
            if (downloadTask != null
                    && getDownloadingInfo(url).getDownloadingStatus() == EDownloadingStatus.STOPPED) {
                downloadTask.continueDownloadFile(context);
            }
        }
    }

    /**
     * 取消下载一个文件，并从下载列表中移除
     */
    public void cancelDownloadOneFile(String url) {
        FileDownloadTask downloadTask = null;
        synchronized (downloadTaskList) {
            downloadTask = downloadTaskList.get(url);
            if (downloadTask != null) {
                downloadTask.cancelDowloadFile();
                // The info entry is left in place, but getDownloadingInfo returns null once the
                // task is gone.
                downloadTaskList.remove(url);
            }
        }
    }

    /**
     * 把当前下载列表中所有任务暂停
     */
    public void pauseAllDownloadTask() {
        Iterator<Map.Entry<String, FileDownloadTask>> iter = null;
        FileDownloadTask downloadTask = null;
        String url = "";
        synchronized (downloadTaskList) {
            iter = downloadTaskList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, FileDownloadTask> obj = iter.next();
                downloadTask = obj.getValue();
                url = obj.getKey();
                // A task with no info yet is treated as downloading.
                DownloadingInfo info = getDownloadingInfo(url);
                if (info == null || info.getDownloadingStatus() == EDownloadingStatus.DOWNLOADING) {
                    downloadTask.pauseDownloadFile();
                }
            }
        }
    }

    /**
     * 把当前下载列表中所有任务取消
     */
    public void cancelAllDownloadTask() {
        Iterator<Map.Entry<String, FileDownloadTask>> iter = null;
        FileDownloadTask downloadTask = null;
        String path = "";
        synchronized (downloadTaskList) {
            iter = downloadTaskList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, FileDownloadTask> obj = iter.next();
                downloadTask = obj.getValue();
                path = obj.getKey();
                DownloadingInfo info = getDownloadingInfo(path);
                // Unlike cancelDownloadOneFile, entries stay in the list, so a later start for the
                // same URL only logs and does not restart.
                if (info == null || info.getDownloadingStatus() != EDownloadingStatus.FINISHED) {
                    downloadTask.cancelDowloadFile();
                }
            }
        }
    }

    /**
     * 获取指定下载任务的下载进度
     * 
     * @param url 远程文件地址
     * @return 返回当前下载进度
     */
    public DownloadingInfo getDownloadingInfo(String url) {
        DownloadingInfo downloadInfo = null;
        FileDownloadTask downloadTask = null;
        synchronized (downloadTaskList) {
            // Returns null when the URL has no task or the task has not reported yet; the info
            // lock is taken inside the task lock.
            downloadTask = downloadTaskList.get(url);
            if (downloadTask != null) {
                synchronized (downloadInfoList) {
                    downloadInfo = downloadInfoList.get(url);
                }
            } else {
                DebugLog.i(TAG, "当前下载路径不在下载路径中，无法获取到下载信息！");
            }
        }
        return downloadInfo;
    }

    @Override
    public void onDownloadStatusChanged(String url, DownloadingInfo downloadingInfo) {
        synchronized (downloadInfoList) {
            // Called from the task's handler thread and from its download thread; the stored
            // object is the task's reused instance.
            downloadInfoList.put(url, downloadingInfo);
        }
    }
}
