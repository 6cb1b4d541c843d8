package com.huawei.android.multiscreen.dlna.sdk.dmc;

import java.util.List;

/**************************************************************************
 * 类名: IDmcManager
 * 功能: DMC管理器接口
 **************************************************************************/
public interface IDmcManager
{
    /**
     * 开始扫描设备
     */
    void searchDevice();

    /**
     * 获取根据设备id获取设备
     * @param deviceId 设备id
     * @return 远程设备 
     */
    IRemoteDevice getDeviceById(int deviceId);

    /**
     * 获取数字媒体服务设备列表
     * @return 数字媒体服务设备列表
     */
    List<IRemoteDmsDevice> getRemoteDmsDeviceList();

    /**
     * 获取数字媒体传输设备列表
     * @return 数字媒体传输设备列表
     */
    List<IRemoteDmrDevice> getRemoteDmrDeviceList();

    /**
     * 获取遥控设备列表
     * @return 遥控设备列表
     */
    List<IRemoteRcuDevice> getRemoteRcuDeviceList();

    /**
     * 获取DMC媒体操作管理器
     * @return DMC媒体操作管理器
     */
    IDmcMediaManager getDmcMediaManager();

    /**
     * 添加设备状态监听器
     * @param listener 设备状态监听器
     */
    void addDeviceListener(DeviceChangedListener listener);

    /**
     * 移除设备状态监听器
     * @param listener 设备状态监听器
     */
    void removeDeviceListener(DeviceChangedListener listener);

    /**
     * 添加媒体信息监听器
     * @param listener 媒体信息监听器
     */
    void addMediaChangedListener(MediaChangedListener listener);

    /**
     * 移除媒体信息监听器
     * @param listener 媒体信息监听器
     */
    void removeMediaChangedListener(MediaChangedListener listener);
    
    /**
     * 添加内容输入验证码监听器
     * @param listener 内容输入验证码监听器
     */
    void addTextListener(TextChangedListener listener);

    /**
     * 移除内容输入验证码监听器
     * @param listener 内容输入验证码监听器
     */
    void removeTextListener(TextChangedListener listener);
    
    /**
     * 添加光标状态变化监听器
     * @param listener 光标状态变化监听器
     */
    void addCursorStatusListener(CursorStatusChangedListener listener);

    /**
     * 移除光标状态变化监听器
     * @param listener 光标状态变化监听器
     */
    void removeCursorStatusListener(CursorStatusChangedListener listener);

    /**
     * 添加预约录制信息监听器
     * @param listener 预约录制信息监听器
     */
    void addScheduleRecordChangedListener(ScheduleRecordChangedListener listener);

    /**
     * 移除预约录制信息监听器
     * @param listener 预约录制信息监听器
     */
    void removeScheduleRecordChangedListener(ScheduleRecordChangedListener listener);

    /**
     * 添加远程设备华为账号监听器
     * @param listener 远程设备华为账号监听器
     */
    void addHuaweiIdListener(HuaweiIdChangedListener listener);

    /**
     * 移除远程设备华为账号监听器
     * @param listener 远程设备华为账号监听器
     */
    void removeHuaweiIdListener(HuaweiIdChangedListener listener);

}
