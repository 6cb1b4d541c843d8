/*
 * Sync worker contract for playback position: start and stop the sync, read or seek a device's
 * position, take and release a lock, and accept play and seek notifications.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;

public interface IProgressSyncWorker extends ISyncTaskWorker {
    void startProcessSync();

    void stopProcessSync();

    PositionInfo getPositionInfo(int deviceId);

    /**
     * Seek is described by an int type, an int position and a string target.
     */
    boolean seek(int deviceId, int seekType, int seekPosition, String seekTarget);

    boolean lockProcess();

    void unlockProcess();

    void notifyPlay(String currentUri);

    void notifySeek(int position);
}
