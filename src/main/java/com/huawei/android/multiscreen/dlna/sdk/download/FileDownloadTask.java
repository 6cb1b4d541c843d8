/*
 * Runs one URL's download on a background thread that builds a fresh FileDownloader each pass and
 * loops while downloadFlag stays true. Messages arriving at the handler update the sizes and
 * status, and each change goes through notifyDownloadInfoChanged to the single listener. Pause and
 * cancel clear the flag, tell the current downloader, wait on a semaphore the thread releases as
 * it exits, then post a failed status the handler turns into STOPPED. Resume sets the flag again
 * and starts a new thread.
 */
package com.huawei.android.multiscreen.dlna.sdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.concurrent.Semaphore;

public class FileDownloadTask implements IFileDownloadTask {
    private static final String TAG = "FileDownloadTask";

    private Context context;

    private String downloadSaveDir;

    // 文件的总的大小
    private int totalSize;

    // 已经下载的大小
    private int downloadSize;

    private String url;

    private EDownloadingStatus downloadStatus = EDownloadingStatus.INVALID;

    /**
     * One instance reused for every notification, so a listener holding it sees later values.
     */
    private DownloadingInfo downloadingInfo = new DownloadingInfo();

    /**
     * Made anew by each pause or cancel; the download thread releases it when it leaves its loop.
     */
    private volatile Semaphore stoppedSemaphore;

    // True from thread start until the download thread has left its loop
    private volatile boolean threadRunning;

    private DownloadStatusListener downloadInfoListener;

    private FileDownloader downloader;

    /**
     * Loop condition for the download thread; cleared by pause, cancel, a failed or finished
     * status, an init failure or a download exception.
     */
    volatile boolean downloadFlag = true;

    // 下载线程数
    private int threadNum = 3;

    /**
     * 处理下载进度和下载状态消息
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == DownloadConst.DownloadProgress) {
                // 记录已下载的大小，并通知下载进度
                downloadSize = msg.arg1;
                notifyDownloadInfoChanged();
                DebugLog.i("TAG", "totalSize " + totalSize + " downloadSize" + downloadSize + " per"
                        + ((double) downloadSize) / totalSize);
            } else if (msg.what == DownloadConst.DownloadStutas) {
                switch (msg.arg1) {
                    case DownloadConst.DownloadFailed:
                        // A failed status also arrives from pause and cancel, so both end as
                        // STOPPED.
                        downloadStatus = EDownloadingStatus.STOPPED;
                        notifyDownloadInfoChanged();
                        downloadFlag = false;
                        DebugLog.i("TAG", "downloading stopped!");
                        break;
                    case DownloadConst.DownloadFinished:
                        downloadStatus = EDownloadingStatus.FINISHED;
                        notifyDownloadInfoChanged();
                        downloadFlag = false;
                        DebugLog.i("TAG", "downloading finished!");
                        break;
                    case DownloadConst.Dowloading:
                        downloadStatus = EDownloadingStatus.DOWNLOADING;
                        notifyDownloadInfoChanged();
                        DebugLog.i("TAG", "downloading now!");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public FileDownloadTask(Context context, String url, String downloadDir) {
        this.context = context;
        this.url = url;
        this.downloadSaveDir = downloadDir;
    }

    /**
     * 启动下载多线程开始下载
     * 
     * @return 启动下载线程后返回true
     */
    public boolean downloadFileToLocal() {
        // Set before the thread starts, so a pause issued right away still waits for it to exit.
        threadRunning = true;
        new Thread(new Runnable() {
            public void run() {
                // 只有在downloadFlag为true的情况下才会去下载
                while (downloadFlag) {
                    // 每次循环重新创建下载器
                    downloader = new FileDownloader(context, url, downloadSaveDir, threadNum, handler);
                    if (!downloader.initDownloaderInfo()) {
                        // 表示调用文件下载初始化信息失败
                        downloadStatus = EDownloadingStatus.STOPPED;
                        notifyDownloadInfoChanged();
                        downloadFlag = false;
                        continue;
                    }
                    // 获取得到文件的长度
                    totalSize = downloader.getFileSize();
                    try {
                        // If this returns normally with the flag still true, the loop starts over
                        // with a new downloader.
                        downloader.download();
                    } catch (Exception e) {
                        DebugLog.i("TAG", "downloading exception!");
                        downloadStatus = EDownloadingStatus.STOPPED;
                        downloadFlag = false;
                        notifyDownloadInfoChanged();
                    }
                }
                // 暂停或取消下载时释放信号量
                threadRunning = false;
                if (stoppedSemaphore != null) {
                    stoppedSemaphore.release();
                }
            }
        }).start();
        return true;
    }

    /**
     * 暂停下载
     */
    public void pauseDownloadFile() {
        // Created before the flag is cleared, so the exiting thread releases this semaphore.
        stoppedSemaphore = new Semaphore(0);
        downloadFlag = false;
        // No downloader exists until the thread has assigned one.
        if (downloader != null) {
            downloader.pauseDownload();
        }
        // Skipped once the thread has ended, since then nothing would release the semaphore and
        // acquire would block forever.
        if (threadRunning) {
            try {
                stoppedSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Message message = Message.obtain();
        message.what = DownloadConst.DownloadStutas;
        message.arg1 = DownloadConst.DownloadFailed;
        // The handler turns this into STOPPED and notifies the listener, which lets the manager's
        // resume check pass.
        handler.sendMessage(message);
    }

    /**
     * 继续下载一个文件
     */
    public void continueDownloadFile(Context context) {
        // Must be true before the new thread starts, or its loop would not run.
        downloadFlag = true;
        if(this.context == null){
        	this.context = context;
        }
        downloadFileToLocal();
    }

    /**
     * 取消下载文件
     */
    public void cancelDowloadFile() {
        stoppedSemaphore = new Semaphore(0);
        downloadFlag = false;
        if (downloader != null) {
            downloader.cancelDownload();
        }
        if (threadRunning) {
            try {
                stoppedSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Message message = Message.obtain();
        message.what = DownloadConst.DownloadStutas;
        message.arg1 = DownloadConst.DownloadFailed;
        // Cancel reports the same failed status as pause, so a cancelled task ends as STOPPED.
        handler.sendMessage(message);
    }

    /**
     * 更新下载任务进度的信息到UI界面
     * 
     */
    @Override
    public synchronized void notifyDownloadInfoChanged() {
        double percentage = 0;
        if (totalSize != 0) {
            percentage = ((double) downloadSize) / totalSize;
        }
        downloadingInfo.setDownlaodingProgress(percentage);
        downloadingInfo.setDownloadingStatus(downloadStatus);

        if (downloadInfoListener != null) {
            downloadInfoListener.onDownloadStatusChanged(url, downloadingInfo);
        }
    }

    public void addStatusListener(DownloadStatusListener listener) {
        // Keeps one listener; a second call replaces the first.
        this.downloadInfoListener = listener;
    }

    public void removeStatusListener() {
        this.downloadInfoListener = null;
    }
}
