/*
 * Describes an EPG recording by a title and an int media id, both protected fields with plain
 * accessors. It extends no shared schedule-record class, and the media id reads 0 until set.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public class EPGScheduleRecordInfo
{
    protected String scheduleRecordTitle;
    
    protected int mediaId;

    public String getScheduleRecordTitle()
    {
        return scheduleRecordTitle;
    }

    public void setScheduleRecordTitle(String scheduleRecordTitle)
    {
        this.scheduleRecordTitle = scheduleRecordTitle;
    }

    public int getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(int mediaId)
    {
        this.mediaId = mediaId;
    }

}
