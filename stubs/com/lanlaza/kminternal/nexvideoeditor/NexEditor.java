// Stand-in for the engine's native editor (kminternal.nexvideoeditor.NexEditor). It decodes,
// renders and encodes nothing. It keeps a play clock over the project it holds and reports the
// time to its EditorEventListener and layer-render callback as the clock advances. Its export
// writes a description of the timeline to the output file: a header line, then one line per clip
// (place on the timeline, file and edits) as the export time passes the clip's start, reporting
// the export time as it goes.
package com.lanlaza.kminternal.nexvideoeditor;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexProject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class NexEditor {
    public enum ErrorCode implements Task.TaskError {
        NONE(0), INPROGRESS_GETCLIPINFO(1), FILE_IO_FAILED(2);

        private final int mValue;

        ErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public boolean isError() {
            return this != NONE;
        }

        @Override
        public String getMessage() {
            return name();
        }
    }

    public enum PlayState {
        NONE(0), IDLE(1), RUN(2), RECORD(3);

        private final int mValue;

        PlayState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public interface LayerRenderCallback {
        void renderOverlays(LayerRenderer renderer);
    }

    /** The clock ticks once a frame; an export covers a second of the timeline each tick. */
    private static final int FRAME_MS = 40;
    private static final int EXPORT_STEP_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LayerRenderer mRenderer = new LayerRenderer();
    private EditorEventListener mListener;
    private LayerRenderCallback mLayerCallback;
    private nexProject mProject;
    private PlayState mState = PlayState.IDLE;
    private int mTime;
    private long mLastTick;

    private File mExportFile;
    private Writer mExportWriter;
    private Task mExportTask;
    private int mExportedClips;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState == PlayState.RECORD) {
                exportStep();
            } else {
                playStep();
            }
        }
    };

    public void setEventHandler(EditorEventListener listener) {
        mListener = listener;
    }

    public void setLayerRenderCallback(LayerRenderCallback callback) {
        mLayerCallback = callback;
    }

    public void setProject(nexProject project) {
        mProject = project;
    }

    /** The end of the last primary item, as the project last laid its timeline out. */
    public int getDuration() {
        List<nexClip> items = (mProject == null) ? null : mProject.getPrimaryItems();
        return (items == null || items.isEmpty()) ? 0 : items.get(items.size() - 1).getProjectEndTime();
    }

    /** Plays on from the current time; ignored while playing or exporting. */
    public void play() {
        if (mState != PlayState.IDLE) {
            return;
        }
        setState(PlayState.RUN);
        mListener.onPlayStart();
        mLastTick = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, FRAME_MS);
    }

    public void pause() {
        if (mState == PlayState.RUN) {
            mHandler.removeCallbacks(mTick);
            setState(PlayState.IDLE);
        }
    }

    public void setTime(int time) {
        mTime = Math.max(0, Math.min(time, getDuration()));
        mListener.onSetTimeDone(mTime);
    }

    /** Stops playing, or abandons an export and deletes its file, and goes back to the start. */
    public Task stop() {
        mHandler.removeCallbacks(mTick);
        if (mState == PlayState.RECORD) {
            closeExport();
            mExportFile.delete();
        }
        mTime = 0;
        setState(PlayState.IDLE);
        Task task = new Task();
        task.signalEvent(Task.Event.SUCCESS, Task.Event.COMPLETE);
        return task;
    }

    /**
     * Starts writing the export. The stand-in writes the same description whether or not a
     * direct (re-encode free) export was asked for, and ignores the size limit: it stays small.
     */
    public Task export(String path, int width, int height, int bitrate, long maxFileSize, int startTime,
                       boolean directExport, int rotationFlag) {
        mExportTask = new Task();
        mExportFile = new File(path);
        mExportedClips = 0;
        try {
            mExportWriter = new FileWriter(mExportFile);
            mExportWriter.write("export " + width + "x" + height + " bitrate=" + bitrate + " rotation="
                    + rotationFlag + " duration=" + getDuration() + " " + mProject + "\n");
        } catch (IOException e) {
            mExportFile.delete();
            mExportTask.sendFailure(ErrorCode.FILE_IO_FAILED);
            mListener.onEncodingDone(ErrorCode.FILE_IO_FAILED);
            return mExportTask;
        }
        mTime = Math.max(0, startTime);
        setState(PlayState.RECORD);
        mHandler.postDelayed(mTick, FRAME_MS);
        return mExportTask;
    }

    private void playStep() {
        long now = SystemClock.uptimeMillis();
        mTime += (int) (now - mLastTick);
        mLastTick = now;
        if (mTime >= getDuration()) {
            mTime = 0;
            setState(PlayState.IDLE);
            mListener.onPlayEnd();
            return;
        }
        mRenderer.mCurrentTime = mTime;
        if (mLayerCallback != null) {
            mLayerCallback.renderOverlays(mRenderer);
        }
        mListener.onTimeChange2(mTime);
        mHandler.postDelayed(mTick, FRAME_MS);
    }

    private void exportStep() {
        int duration = getDuration();
        mTime = Math.min(mTime + EXPORT_STEP_MS, duration);
        List<nexClip> items = mProject.getPrimaryItems();
        try {
            while (mExportedClips < items.size() && items.get(mExportedClips).getProjectStartTime() <= mTime) {
                mExportWriter.write("clip " + items.get(mExportedClips++) + "\n");
            }
        } catch (IOException e) {
            finishExport(ErrorCode.FILE_IO_FAILED);
            return;
        }
        mListener.onTimeChange2(mTime);
        if (mTime >= duration) {
            finishExport(ErrorCode.NONE);
        } else {
            mHandler.postDelayed(mTick, FRAME_MS);
        }
    }

    private void finishExport(ErrorCode result) {
        if (!closeExport()) {
            result = ErrorCode.FILE_IO_FAILED;
        }
        if (result.isError()) {
            mExportFile.delete();
            mExportTask.sendFailure(result);
        } else {
            mExportTask.signalEvent(Task.Event.SUCCESS, Task.Event.COMPLETE);
        }
        mTime = 0;
        setState(PlayState.IDLE);
        mListener.onEncodingDone(result);
    }

    private boolean closeExport() {
        try {
            mExportWriter.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void setState(PlayState state) {
        PlayState old = mState;
        mState = state;
        if (old != state) {
            mListener.onStateChange2(old, state);
        }
    }
}
