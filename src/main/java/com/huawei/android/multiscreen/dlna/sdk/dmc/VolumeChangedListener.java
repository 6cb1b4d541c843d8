package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;

/**
 * 音量改变监听器
 * 维护音量状态，如退出静音模式、静音模式、音量值
 *
 */
public interface VolumeChangedListener {

    /**
     * 音量改变的监听
     * 如退出静音模式、静音模式，音量值等
     * @param volumeInfo 目标DMR的音量信息
     */
    void onVolumeChange(VolumeInfo volumeInfo);

}
