package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;

/**
 * 游标状态变化接口
 */
public interface CursorStatusChangedListener
{
    /**
     * 游标状态变化
     * 
     * @param deviceId 设备ID
     * @param status 游标状态
     */
    void onCursorStatusChange(int deviceId, ECursorStatus status);
}
