package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Relays an internal completion callback and forwards the error code integer to the
 * external {@link nexEngine.OnCompletionListener}.  Also resets the engine state.
 */
class CompletionRelay extends NexEditor.CompletionListener {
    final nexEngine engine;
    final nexEngine.OnCompletionListener listener;

    CompletionRelay(nexEngine engine, nexEngine.OnCompletionListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void onComplete(NexEditor.ErrorCode errorCode) {
        // Same order as CompletionForwarder: the non-null listener is notified first, then mState
        // is reset to 1.
        listener.onComplete(errorCode.getValue());
        engine.mState = 1;
    }
}
