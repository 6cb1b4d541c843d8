// Stand-in for the engine's media-info service (kinemaster.mediainfo.MediaInfo), cut to what the
// editor asks of it: the timeline thumbnails of a video, kept per file. Where the native side would
// decode the video, the stand-in takes up to 50 frames (one a second) through Android's own
// MediaMetadataRetriever, a black frame where it gives none, and writes them bottom-up as the raw
// thumbnail file. The first commit's ThumbnailTask decodes that file into the tile strip and the
// first and last frames, and ThumbnailRequest reads them back.
package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MediaInfo {
    private static final int MAX_FRAMES = 50;
    private static final Map<String, MediaInfo> sInfos = new HashMap<>();
    private static File sCacheDir;

    private final String mPath;
    private ResultTask<ThumbnailRequest> mThumbnailTask;

    private MediaInfo(String path) {
        mPath = path;
    }

    public static void setCacheDir(File dir) {
        sCacheDir = dir;
    }

    public static synchronized MediaInfo getInfo(String path) {
        MediaInfo info = sInfos.get(path);
        if (info == null) {
            info = new MediaInfo(path);
            sInfos.put(path, info);
        }
        return info;
    }

    /** The task of this file's thumbnails, started on the first request and again after a failure. */
    public ResultTask<ThumbnailRequest> getThumbnails() {
        if (mThumbnailTask == null) {
            mThumbnailTask = new ResultTask<>();
            File dir = new File(sCacheDir, Integer.toHexString(mPath.hashCode()));
            dir.mkdirs();
            final File rawFile = new File(dir, "raw");
            final File gridFile = new File(dir, "grid");
            final File firstFile = new File(dir, "first");
            new ThumbnailTask(rawFile, gridFile, firstFile, new File(dir, "last")) {
                @Override
                protected Task.TaskError generate(Integer... params) {
                    try {
                        writeRawFile(rawFile);
                    } catch (IOException e) {
                        return Task.makeTaskError(e);
                    }
                    return super.generate(params);
                }

                @Override
                protected void onSuccess() {
                    try {
                        mThumbnailTask.sendResult(ThumbnailRequest.read(gridFile, firstFile));
                    } catch (IOException e) {
                        onError(Task.makeTaskError(e));
                    }
                }

                @Override
                protected void onError(Task.TaskError err) {
                    ResultTask<ThumbnailRequest> task = mThumbnailTask;
                    mThumbnailTask = null;
                    task.sendFailure(err);
                }
            }.execute();
        }
        return mThumbnailTask;
    }

    /** Header: pixel format (32 bits), width, height; then per frame its time (ms) and pixels. */
    private void writeRawFile(File rawFile) throws IOException {
        final int width = ThumbnailFile.THUMBNAIL_WIDTH;
        final int height = ThumbnailFile.THUMBNAIL_HEIGHT;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rawFile)));
        try {
            mmr.setDataSource(mPath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int durationMs = (duration == null) ? 0 : Integer.parseInt(duration);
            int count = Math.max(1, Math.min(MAX_FRAMES, durationMs / 1000));
            out.writeInt(32);
            out.writeInt(width);
            out.writeInt(height);
            Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tile);
            canvas.scale(1.0f, -1.0f, 0, height / 2.0f);
            ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            for (int i = 0; i < count; i++) {
                int time = (int) ((long) durationMs * i / count);
                Bitmap frame = mmr.getFrameAtTime(time * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                tile.eraseColor(Color.BLACK);
                if (frame != null) {
                    canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), null);
                }
                pixels.clear();
                tile.copyPixelsToBuffer(pixels);
                out.writeInt(time);
                out.write(pixels.array());
            }
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            out.close();
            mmr.release();
        }
    }
}
