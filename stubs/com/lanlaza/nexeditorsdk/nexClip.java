// Stand-in for the editor SDK's clip (com.lanlaza.nexeditorsdk.nexClip): one image, video or audio
// file with what the engine knows of it (type, size and duration, read through Android's own
// MediaMetadataRetriever and BitmapFactory) and the edits made to it (trim, speed, image duration,
// crop, title effect, transition, colour, audio on/off). Its place on the project's timeline is set
// by nexProject.updateProject. Timeline thumbnails of a video come from the media-info service.
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;
import com.lanlaza.kminternal.kinemaster.mediainfo.ThumbnailRequest;

import java.io.File;
import java.io.IOException;

public class nexClip {
    public static final int kCLIP_TYPE_IMAGE = 1;
    public static final int kCLIP_TYPE_AUDIO = 3;
    public static final int kCLIP_TYPE_VIDEO = 4;

    public interface OnLoadVideoClipThumbnailListener {
        int kEvent_Ok = 0;
        int kEvent_loadFail = 1;
        int kEvent_mustRetry = 2;

        void onLoadThumbnailResult(int event);
    }

    private final String mPath;
    private final int mType;
    private final int mWidth;
    private final int mHeight;
    private final int mTotalTime;
    private int mImageDuration;
    private boolean mAudioOn = true;
    private final nexCrop mCrop;
    private final nexVideoClipEdit mVideoEdit;
    private final nexClipEffect mClipEffect = new nexClipEffect("", null);
    private final nexTransitionEffect mTransition = new nexTransitionEffect("", null);
    private nexColorEffect mColorEffect = nexColorEffect.getPresetList().get(0);
    int mProjectStartTime;
    int mProjectEndTime;

    boolean m_gettingThumbnails;
    boolean m_getThumbnailsFailed;
    ThumbnailRequest mThumbnails;

    private nexClip(String path, int type, int width, int height, int totalTime) {
        mPath = path;
        mType = type;
        mWidth = width;
        mHeight = height;
        mTotalTime = totalTime;
        mCrop = new nexCrop(width, height);
        mVideoEdit = (type == kCLIP_TYPE_VIDEO) ? new nexVideoClipEdit(totalTime) : null;
    }

    /** Returns the clip for a file that Android can read as a video, audio or image, else null. */
    public static nexClip getSupportedClip(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            int duration = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                return new nexClip(path, kCLIP_TYPE_VIDEO,
                        parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                        duration);
            }
            if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                return new nexClip(path, kCLIP_TYPE_AUDIO, 0, 0, duration);
            }
        } catch (RuntimeException e) {
            // not a media file: it may still be an image
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                // nothing left to free
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            return new nexClip(path, kCLIP_TYPE_IMAGE, bounds.outWidth, bounds.outHeight, 0);
        }
        return null;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A copy of the clip with its edits, to be edited apart from the original. */
    public static nexClip dup(nexClip clip) {
        nexClip copy = new nexClip(clip.mPath, clip.mType, clip.mWidth, clip.mHeight, clip.mTotalTime);
        copy.mImageDuration = clip.mImageDuration;
        copy.mAudioOn = clip.mAudioOn;
        copy.mCrop.copyFrom(clip.mCrop);
        if (copy.mVideoEdit != null) {
            copy.mVideoEdit.setTrim(clip.mVideoEdit.getStartTrimTime(), clip.mVideoEdit.getEndTrimTime());
            copy.mVideoEdit.setSpeedControl(clip.mVideoEdit.getSpeedControl());
        }
        copy.mClipEffect.copyFrom(clip.mClipEffect);
        copy.mTransition.setTransitionEffect(clip.mTransition.getId());
        copy.mColorEffect = clip.mColorEffect;
        copy.mThumbnails = clip.mThumbnails;
        return copy;
    }

    public int getClipType() {
        return mType;
    }

    public String getPath() {
        return mPath;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public int getAudioDuration() {
        return (mType == kCLIP_TYPE_IMAGE) ? 0 : mTotalTime;
    }

    public int getProjectStartTime() {
        return mProjectStartTime;
    }

    public int getProjectEndTime() {
        return mProjectEndTime;
    }

    public void setAudioOnOff(boolean on) {
        mAudioOn = on;
    }

    public void setImageClipDuration(int duration) {
        mImageDuration = duration;
    }

    public int getImageClipDuration() {
        return mImageDuration;
    }

    public nexCrop getCrop() {
        return mCrop;
    }

    /** Null for anything but a video clip. */
    public nexVideoClipEdit getVideoClipEdit() {
        return mVideoEdit;
    }

    public nexClipEffect getClipEffect() {
        return mClipEffect;
    }

    public nexTransitionEffect getTransitionEffect() {
        return mTransition;
    }

    public nexColorEffect getColorEffect() {
        return mColorEffect;
    }

    public void setColorEffect(nexColorEffect effect) {
        mColorEffect = effect;
    }

    /** The clip's length on the project's timeline. */
    int getPlayDuration() {
        if (mType == kCLIP_TYPE_VIDEO) {
            return mVideoEdit.getPlayDuration();
        }
        return (mType == kCLIP_TYPE_IMAGE) ? mImageDuration : 0;
    }

    /**
     * An image decoded at no less than size * density pixels on its long side where the file
     * allows; for a video, the first frame of its timeline thumbnails once they are loaded.
     */
    public Bitmap getMainThumbnail(float size, float density) {
        if (mType == kCLIP_TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(mWidth, mHeight) / (options.inSampleSize * 2) >= size * density) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(mPath, options);
        }
        return (mThumbnails != null) ? mThumbnails.getFirstFrame() : null;
    }

    public void loadVideoClipThumbnails(OnLoadVideoClipThumbnailListener listener) {
        m_gettingThumbnails = true;
        ResultTask<ThumbnailRequest> task = MediaInfo.getInfo(mPath).getThumbnails();
        task.onResultAvailable(new ClipThumbnailLoadResultListener(this, listener))
                .onFailure(new ClipThumbnailLoadFailListener(this, listener));
    }

    /** The times (ms in the clip file) of the timeline thumbnails, or null before they load. */
    public int[] getVideoClipTimeLineOfThumbnail() {
        return (mThumbnails != null) ? mThumbnails.getTimeLine() : null;
    }

    /** The timeline thumbnail nearest to the time; the stand-in keeps one size, unflipped. */
    public Bitmap getVideoClipTimeLineThumbnail(int rotation, int time, boolean flipH, boolean flipV) {
        return (mThumbnails != null) ? mThumbnails.getThumbnail(time) : null;
    }

    /** One line of the export: the clip's place on the timeline and its edits. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mProjectStartTime).append('-').append(mProjectEndTime).append(' ').append(mPath);
        if (mType == kCLIP_TYPE_VIDEO) {
            sb.append(" trim=").append(mVideoEdit.getStartTrimTime()).append('-').append(mVideoEdit.getEndTrimTime())
                    .append(" speed=").append(mVideoEdit.getSpeedControl()).append(" audio=").append(mAudioOn ? "on" : "off");
        } else {
            sb.append(" crop=").append(mCrop);
        }
        sb.append(" color=").append(mColorEffect).append(" title=").append(mClipEffect)
                .append(" transition=").append(mTransition);
        return sb.toString();
    }
}
