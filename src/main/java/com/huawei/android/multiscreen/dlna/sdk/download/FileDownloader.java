/*
 * Downloads one URL to a file. initDownloaderInfo must run first, because download compares
 * against the size it reads with a HEAD request. download streams on the calling thread and sends
 * progress after every buffer; pauseDownload or cancelDownload from another thread take effect at
 * the next buffer boundary through volatile flags. The flags are never reset, so going on after a
 * pause needs a new instance, which resumes from the .part file.
 */
package com.huawei.android.multiscreen.dlna.sdk.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL over HTTP into a folder. The bytes go first to "&lt;name&gt;.part", so a
 * paused download goes on from where it stopped (an HTTP Range request), and the file gets its
 * name when complete. Progress and status go to the handler as DownloadConst messages.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    private String url;

    private File saveFile;

    private File partFile;

    private Handler handler;

    /**
     * Content-Length as an int: -1 when the server sends none or the length does not fit in an
     * int, which initDownloaderInfo treats as failure.
     */
    private int fileSize;

    private volatile boolean stopped;

    private volatile boolean cancelled;

    /**
     * threadNum is the number of connections asked for; this downloader uses one.
     */
    public FileDownloader(Context context, String url, String dir, int threadNum, Handler handler) {
        this.url = url;
        this.handler = handler;
        String name = Uri.parse(url).getLastPathSegment();
        this.saveFile = new File(dir, name == null ? "download" : name);
        this.partFile = new File(dir, saveFile.getName() + ".part");
    }

    /**
     * Reads the file's size from the server; false when it can't be had.
     */
    public boolean initDownloaderInfo() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            fileSize = conn.getContentLength();
            // Creates the target folder before download needs it; whether mkdirs succeeds is not
            // checked.
            saveFile.getParentFile().mkdirs();
            // A size of 0 or -1 counts as failure.
            return fileSize > 0;
        } catch (IOException e) {
            DebugLog.e(TAG, "initDownloaderInfo failed: " + url, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    private void send(int what, int arg1) {
        // arg1 carries the byte count or the status code; arg2 is always 0.
        handler.sendMessage(Message.obtain(handler, what, arg1, 0));
    }

    public void download() throws IOException {
        // A file of exactly the expected size is taken as done without any network call.
        if (saveFile.exists() && saveFile.length() == fileSize) {
            send(DownloadConst.DownloadProgress, fileSize);
            send(DownloadConst.DownloadStutas, DownloadConst.DownloadFinished);
            return;
        }
        // The bytes already in the .part file are the resume point, 0 when it does not exist;
        // 40000 bytes give "Range: bytes=40000-".
        int done = (int) partFile.length();
        send(DownloadConst.DownloadStutas, DownloadConst.Dowloading);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Range", "bytes=" + done + "-");
        InputStream in = null;
        OutputStream out = null;
        // getInputStream throws IOException for an HTTP error status, which leaves download before
        // anything is written.
        try {
            in = conn.getInputStream();
            // A server that ignores the range sends the whole file again.
            boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            out = new FileOutputStream(partFile, append);
            byte[] buffer = new byte[8192];
            int n;
            // The stop flag is checked before each read, so a pause or cancel takes effect between
            // buffers; a read returning 0 or -1 ends the loop.
            while (!stopped && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // Each message carries the total bytes so far, including any resumed part.
                send(DownloadConst.DownloadProgress, done);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
        if (cancelled) {
            // Cancelling removes the partial file; a plain pause keeps it as the next resume
            // point.
            partFile.delete();
        } else if (done >= fileSize && partFile.renameTo(saveFile)) {
            send(DownloadConst.DownloadStutas, DownloadConst.DownloadFinished);
        } else if (!stopped) {
            // Reached when the stream ended short or the rename failed without a pause, e.g. a
            // connection closed at 500 of 1000 bytes.
            throw new IOException("download ended at " + done + " of " + fileSize);
        }
    }

    public void pauseDownload() {
        stopped = true;
    }

    /**
     * Stops and deletes what was downloaded.
     */
    public void cancelDownload() {
        cancelled = true;
        // Both flags are set, so the loop stops and download then deletes the partial file.
        stopped = true;
    }
}
