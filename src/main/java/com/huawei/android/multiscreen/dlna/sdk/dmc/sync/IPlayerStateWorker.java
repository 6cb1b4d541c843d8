/*
 * Contract for per-device playback control layered on ISyncTaskWorker: play, pause, stop and push
 * take a device id and return a boolean, while getPlayerState returns a TransportStateInfo.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;

public interface IPlayerStateWorker extends ISyncTaskWorker {
    boolean play(int deviceId);

    boolean pause(int deviceId);

    boolean stop(int deviceId);

    TransportStateInfo getPlayerState(int deviceId);

    boolean push(int deviceId, MediaInfo mediaInfo, String currentData);
}
