/*
 * Reacts to the editor finishing a detail-thumbnail extraction for one queued task. A failed
 * attempt deletes the partial output file and is retried through MediaInfo's shared pending queue
 * until the task is cancelled or its retries run out. On success the queue moves on first. Then
 * either the task completes at once or a DetailThumbnailTask is started on MediaInfo's executor to
 * turn the output file into thumbnails.
 */
package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

import java.io.File;

class DetailThumbnailCallback implements MediaInfo.TaskCallback<ThumbnailRequest, MediaInfo.ClipInfo> {
    final MediaInfo mediaInfo;
    final File file;
    final ThumbnailSink target;
    final int count;

    DetailThumbnailCallback(MediaInfo mediaInfo, File file, ThumbnailSink target, int count) {
        this.mediaInfo = mediaInfo;
        this.file = file;
        this.target = target;
        this.count = count;
    }

    @Override
    public void onEditorAsyncDone(MediaInfo.MediaInfoTask<ThumbnailRequest, MediaInfo.ClipInfo> task, NexEditor.ErrorCode status) {
        if (status != NexEditor.ErrorCode.NONE) {
            // A cancelled task ends with the user-cancel code, whatever the editor reported, and
            // the queue is advanced so the next task is not held up.
            if (task.cancelled) {
                task.retries = 0;
                file.delete();
                task.sendFailure(NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL);
                MediaInfo.processQueue();
                return;
            }
            --task.retries;
            if (target instanceof RawSink) {
                // Raw targets are not retried.
                task.retries = 0;
                Log.d("KineMaster_MediaInfo", "getDetailThumbnails::Raw File. No RETRYING=" + status + ", ID=" + task.getTaskId());
            }
            if (task.retries > 0) {
                file.delete();

                if (status == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL || task.cancelled) {
                    task.retries = 0;
                    task.sendFailure(NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL);
                    MediaInfo.processQueue();
                    return;
                }
                // The task goes back at the tail of the queue. It restarts the queue itself only
                // when it is the sole pending entry and the editor is not still busy with another
                // clip-info call.
                MediaInfo.pendingTasks.add(task);
                if (MediaInfo.pendingTasks.size() > 1 || status == NexEditor.ErrorCode.INPROGRESS_GETCLIPINFO) {
                    return; // another task is processing - this one will be processed next.
                }
                MediaInfo.processQueue();
            } else {
                if (status == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL || task.cancelled) {
                    task.retries = 0;
                    MediaInfo.processQueue();
                }
                file.delete();
                task.sendFailure(status);
            }
        } else {
            MediaInfo.processQueue();
            // When this bit is set the task finishes without any thumbnails being built from the
            // output file.
            if ((task.getClipInfo().flags & 0x40000) == 0x40000) { // no-cache mode flag
                Log.d("KineMaster_MediaInfo", "getDetailThumbnails::onEditorAsyncDone() no cache mode");
                task.signalEvent(Task.Event.SUCCESS, Task.Event.COMPLETE);
                return;
            }
            new DetailThumbnailTask(this, task).executeOnExecutor(MediaInfo.executor, new Void[0]);
        }
    }

}
