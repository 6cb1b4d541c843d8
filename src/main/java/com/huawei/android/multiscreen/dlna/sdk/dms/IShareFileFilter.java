package com.huawei.android.multiscreen.dlna.sdk.dms;

/**
 * @ClassName: IShareFileFilter.java
 * @Description: 可分享文件过滤器
 */

public interface IShareFileFilter
{
    /**
     * @Title: isValidSharePath
     * @Description: 过滤文件或者文件夹
     * @param filePath 路径
     * @return True 可分享False 无效
     */
    boolean isValidSharePath(String filePath);
}
