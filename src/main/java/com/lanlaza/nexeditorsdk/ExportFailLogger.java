/*
 * Logs the task error under the nexEngine tag when the export started by ExportTaskListener fails;
 * it takes no other action and does not retry.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

/**
 * Logs export task failures during the export start sequence.
 */
class ExportFailLogger implements Task.OnFailListener {
    final ExportTaskListener parent;

    ExportFailLogger(ExportTaskListener parent) {
        this.parent = parent;
    }

    @Override
    public void onFail(Task _task, Task.Event _evt, Task.TaskError _err) {
        Log.e("nexEngine", "export fail!=" + _err);
    }
}
