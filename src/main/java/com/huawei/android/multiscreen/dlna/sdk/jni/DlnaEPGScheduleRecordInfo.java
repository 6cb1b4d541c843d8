/*
 * Describes a recording scheduled from the programme guide by title and programme ID, with
 * protected fields a subclass can read directly and plain accessors for other callers.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DLNA电子节目单排播录制信息
 * 
 */
public class DlnaEPGScheduleRecordInfo {
    /**
     * 排播录制标题
     */
    protected String scheduleRecordTitle;
    
    /**
     * 节目ID
     */
    protected int mediaId;

    public String getScheduleRecordTitle() {
        return scheduleRecordTitle;
    }

    public void setScheduleRecordTitle(String scheduleRecordTitle) {
        this.scheduleRecordTitle = scheduleRecordTitle;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }
}
