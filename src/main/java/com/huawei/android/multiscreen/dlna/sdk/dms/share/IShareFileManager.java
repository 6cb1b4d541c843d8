package com.huawei.android.multiscreen.dlna.sdk.dms.share;

/**
 * @ClassName: IShareFileManager.java
 * @Description: 分享文件管理器
 */

public interface IShareFileManager extends IFilePathCollection
{
    /**
     * 添加分享文件
     * @param sharePath 分享文件路径
     * @return True 执行成功False 执行失败
     */
    boolean addShareFile(String sharePath);

    /**
     * 删除分享文件
     * @param filePath 分享文件路径
     * @return True 执行成功False 执行失败
     */
    boolean deleteShareFile(String filePath);

    /**
     * 刷新分享列表
     * @return True 执行成功False 执行失败
     */
    boolean refreshShareList();
}
