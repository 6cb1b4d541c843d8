// Stand-in for the editor SDK's event interface (com.lanlaza.nexeditorsdk.nexEngineListener): the
// engine's events as the app receives them.
package com.lanlaza.nexeditorsdk;

public interface nexEngineListener {
    void onStateChange(int oldState, int newState);

    void onTimeChange(int time);

    void onSetTimeDone(int time);

    void onSetTimeFail(int err);

    void onSetTimeIgnored();

    void onEncodingDone(boolean isError, int result);

    void onPlayEnd();

    void onPlayFail(int err, int info);

    void onPlayStart();

    void onClipInfoDone();

    void onSeekStateChanged(boolean isSeeking);

    void onEncodingProgress(int percent);

    void onCheckDirectExport(int result);

    void onProgressThumbnailCaching(int progress, int total);

    void onFastPreviewStartDone(int err, int startTime, int endTime);

    void onFastPreviewStopDone(int err);

    void onFastPreviewTimeDone(int err);
}
