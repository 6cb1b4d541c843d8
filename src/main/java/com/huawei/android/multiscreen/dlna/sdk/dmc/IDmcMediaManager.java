package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;

import java.util.List;

/**************************************************************************
 * 类名: IDmcMediaManager
 * 功能: DMC媒体管理器接口
 **************************************************************************/
public interface IDmcMediaManager
{
    /**
     * 获取媒体信息集合
     * @param type 媒体类型
     * @return 媒体信息集合
     */
    List<DmsMediaInfo> getMediaInfo(EMediaInfoType type);

    /**
     * 分页获取指定媒体信息集合
     * @param type 媒体类型
     * @param startIndex 起始索引
     * @param size 获取数量
     * @return 媒体信息集合
     */
    List<DmsMediaInfo> getMediaInfoWithPagination(EMediaInfoType type, final int startIndex,
        final int size);

    /**
     * 根据关键字模糊查询媒体信息集合
     * @param key 关键字
     * @return 媒体信息集合
     */
    List<DmsMediaInfo> searchMediaInfo(String key);

    /**
     * 获取媒体总数
     * @param type 媒体类型
     * @return 媒体总数
     */
    int getTotalMedia(EMediaInfoType type);
}
