// Stand-in for the native editor's event interface (kminternal.nexvideoeditor.EditorEventListener):
// the events NexEditor raises, which the SDK's PlaybackEventRelay hands on to the app.
package com.lanlaza.kminternal.nexvideoeditor;

public interface EditorEventListener {
    void onStateChange2(NexEditor.PlayState oldState, NexEditor.PlayState newState);

    void onTimeChange2(int time);

    void onSetTimeDone(int time);

    void onSetTimeFail(NexEditor.ErrorCode errorCode);

    void onSetTimeIgnored();

    void onEncodingDone(NexEditor.ErrorCode errorCode);

    void onPlayEnd();

    void onPlayFail(NexEditor.ErrorCode errorCode, int info);

    void onPlayStart();

    void onClipInfoDone();

    void onSeekStateChanged(boolean isSeeking);

    void onCheckDirectExport(NexEditor.ErrorCode errorCode, int result);

    void onProgressThumbnailCaching(int progress, int total);

    void onEncodingProgress(int progress, int total);

    void onEncodingDone2(NexEditor.ErrorCode errorCode);

    void onFastPreviewStartDone(NexEditor.ErrorCode errorCode, int startTime, int endTime);

    void onFastPreviewStopDone(NexEditor.ErrorCode errorCode);

    void onFastPreviewTimeDone(NexEditor.ErrorCode errorCode);
}
