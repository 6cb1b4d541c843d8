/*
 * Describes a channel recording to be scheduled: title, signal type, channel id, start time and
 * duration, each held in a protected field behind a plain getter and setter. It stands alone
 * rather than extending ScheduleRecordBrowseInfo, and its time values are Strings stored
 * unchecked.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public class ChannelScheduleRecordInfo
{
    protected String scheduleRecordTitle;
    
    /**
     * The int fields read as 0 until they are set, so an unset signal type or channel id cannot be
     * told apart from a real 0.
     */
    protected int singalType;
    
    protected int channleId;
    
    protected String scheduleRecordStartedTime;
    
    protected String scheduelRecordDuration;

    public String getScheduleRecordTitle()
    {
        return scheduleRecordTitle;
    }

    public void setScheduleRecordTitle(String scheduleRecordTitle)
    {
        this.scheduleRecordTitle = scheduleRecordTitle;
    }

    public int getSingalType()
    {
        return singalType;
    }

    public void setSingalType(int singalType)
    {
        this.singalType = singalType;
    }

    public int getChannleId()
    {
        return channleId;
    }

    public void setChannleId(int channleId)
    {
        this.channleId = channleId;
    }

    public String getScheduleRecordStartedTime()
    {
        return scheduleRecordStartedTime;
    }

    public void setScheduleRecordStartedTime(String scheduleRecordStartedTime)
    {
        this.scheduleRecordStartedTime = scheduleRecordStartedTime;
    }

    public String getScheduelRecordDuration()
    {
        return scheduelRecordDuration;
    }

    public void setScheduelRecordDuration(String scheduelRecordDuration)
    {
        this.scheduelRecordDuration = scheduelRecordDuration;
    }
}
