/*
 * Describes a recording to be scheduled from the live channel list: a title, a channel ID, a
 * signal type code, a UTC start time string and a duration string in seconds. Fields are
 * protected, so subclasses can read them directly instead of through the accessors.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * 直播列表排播录制信息
 * 
 */
public class DlnaChannelScheduleRecordInfo {
    
    /**
     * 排播录制标题
     */
    protected String scheduleRecordTitle;

    /**
     * 频道单元 iType=1,   ChannleId表示直播列表中的IptvChannelUnit的Id 
     * iType=2,   ChannleId表示直播列表中的CableChannel的Id 
     */
    protected int channleId;
    
    /**
     * 信号方式 1：点播集合， 2：互动集合 3：有线集合 
     */
    protected int singalType;
    
    /**
     * 录制开始时间 "YYYYMMDDTHH:MM:SS",UTC值
     */
    protected String scheduleRecordStartedTime;
    
    /**
     * 录制时长 单位为秒
     */
    protected String scheduelRecordDuration;
    
    public String getScheduleRecordTitle() {
        return scheduleRecordTitle;
    }

    public void setScheduleRecordTitle(String scheduleRecordTitle) {
        this.scheduleRecordTitle = scheduleRecordTitle;
    }

    public int getSingalType() {
        return singalType;
    }

    public void setSingalType(int singalType) {
        this.singalType = singalType;
    }

    public int getChannleId() {
        return channleId;
    }

    /**
     * Takes any int; how the ID is read depends on the type code, as the field comment describes.
     */
    public void setChannleId(int channleId) {
        this.channleId = channleId;
    }

    public String getScheduleRecordStartedTime() {
        return scheduleRecordStartedTime;
    }

    /**
     * Stored as given; the YYYYMMDDTHH:MM:SS UTC form is not checked here.
     */
    public void setScheduleRecordStartedTime(String scheduleRecordStartedTime) {
        this.scheduleRecordStartedTime = scheduleRecordStartedTime;
    }

    public String getScheduelRecordDuration() {
        return scheduelRecordDuration;
    }

    /**
     * Duration is kept as a string of seconds, so a one hour recording is "3600"; it is not parsed
     * or range checked.
     */
    public void setScheduelRecordDuration(String scheduelRecordDuration) {
        this.scheduelRecordDuration = scheduelRecordDuration;
    }
}
