/*
 * Collects one page of browsed schedule records together with two counts that are set separately
 * from the list. The constructor creates the list empty, so getListScheduleRecord never returns
 * null. It hands back the live list, and since there is no setter, callers fill it by adding to
 * it.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRecordBrowseResult
{
    private List<ScheduleRecordBrowseInfo> listScheduleRecord;

    private int resultCount;
    
    private int mediaTotalCount;
    
    public ScheduleRecordBrowseResult()
    {
        listScheduleRecord = new ArrayList<ScheduleRecordBrowseInfo>();
    }

    public List<ScheduleRecordBrowseInfo> getListScheduleRecord()
    {
        return listScheduleRecord;
    }

    public int getResultCount()
    {
        return resultCount;
    }

    public void setResultCount(int resultCount)
    {
        this.resultCount = resultCount;
    }

    public int getMediaTotalCount()
    {
        return mediaTotalCount;
    }

    public void setMediaTotalCount(int mediaTotalCount)
    {
        this.mediaTotalCount = mediaTotalCount;
    }

}
