package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;

import java.util.List;

/**************************************************************************
 * 类名: IMediaManager
 * 功能: 媒体信息管理器接口
 **************************************************************************/
public interface IMediaManager
{

    /**
     * 获取媒体信息集合
     * 
     * @param type 媒体类型
     * @return 媒体信息集合
     */
    List<DmsMediaInfo> getMediaInfo(EMediaInfoType type);

    /**
     * 获取根目录ID
     * 
     * @return 根目录ID
     */
    String getRootFolderId();

    /**
     * 获取目标目录下的文件信息集合 
     * 
     * @param folderId 目录ID
     * @return 文件信息集合
     */
    List<DmsMediaInfo> getChildren(String folderId);

    /**
     * 分页获取媒体信息集合
     * 
     * @param type 类型
     * @param startIndex 开始位置
     * @param size 数量
     * @return 媒体信息集合
     */
    List<DmsMediaInfo> getMediaInfoWithPagination(EMediaInfoType type, final int startIndex,
        final int size);

    /**
     * 搜索媒体信息
     * 
     * @param type 类型
     * @param keyword 关键字
     * @return 媒体信息集合
     */
    List<DmsMediaInfo> searchMediaInfo(EMediaInfoType type, String keyword);

    /**
     * 获取某个文件夹信息
     * 
     * @param folderId 目录ID
     * @return 文件夹信息
     */
    DmsMediaInfo getFolderInfoByFolderId(String folderId);

    /**
     * 分页获取EPG媒体信息集合
     * 
     * @param channelId 频道ID
     * @param startIndex 起始索引
     * @param size 查询数量
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @return EPG媒体信息集合
     */
    EPGSearchResult getEPGMediaInfo(String channelId, int startIndex, int size, String startTime,
        String endTime);

    /**
     * 分页获取正在播放EPG媒体信息集合
     * 
     * @param startIndex 起始索引
     * @param size 查询数量
     * @return EPG媒体信息集合
     */
    EPGSearchResult getPlayingEPGMediaInfo(int startIndex, int size);

    /**
     * 分页获取下一个要播放EPG媒体信息集合
     * 
     * @param startIndex 起始索引
     * @param size 查询数量
     * @return EPG媒体信息集合
     */
    EPGSearchResult getNextPlayEPGMediaInfo(int startIndex, int size);

    /**
     * 设置缓存目标媒体信息集合
     * 
     * @param type 媒体类型
     */
    void cacheAllMedia(EMediaInfoType type);
    /**
     * [获取某类媒体的总数量]
     * @param type 媒体类型
     * @param countType 数量类型
     * @return int
     */
    int getMediaTotalCount(EMediaInfoType type, int countType);
}
