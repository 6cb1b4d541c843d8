package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsTVMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ChannelScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.EPGScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseResult;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDiskSpace;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRCapabilities;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRDelInfo;

/**
 * Contract for tuner queries and scheduled recording on a remote DMS. The implementation rejects
 * null arguments by returning null or false rather than throwing.
 */
public interface ITVManager {

    /**
     * 查询TV是否支持播放一个指定的节目，如：判断TV是否传回频状态是否占用（可排查是否能播放节目）
     * 
     * @param dmsMediaInfo
     * @return
     */
    int queryTuner(DmsTVMediaInfo dmsMediaInfo);

    /**
     * 根据EPG创建一个预约录制，如：节目预约
     * 
     * @param scheduleInfo EPG数据，含EPG类的标题等信息
     * @return 预约录制Id
     */
    String createEPGScheduelRecord(EPGScheduleRecordInfo scheduleInfo);

    /**
     *  根据频道创建一个定时录制。
     * @param scheduleInfo 定时录制对象
     * @return 定时录像id
     */
    String createChannelScheduelRecord(ChannelScheduleRecordInfo scheduleInfo);

    /**
     * 创建预约录像，如：PVR预约录制(recorderScript方式)
     * 
     * @param recorderScript
     * @return 预约录制Id
     */
    String createPVRScheduelRecord(String recorderScript);

    /**
     * 根据预约录制ID删除一个预约录像
     * 
     * @param recordId
     * @return
     */
    boolean deleteSchedueRecordById(String recordId);

    /**
     * 根据预约的状态清除录制列表中的录像包含删除的媒体文件。
     * @param delInfo delInfo 清除录像的状态对象
     * @return 清除录像的状态
     */
    boolean deleteSchedueRecordByState(DlnaSRDelInfo delInfo);

    /**
     * 查询录像列表
     * @param index
     * @param requestCount
     * @return
     */
    ScheduleRecordBrowseResult browseScheduleRecord(int index, int requestCount);

    /**
     * 查询录像列表
     * @return
     */
    ScheduleRecordBrowseResult browseAllScheduleRecord();

    /**
     * 获取预约录像总数
     * @return
     */
    int getScheduleRecordTotalCount();

    /**
     * Returns the native result as is, so it may be null if the device gives no answer.
     */
    DlnaSRCapabilities getRecordScheduleCapabilities();

    DlnaDiskSpace getDiskSpace();

    /**
     * Returns true only when the native call reports 0; a null id returns false with no call made.
     */
    boolean disableRecordSchedule(String id);

    boolean enableRecordSchedule(String id);
}
