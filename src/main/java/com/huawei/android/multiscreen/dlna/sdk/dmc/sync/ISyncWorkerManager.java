/*
 * Contract for a playback sync controller. Unlike the worker interfaces, none of its playback,
 * seek, volume, push or position methods take a device id. Listeners for state changes and sync
 * failures are added and removed through matching method pairs. The perform methods accept
 * failures, transport state, position, volume and media changes as arguments. setCurrentMedia and
 * getCurrentMedia write and read the current media URI as a string.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;

public interface ISyncWorkerManager {
    void start();

    void close();

    void startProcessSync();

    void stopProcessSync();

    boolean setVolume(int volume);

    VolumeInfo getVolume();

    /**
     * The position arrives as a String here, whereas the worker-level seek takes ints plus a
     * target string.
     */
    boolean seek(String pos);

    boolean push(MediaInfo mediaInfo, String url);

    boolean play();

    boolean pause();

    boolean stop();

    TransportStateInfo getTransportInfo();

    PositionInfo getPositionInfo();

    void addStateChangedListener(PlayerStateChangedListener playerStateChangedListener);

    void removeStateChangedListener(PlayerStateChangedListener playerStateChangedListener);

    void addFaildListener(SyncFailedListener faildListener);

    void removeFaildListener(SyncFailedListener faildListener);

    /**
     * setNextUri takes a MediaInfo, while setLocalNextUri takes a plain string.
     */
    boolean setNextUri(MediaInfo nextUri);

    boolean setLocalNextUri(String nextUri);

    void performFaild(ESyncFailedType errType, SyncFaildMessage msg);

    void performTransportStateChanged(TransportStateInfo stateInfo);

    void performPositionChanged(PositionInfo positionInfo);

    void performVolumeChanged(VolumeInfo volumeInfo);

    void performMediaChanged(MediaInfo mediaInfo);

    void setCurrentMedia(String currentUri);

    String getCurrentMedia();
}
