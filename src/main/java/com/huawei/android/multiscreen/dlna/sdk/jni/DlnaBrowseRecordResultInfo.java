/*
 * Holds one page of browse results: the result text, how many objects this page returned and how
 * many objects exist in total, with plain accessors.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DLNA搜索结果的信息
 * 
 */
public class DlnaBrowseRecordResultInfo {
    /**
     * 搜索结果
     */
    private String searchResult;
    
    /**
     * 当前返回的对象的个数
     */
    private int resultCount;
    
    /**
     * 当前搜索到的对象总数
     */
    private int mediaTotalCount;

    public String getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(String searchResult) {
        this.searchResult = searchResult;
    }

    public int getResultCount() {
        return resultCount;
    }

    /**
     * No check links resultCount to mediaTotalCount or to the content of searchResult.
     */
    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getMediaTotalCount() {
        return mediaTotalCount;
    }

    public void setMediaTotalCount(int mediaTotalCount) {
        this.mediaTotalCount = mediaTotalCount;
    }
}
