/*
 * Holds the result of a media search: the result text, the total number of matching objects, how
 * many are in this response and a systemUpdateId value, all set and read through plain accessors.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * 
 * DLNA查询到的媒体信息
 *
 */
public class DlnaSearchResultInfo {
    /**
     * 搜索结果
     */
    private String searchResult;
    
    /**
     * 当前搜索到的对象总数
     */
    private int mediaTotalCount;
    
    /**
     * 当前返回的对象的个数
     */
    private int resultCount;
    
    /**
     * 用于DMS显示标识
     */
    private int systemUpdateId;

    public String getSearchResult() {
        return searchResult;
    }

    public int getMediaTotalCount() {
        return mediaTotalCount;
    }

    public int getResultCount() {
        return resultCount;
    }

    public int getSystemUpdateId() {
        return systemUpdateId;
    }

    public void setSearchResult(String searchResult) {
        this.searchResult = searchResult;
    }

    public void setMediaTotalCount(int mediaTotalCount) {
        this.mediaTotalCount = mediaTotalCount;
    }

    /**
     * resultCount is not checked against mediaTotalCount; with 20 matches returned 5 at a time, a
     * reply would carry a total of 20 and a count of 5.
     */
    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public void setSystemUpdateId(int systemUpdateId) {
        this.systemUpdateId = systemUpdateId;
    }
}
