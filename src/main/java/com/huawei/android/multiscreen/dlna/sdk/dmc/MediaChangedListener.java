package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;

/**
 * 媒体改变的监听器
 * 维护Seek操作状态和媒体播放信息 
 * 
 */
public interface MediaChangedListener {

    /**
     * 播放状态改变
     * 如播放状态为播放、停止、暂停等状态改变
     * @param deviceId 目标DMR的id，见BaseRemoteDevice.getDeviceId()
     * @param mediaInfoType 信息类型，具体见EMediaInfoType
     */
    void onMediaChanged(int deviceId, EMediaInfoType mediaInfoType);

}
