/*
 * Carries one EPG query result: the entries returned, a total media count and a result count. Each
 * value is set and read back unchanged through paired accessors, and none is checked against
 * another, so the result count need not equal the list size.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo;

import java.util.List;

/**************************************************************************
 * 类名: EPGSearchResult
 * 功能: EPG 查询结果
 **************************************************************************/
public class EPGSearchResult
{

    /**
     * Null until setEPGMediaInfoList is called; the getter returns this same list object, so
     * changes made through it are seen by every holder of this result.
     */
    private List<EPGMediaInfo> epgMediaInfoList;

    /**
     * Both counts stay 0 when their setters are never called.
     */
    private int mediaTotalCount;

    private int resultCount;

    /**
     * 获取EPG媒体信息列表
     * 
     * @return EPG媒体信息列表
     */
    public List<EPGMediaInfo> getEPGMediaInfoList()
    {
        return epgMediaInfoList;
    }

    /**
     * 获取媒体总数
     * 
     * @return 媒体总数
     */
    public int getEPGMediaTotalCount()
    {
        return mediaTotalCount;
    }

    /**
     * 获取媒体的查询结果数量
     * 
     * @return 媒体的查询结果数量
     */
    public int getResultCount()
    {
        return resultCount;
    }

    /**
     * 设置EPG媒体信息列表
     * @param epgMediaInfoList EPG媒体信息列表
     */
    public void setEPGMediaInfoList(List<EPGMediaInfo> epgMediaInfoList)
    {
        this.epgMediaInfoList = epgMediaInfoList;
    }
    /**
     * 设置媒体总数
     * @param epgMediaTotalCount 媒体总数
     */
    public void setEPGMediaTotalCount(int epgMediaTotalCount)
    {
        this.mediaTotalCount = epgMediaTotalCount;
    }
    /**
     * 设置媒体的查询结果数量
     * @param resultCount 查询结果数量
     */
    public void setResultCount(int resultCount)
    {
        this.resultCount = resultCount;
    }
}
