/*
 * Fills file-browser grid cells with their thumbnail and, for videos, a duration label.
 * decodeSampledBitmapFromResource answers from the caches on the UI thread when it can. Otherwise
 * it queues the work on one background HandlerThread, which decodes the thumbnail file, looks up
 * the duration and posts the result back to the main looper. The bitmap cache and the duration map
 * are shared between those two threads. release() ends the decode thread, and after that the
 * loader no longer decodes.
 */
package com.selnelor.dv.filebrowser;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.LruCache;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.Utility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decodes the downloaded thumbnails of the file browser's grid cells off the UI thread and keeps
 * the bitmaps in a memory cache keyed by the original file's path.
 */
public class ImageLoader {
    private static final int THUMB_SIZE_DP = 85;

    private final LruCache<String, Bitmap> mMemoryCache;
    /** Durations already read, keyed like the bitmaps; reading one can take a camera request. */
    private final Map<String, Integer> mDurations = new ConcurrentHashMap<String, Integer>();
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public ImageLoader() {
        // The cache budget is an eighth of the heap limit in bytes, measured in bytes by sizeOf.
        // With a 256 MB limit, up to 32 MB of bitmaps are kept before the least recently used ones
        // are evicted.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        mDecodeThread = new HandlerThread("ImageLoader");
        mDecodeThread.start();
        // This handler runs on the decode thread, so posted decodes run one at a time in the order
        // they were posted.
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    public void release() {
        clearDecodeData();
        mDecodeThread.quit();
        mMemoryCache.evictAll();
    }

    public void removeBitmapMemoryCache(String path) {
        if (path != null) {
            mMemoryCache.remove(path);
        }
    }

    /** Drops the decodes that have not started yet. */
    public void clearDecodeData() {
        mDecodeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the thumbnail (tag image_url of the image view, id 3) of the cell's file (tag
     * origin_file of the cell) and, for a video, its duration in the text view with id 1.
     */
    public void decodeSampledBitmapFromResource(Resources res, final RelativeLayout cell) {
        final HiImageView imageView = (HiImageView) cell.findViewById(3);
        final String thumbPath = (String) imageView.getTag(R.string.image_url);
        final String originPath = (String) cell.getTag(R.string.origin_file);
        if (thumbPath == null || originPath == null) {
            return;
        }
        Bitmap cached = mMemoryCache.get(originPath);
        Integer cachedTime = mDurations.get(originPath);
        // A cell is filled from the caches only when both the bitmap and the duration are there.
        // If either one is missing, the whole decode is queued again.
        if (cached != null && cachedTime != null) {
            imageView.setImageBitmap(cached);
            showTime(cell, cachedTime);
            return;
        }
        // Target thumbnail edge in pixels: on a density-2.0 screen, 85 dp gives 170.
        final int size = (int) (THUMB_SIZE_DP * res.getDisplayMetrics().density);
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeFile(thumbPath, size);
                Integer known = mDurations.get(originPath);
                // This runs on the decode thread, so a slow duration lookup never holds up the UI
                // thread.
                final int time = known != null ? known : GetLocalPath.getFileAttr(originPath);
                if (time > 0 || originPath.endsWith(".JPG")) {
                    // a video whose duration could not be read is asked again next time
                    mDurations.put(originPath, time);
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cell may have been reused for another file meanwhile.
                        if (!originPath.equals(cell.getTag(R.string.origin_file))) {
                            return;
                        }
                        if (bitmap != null) {
                            // The bitmap is cached only if its cell still shows the same file, so
                            // a decode for a reused cell is dropped. A null bitmap leaves the old
                            // image in place.
                            mMemoryCache.put(originPath, bitmap);
                            imageView.setImageBitmap(bitmap);
                        }
                        showTime(cell, time);
                    }
                });
            }
        });
    }

    private static void showTime(RelativeLayout cell, int time) {
        if (time > 0) {
            ((TextView) cell.findViewById(1)).setText(Utility.time2String(time));
        }
    }

    private static Bitmap decodeFile(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample size while both halved sides stay at least size, so the result is
        // never smaller than size on either side. For example, 1920x1080 with size 170 stops at 4,
        // because the next step would give 240x135, and decodes about 480x270.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
