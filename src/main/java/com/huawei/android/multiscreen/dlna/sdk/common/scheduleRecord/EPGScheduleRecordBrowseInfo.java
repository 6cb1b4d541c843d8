/*
 * Browsed schedule-record entry for an EPG recording. It adds one String CDS object ID, null until
 * set, to the inherited ScheduleRecordBrowseInfo fields.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public class EPGScheduleRecordBrowseInfo extends ScheduleRecordBrowseInfo
{
    public String getScheduledCDSObjectID()
    {
        return scheduledCDSObjectID;
    }

    public void setScheduledCDSObjectID(String scheduledCDSObjectID)
    {
        this.scheduledCDSObjectID = scheduledCDSObjectID;
    }

    private String scheduledCDSObjectID;
}
