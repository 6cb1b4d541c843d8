package com.huawei.android.multiscreen.dlna.sdk.dms;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.IDevice;

import java.util.List;

/**
 * @ClassName: IDmsDevice.java
 * @Description: DMS设备接口
 */

public interface IDmsDevice extends IDevice
{
    /**
     * @Title: isValidShareFile
     * @Description: 判断文件是否可以分享。
     * @param path 文件或文件夹路径
     * @return True 可以分享False 不能分享
     */
    boolean isValidShareFile(String path);

    /**
     * @Title: setShareFileFilterClient
     * @Description: 设置过滤器
     * @param client 过滤器
     */
    void setShareFileFilterClient(IShareFileFilter client);

    /**
     * 是否允许分享
     * @param enable True 可以分享False 不能分享
     * @return True 操作成功False 操作失败
     */
    boolean setShareEnable(boolean enable);

    /**
     * 查询文件的分享状态
     * @param filePath 文件路径
     * @return ShareStateEnum 全部分享部分分享不分享三种状态
     */
    ShareStateEnum getFileShareState(String filePath);

    /**
     * 通过本地分享文件目录的绝对路径增加一个文件或者文件夹到分享列表
     * @param filePath 文件路径
     * @return True 操作成功False 操作失败
     */
    boolean addShareFilePath(String filePath);

    /**
     * 通过本地分享文件的绝对路径删除分享列表中的一个文件或者文件夹
     * @param filePath 文件路径
     * @return True 操作成功False 操作失败
     */
    boolean removeShareFilePath(String filePath);

    /**
     * 对文件路径列表中的每个路径执行同样的操作
     * @param filePathList 文件路径列表
     * @param operationFlag 操作标志
     * @return True 操作成功False 操作失败
     */
    boolean updateShareFilesPath(List<String> filePathList, ShareOperationFlagEnum operationFlag);

    /**
     * 根据共享文件操作列表，执行操作
     * @param shareFileList 共享文件系统对象列表，文件路径　＋　文件操作标志
     * @return True 操作成功False 操作失败
     */
    boolean updateShareFilesPath(List<ShareFileObject> shareFileList);

    /**
     * 清理分享数据
     * @return True 清理成功False 清理失败
     */
    boolean cleanShareStorage();

    /**
     * 用默认过滤器判断文件或者文件夹是否可分享
     * @param filePath 文件或者文件夹绝对路径
     * @return True 可分享False 不合法
     */
    boolean isSupportShareFile(String filePath);
}
