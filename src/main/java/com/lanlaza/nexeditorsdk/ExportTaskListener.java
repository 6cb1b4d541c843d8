package com.lanlaza.nexeditorsdk;

import com.lanlaza.app.common.task.Task;

/**
 * Handles the final execution step of an export task: reloads the effects and
 * editor listener and then exports the project to the target file.
 */
class ExportTaskListener implements Task.OnTaskEventListener {
    final nexEngine engine;
    final int rotation;

    ExportTaskListener(nexEngine engine, int rotation) {
        this.engine = engine;
        this.rotation = rotation;
    }

    @Override
    public void onTaskEvent(Task _task, Task.Event _evt) {
        // Effects and the editor listener are reloaded before export starts.
        engine.loadEffectsInEditor(true);
        engine.setEditorListener();
        // Map the rotation in degrees to the encoder's rotation flag
        int effectiveRotation = 0;
        switch (rotation) {
            case 90:
                effectiveRotation = 16;
                break;
            case 180:
                effectiveRotation = 32;
                break;
            case 270:
                effectiveRotation = 64;
                break;
        }
        // The result is not returned; failures are only logged by ExportFailLogger.
        engine.mVideoEditor.export(
                engine.mExportFilePath,
                engine.mEncodeWidth,
                engine.mEncodeHeight,
                engine.mEncodeBitrate,
                engine.mEncodeMaxFileSize,
                0, false,
                effectiveRotation
        ).onFailure(new ExportFailLogger(this));
    }
}
