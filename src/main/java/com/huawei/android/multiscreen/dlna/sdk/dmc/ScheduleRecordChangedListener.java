package com.huawei.android.multiscreen.dlna.sdk.dmc;

/**
 * 预约录像的监听器
 * 维护数据改变，如新增、删除、更新
 * 
 */
public interface ScheduleRecordChangedListener {

    /**
     * 监听预约录像数据的改变，包括新增、删除、更新
     * @param deviceId
     * @param changeType
     */
    void onScheduleRecordChanged(int deviceId, int changeType);

}
