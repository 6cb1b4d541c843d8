package com.huawei.android.multiscreen.dlna.sdk.dmc;

/**************************************************************************
 * 类名: HuaweiIdChangedListener
 * 功能: 远程设备华为账号改变监听器
 **************************************************************************/
public interface HuaweiIdChangedListener
{
    /**
     * dmr设备的华为账号已更新
     * @param DmrDevice 远程设备
     * @param HuaweiId 华为帐号
     */
    void onHuaweiIdChanged(IRemoteDmrDevice DmrDevice, String HuaweiId);
}
