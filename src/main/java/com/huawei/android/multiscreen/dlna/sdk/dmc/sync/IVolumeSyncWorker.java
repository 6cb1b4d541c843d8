/*
 * Per-device volume contract: both methods take a device id and an int mode, and setVolume also
 * takes a level.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;

public interface IVolumeSyncWorker extends ISyncTaskWorker {
    boolean setVolume(int deviceId, int vtmode, int vol);

    VolumeInfo getVolumeInfo(int deviceId, int vtmode);
}
