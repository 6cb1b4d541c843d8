package com.huawei.android.multiscreen.dlna.sdk.dmc;

/**************************************************************************
 * 类名: IRemoteRcuDevice
 * 功能: 远程遥控设备接口
 **************************************************************************/
public interface IRemoteRcuDevice extends IRemoteDevice
{
    /**
     * 获取Rcu控制器
     * 
     * @return Rcu控制器
     */
    IRcuController getRcuController();
}
