package com.huawei.android.multiscreen.dlna.sdk.rcu;

import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.IDevice;

/**
 * <p>
 * IRcuDevice类是提供给开发者远程操作Dlna设备的功能接口。
 * </p>
 * 
 */
public interface IRcuDevice extends IDevice
{

    /**
     * <p>通知 RCU 设备输入框文本改变事件，经本接口调用，TV 端输入框文本同步到手机 RCU键盘中</p>
     * 
     * @param newText 文本改变的内容
     *            
     */
    public void notifyTextChanged(String newText);

    /**
     * <p>通知 RCU 设备焦点改变事件，经本接口调用，使得 TV 端的输入框得到或丢失焦点</p>
     * 
     * @param newCursorStatus 焦点的新状态，TEXT表示焦点，其它状态表示非焦点
     * 
     * @see ECursorStatus#TEXT
     */
    public void notifyCursorStatusChanged(ECursorStatus newCursorStatus);

}
