package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;

/**************************************************************************
 * 类名: IDmcTransportController
 * 功能: DMC传输控制器接口
 **************************************************************************/
public interface IDmcTransportController
{
    /**
     * 推送媒体文件
     * @param mediaInfo 待推送媒体文件
     * @return 媒体推送结果
     */
    boolean push(MediaInfo mediaInfo);

    /**
     * 推送媒体文件
     * @param mediaInfo 待推送媒体文件
     * @param metaData 媒体文件包含自定义信息
     * @return 媒体推送结果
     */
    boolean push(MediaInfo mediaInfo, String metaData);

    /**
     * 设置下一个要播放的媒体文件
     * @param nextMediaInfo 待推送媒体文件
     * @return 媒体推送结果
     */
    boolean setNextUri(MediaInfo nextMediaInfo);

    /**
     * 播放媒体文件
     * @return 媒体播放结果
     */
    boolean play();

    /**
     * 停止媒体文件
     * @return 媒体停止结果
     */
    boolean stop();

    /**
     * 暂停媒体文件
     * @return 媒体暂停结果
     */
    boolean pause();

    /**
     * 跳转到指定位置
     * @param target 指定跳转位置
     * @return 媒体跳转结果
     */
    boolean seek(String target);

    /**
     * 获取播放的音量信息
     * @return 音量信息
     */
    VolumeInfo getVolume();

    /**
     * 设置播放音量
     * @param volume 音量
     * @return 设置结果
     */
    boolean setVolume(int volume);

    /**
     * 获取播放位置信息
     * @return 播放位置信息
     */
    PositionInfo getPositionInfo();

    /**
     * 获取播放状态信息
     * @return 播放状态信息
     */
    TransportStateInfo getTransportStateInfo();

    /**
     * 添加传输状态监听器
     * @param listener 传输状态监听器
     * @param syncFailedListener 传输状态同步失败监听器
     */
    void startSync(PlayerStateChangedListener listener, SyncFailedListener syncFailedListener);

    /**
     * 移除传输状态监听器
     */
    void stopSync();
    
    /**
     * 在设置实时状态接收开启的前提下开启 实时状态监听
     */
    void startProcessSync();
    
    /**
     * 在设置实时状态接收开启的前提下关闭 实时状态监听
     */
    void stopProcessSync();
}
