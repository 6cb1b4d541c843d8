/*
 * Base holder for one browsed schedule record, extended by the channel and EPG browse-info
 * classes, which add their own scheduling fields. It keeps identity and display values and a
 * priority. It holds up to two record destinations, each described by a media type, a preference
 * and the destination itself, plus the schedule state and two int task values. Every member is a
 * private field whose getter and setter store and return the value unchanged, with no checks.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public class ScheduleRecordBrowseInfo
{
    private String itemId;
    
    private String title;
    
    private String classType;
    
    /**
     * Priority is stored as a String rather than a number, and the class neither parses nor
     * range-checks it.
     */
    private String priority;
    
    /**
     * The three destination 1 values are set separately, so nothing keeps them consistent with
     * each other or requires destination 2 to follow destination 1.
     */
    private String recordDestination1mediaType;
    
    private String recordDestination1preference;
    
    private String recordDestination1;
    
    private String recordDestination2mediaType;
    
    private String recordDestination2preference;
    
    private String recordDestination2;
    
    private String scheduleState;
    
    /**
     * This is read through isAbnormalTasksExist but is an int, not a boolean, so callers test it
     * numerically. Like currentRecordTaskCount, it starts at 0.
     */
    private int abnormalTasksExist;
    
    /**
     * The count is kept as set; the class ties it to no list size and accepts negative values.
     */
    private int currentRecordTaskCount;
    
    public String getItemId()
    {
        return itemId;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getClassType()
    {
        return classType;
    }

    public void setClassType(String classType)
    {
        this.classType = classType;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
    }

    public String getRecordDestination1mediaType()
    {
        return recordDestination1mediaType;
    }

    public void setRecordDestination1mediaType(String recordDestination1mediaType)
    {
        this.recordDestination1mediaType = recordDestination1mediaType;
    }

    public String getRecordDestination1preference()
    {
        return recordDestination1preference;
    }

    public void setRecordDestination1preference(String recordDestination1preference)
    {
        this.recordDestination1preference = recordDestination1preference;
    }

    public String getRecordDestination1()
    {
        return recordDestination1;
    }

    public void setRecordDestination1(String recordDestination1)
    {
        this.recordDestination1 = recordDestination1;
    }

    public String getRecordDestination2mediaType()
    {
        return recordDestination2mediaType;
    }

    public void setRecordDestination2mediaType(String recordDestination2mediaType)
    {
        this.recordDestination2mediaType = recordDestination2mediaType;
    }

    public String getRecordDestination2preference()
    {
        return recordDestination2preference;
    }

    public void setRecordDestination2preference(String recordDestination2preference)
    {
        this.recordDestination2preference = recordDestination2preference;
    }

    public String getRecordDestination2()
    {
        return recordDestination2;
    }

    public void setRecordDestination2(String recordDestination2)
    {
        this.recordDestination2 = recordDestination2;
    }

    /**
     * @return 返回 scheduleState
     */
    public String getScheduleState()
    {
        return scheduleState;
    }

    /**
     * @param 对scheduleState进行赋值
     */
    public void setScheduleState(String scheduleState)
    {
        this.scheduleState = scheduleState;
    }

    /**
     * @return 返回 abnormalTasksExist
     */
    public int isAbnormalTasksExist()
    {
        // Returns the raw int, so a value other than 0 or 1 passes through unchanged.
        return abnormalTasksExist;
    }

    /**
     * @param 对abnormalTasksExist进行赋值
     */
    public void setAbnormalTasksExist(int abnormalTasksExist)
    {
        this.abnormalTasksExist = abnormalTasksExist;
    }

    /**
     * @return 返回 currentRecordTaskCount
     */
    public int getCurrentRecordTaskCount()
    {
        return currentRecordTaskCount;
    }

    /**
     * @param 对currentRecordTaskCount进行赋值
     */
    public void setCurrentRecordTaskCount(int currentRecordTaskCount)
    {
        this.currentRecordTaskCount = currentRecordTaskCount;
    }
}
