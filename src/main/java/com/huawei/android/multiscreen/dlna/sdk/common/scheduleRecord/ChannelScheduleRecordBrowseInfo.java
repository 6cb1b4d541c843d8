/*
 * Holds one browsed schedule-record entry for a channel recording. It inherits the shared fields
 * of ScheduleRecordBrowseInfo and adds the channel ID type, the channel ID, the start date-time
 * and the duration. All four extra values are plain Strings, kept exactly as set with no parsing
 * or checks.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public class ChannelScheduleRecordBrowseInfo extends ScheduleRecordBrowseInfo
{

    public String getScheduledChannelIDType()
    {
        return scheduledChannelIDType;
    }

    public void setScheduledChannelIDType(String scheduledChannelIDType)
    {
        this.scheduledChannelIDType = scheduledChannelIDType;
    }

    public String getScheduledChannelID()
    {
        return scheduledChannelID;
    }

    public void setScheduledChannelID(String scheduledChannelID)
    {
        this.scheduledChannelID = scheduledChannelID;
    }

    public String getScheduledStartDateTime()
    {
        return scheduledStartDateTime;
    }

    public void setScheduledStartDateTime(String scheduledStartDateTime)
    {
        this.scheduledStartDateTime = scheduledStartDateTime;
    }

    public String getScheduledDuration()
    {
        return scheduledDuration;
    }

    public void setScheduledDuration(String scheduledDuration)
    {
        this.scheduledDuration = scheduledDuration;
    }

    /**
     * Each of these four fields stays null until its setter runs, because nothing in this class
     * assigns them otherwise.
     */
    private String scheduledChannelIDType;

    private String scheduledChannelID;

    private String scheduledStartDateTime;

    private String scheduledDuration;
}
