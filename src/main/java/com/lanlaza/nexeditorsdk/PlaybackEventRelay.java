/*
 * Receives the editor's playback, seek, encoding and fast-preview callbacks, records play state
 * and current time on the shared engine, and passes each event to engine.mEventListener when one
 * is set, turning error codes into integers. The shared engine.mState marks encoding with value 2:
 * during encoding, time ticks become percentage progress and set-time completions are held back.
 * onEncodingDone and onPlayEnd set mState back to 1, and leaving RECORD does the same when a
 * listener is set. Events are dropped when no listener is attached.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.kminternal.nexvideoeditor.EditorEventListener;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Relays playback-related events from the video editor engine to the SDK's
 * external event listener, handling state bookkeeping along the way.
 */
class PlaybackEventRelay implements EditorEventListener {
    final nexEngine engine;

    PlaybackEventRelay(nexEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onStateChange2(NexEditor.PlayState oldState, NexEditor.PlayState newState) {
        Log.i("nexEngine", "onStateChange() oldState=" + oldState + ", newState" + newState);
        // Play state is stored before the listener check, so it stays current even with no
        // listener attached.
        engine.mPlayState = newState;
        if (engine.mEventListener != null) {
            // While encoding (mState 2), a move out of RECORD sets mState to 1. This reset sits
            // inside the null check, so it happens only when a listener is set.
            if (engine.mState == 2 && oldState == NexEditor.PlayState.RECORD && newState != NexEditor.PlayState.RECORD)
                engine.mState = 1;
            engine.mEventListener.onStateChange(oldState.getValue(), newState.getValue());
        }
    }

    @Override
    public void onTimeChange2(int time) {
        Log.i("nexEngine", "onTimeChange() =" + time);
        engine.mCurrentPlayTime = time;
        if (engine.mEventListener != null) {
            if (engine.mState != 2) {
                engine.mEventListener.onTimeChange(time);
            } else {
                // During encoding, the time becomes a percentage of duration plus 999. With
                // duration 9001 and time 5000, 5000*100/10000 gives 50. When duration+999 is zero
                // or less, time/10 is used instead, so time 500 gives 50.
                int duration = engine.getDuration();
                int percentage;
                if (duration + 999 <= 0) {
                    percentage = time / 10;
                } else {
                    percentage = time * 100 / (duration + 999);
                }
                engine.mEventListener.onEncodingProgress(percentage);
            }
        }
    }

    @Override
    public void onSetTimeDone(int time) {
        // During encoding the listener does not get set-time completions, but the time is still
        // recorded afterwards.
        if (engine.mState != 2 && engine.mEventListener != null) {
            engine.mEventListener.onSetTimeDone(time);
        }
        engine.mCurrentPlayTime = time;
    }

    @Override
    public void onSetTimeFail(NexEditor.ErrorCode _errorCode) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onSetTimeFail(_errorCode.getValue());
        }
    }

    @Override
    public void onSetTimeIgnored() {
        if (engine.mEventListener != null) {
            engine.mEventListener.onSetTimeIgnored();
        }
    }

    @Override
    public void onEncodingDone(NexEditor.ErrorCode _errorCode) {
        // mState returns to 1 before the listener runs. On success a final progress of 100 is sent
        // ahead of the done event.
        engine.mState = 1;
        if (engine.mEventListener != null) {
            if (!_errorCode.isError()) {
                engine.mEventListener.onEncodingProgress(100);
            }
            engine.mEventListener.onEncodingDone(_errorCode.isError(), _errorCode.getValue());
        }
    }

    @Override
    public void onPlayEnd() {
        engine.mState = 1;
        if (engine.mEventListener != null) {
            engine.mEventListener.onPlayEnd();
        }
    }

    @Override
    public void onPlayFail(NexEditor.ErrorCode _errorCode, int err_info) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onPlayFail(_errorCode.getValue(), err_info);
        }
    }

    @Override
    public void onPlayStart() {
        if (engine.mEventListener != null) {
            engine.mEventListener.onPlayStart();
        }
    }

    @Override
    public void onClipInfoDone() {
        if (engine.mEventListener != null) {
            engine.mEventListener.onClipInfoDone();
        }
    }

    @Override
    public void onSeekStateChanged(boolean state) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onSeekStateChanged(state);
        }
    }

    @Override
    public void onCheckDirectExport(NexEditor.ErrorCode _errorCode, int value) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onCheckDirectExport(value);
        }
    }

    @Override
    public void onProgressThumbnailCaching(int current, int total) {
        // A current value above total is reported as 100; otherwise current passes unchanged, so
        // 30 of 50 is reported as 30, not as a percentage. onEncodingProgress applies the same
        // cap.
        if (engine.mEventListener != null) {
            engine.mEventListener.onProgressThumbnailCaching(
                    current > total ? 100 : current, total);
        }
    }

    @Override
    public void onEncodingProgress(int current, int total) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onEncodingProgress(current > total ? 100 : current);
        }
    }

    @Override
    public void onEncodingDone2(NexEditor.ErrorCode _errorCode) {
        // Unlike onEncodingDone, this leaves mState unchanged, sends no final progress of 100 and
        // only reports the result.
        if (engine.mEventListener != null) {
            engine.mEventListener.onEncodingDone(_errorCode.isError(), _errorCode.getValue());
        }
    }

    @Override
    public void onFastPreviewStartDone(NexEditor.ErrorCode _errorCode, int start_time, int end_time) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onFastPreviewStartDone(_errorCode.getValue(), start_time, end_time);
        }
    }

    @Override
    public void onFastPreviewStopDone(NexEditor.ErrorCode _errorCode) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onFastPreviewStopDone(_errorCode.getValue());
        }
    }

    @Override
    public void onFastPreviewTimeDone(NexEditor.ErrorCode _errorCode) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onFastPreviewTimeDone(_errorCode.getValue());
        }
    }
}
