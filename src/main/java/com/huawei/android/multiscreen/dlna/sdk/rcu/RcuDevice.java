package com.huawei.android.multiscreen.dlna.sdk.rcu;

import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.BaseDevice;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

/**
 * <p>
 * RCU设备，通过本地接口向 TV 端同步输入框文本和焦点状态。
 * </p>
 * 
 */
public class RcuDevice extends BaseDevice implements IRcuDevice
{

    private DlnaUniswitch instance = DlnaUniswitch.getInstance();

    /**
     * 通知 RCU 设备输入框文本改变事件，经本接口调用，TV 端输入框文本同步到手机 RCU键盘中
     * 
     * @param newText 文本改变的内容
     */
    @Override
    public void notifyTextChanged(String newText)
    {
        // The first argument is always 0 here; any other value would have to come from the native
        // side's contract.
        instance.ruiRcuCApiNotifyTextChanged(0, newText);
    }

    /**
     * 通知 RCU 设备焦点改变事件，经本接口调用，使得 TV 端的输入框得到或丢失焦点
     * 
     * @param newCursorStatus 焦点的新状态，TEXT表示焦点，其它状态表示非焦点
     * 
     * @see ECursorStatus#TEXT
     */
    @Override
    public void notifyCursorStatusChanged(ECursorStatus newCursorStatus)
    {
        // Only TEXT maps to true, so every other status, including null, tells the TV the input
        // box has lost focus.
        instance.ruiRcuCApiNotifyCursorStatusChanged(0, ECursorStatus.TEXT == newCursorStatus);
    }

}
