/*
 * Turns a raw thumbnail dump into three JPEG files on an AsyncTask worker thread: the first frame,
 * the last frame, and a tile strip headed by frame times. generate checks the raw file and streams
 * up to 50 frames through a FrameRenderer, which fills the frame-time and bitmap fields. It writes
 * the outputs only if reading reported no error. onPostExecute passes the result to finish on the
 * main thread, which calls onSuccess for null and onError otherwise.
 */
package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lanlaza.app.common.task.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class ThumbnailTask extends AsyncTask<Integer, Void, Task.TaskError> {

    private File rawFile;
    private File firstFile;
    private File lastFile;
    private File gridFile;
    private long rawLength;

    /**
     * FrameRenderer fills these during readRawFile and writeOutputs reads them; they stay null
     * until the first frame arrives.
     */
    int[] frameTimes;
    Bitmap firstBitmap;
    Bitmap lastBitmap;
    Bitmap gridBitmap;

    final static int JPEG_QUALITY = 70;

    @Override
    protected Task.TaskError doInBackground(Integer... params) {
        return generate(params);
    }

    @Override
    protected void onPostExecute(Task.TaskError taskError) {
        finish(taskError);
    }

    public ThumbnailTask(File rawFile, File gridFile, File firstFile, File lastFile) {
        this.gridFile = gridFile;
        this.rawFile = rawFile;
        this.firstFile = firstFile;
        this.lastFile = lastFile;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    protected Task.TaskError generate(Integer... params) {
        File rawFile = this.rawFile;

        if (!rawFile.exists())
            return ThumbnailError.RawFileNotFound;

        rawLength = rawFile.length();
        if (rawLength < 8)
            return ThumbnailError.RawFileTooSmall;

        Task.TaskError error;
        try {
            error = readRawFile();
            if (error == null) {
                writeOutputs();
            }
        } catch (IOException e) {
            return Task.makeTaskError(e);
        }

        return error;
    }

    private Task.TaskError readThumbnails(InputStream is) throws IOException {
        return ThumbnailFile.readStream(is, rawLength, 50, new FrameRenderer(this));
    }

    private Task.TaskError readRawFile() throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(rawFile));
        try {
            return readThumbnails(is);
        } finally {
            is.close();
        }
    }

    protected final void finish(Task.TaskError taskError) {
        if (taskError == null)
            onSuccess();
        else
            onError(taskError);
    }

    private void writeOutputs() throws IOException {
        writeBitmap(null, firstBitmap, firstFile);
        // lastBitmap stays null when the final frame is missing or there is only one frame,
        // because FrameRenderer stores index 0 as the first frame only; the first frame is then
        // reused.
        writeBitmap(null, (lastBitmap != null) ? lastBitmap : firstBitmap, lastFile);
        writeBitmap(frameTimes, gridBitmap, gridFile);
    }

    private void writeBitmap(int[] frames, Bitmap bitmap, File file) throws IOException {
        DataOutputStream os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            // The grid file starts with big-endian ints: tile width, tile height, frame count and
            // each frame time, followed by the JPEG; 50 frames give a 212-byte header.
            if (frames != null) {
                os.writeInt(ThumbnailFile.THUMBNAIL_WIDTH);
                os.writeInt(ThumbnailFile.THUMBNAIL_HEIGHT);
                os.writeInt(frames.length);
                for (int i = 0; i < frames.length; i++)
                    os.writeInt(frames[i]);
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
        }finally {
            os.close();
            // This runs after close even when compression throws, so a partly written file is
            // still made readable.
            file.setReadable(true);
        }
    }

    protected abstract void onSuccess();

    protected abstract void onError(Task.TaskError err);


}
