/*
 * Implements the DMS device calls by handing them to the shared ShareFileManagerEx singleton and
 * the native DlnaUniswitch layer. Single-path calls reject null or empty paths before they reach
 * the manager. Batch calls wrap their add and remove steps between startTransaction and
 * endTransaction, so the manager commits them as one group. Enabling sharing goes to native code
 * first, and only a success code makes the manager reload its share state from XML.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.BaseDevice;
import com.huawei.android.multiscreen.dlna.sdk.dms.share.ShareFileManagerEx;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

import java.util.List;

/**
 * @ClassName: DmsDevice.java
 * @Description: DMS设备类。处理分享的相关业务逻辑的表述层。
 *               通过对象组合方式(ShareFileManagerEx)，实现IDmsDevice的功能
 */

public class DmsDevice extends BaseDevice implements IDmsDevice
{
    /**
     * 分享管理单元<br/>
     * 管理业务逻辑
     */
    private ShareFileManagerEx shareFileManager;

    /**
     * 默认的过滤器
     */
    private IShareFileFilter mShareFileFilterDefault;

    public DmsDevice()
    {
        // Every DmsDevice uses this one manager instance, so paths added through one device are
        // visible to all of them. The default filter is read only once, here, and
        // isSupportShareFile keeps using that cached reference.
        shareFileManager = ShareFileManagerEx.getInstance();
        mShareFileFilterDefault = shareFileManager.getmShareFileFilterDefault();
    }

    @Override
    public boolean setShareEnable(boolean enable)
    {
        int ret = DlnaUniswitch.getInstance().dlnaApiDmsEnableShare(enable);
        boolean result = false;

        // A native return value of 0 means success, and only then is the share list reloaded; any
        // other code leaves the manager untouched and returns false.
        if ( ret == 0 )
        {
            shareFileManager.updateShareFileFromXML();
            result = true;
        }
        return result;
    }

    @Override
    public ShareStateEnum getFileShareState(String filePath)
    {
        // Null or empty paths answer NO_SHARE_FLAG without asking the manager.
        if ( filePath == null || filePath.equals("") )
        {
            return ShareStateEnum.NO_SHARE_FLAG;
        }
        return shareFileManager.getFileShareState(filePath);
    }

    @Override
    public boolean addShareFilePath(String filePath)
    {
        if ( filePath == null || filePath.equals("") )
        {
            return false;
        }
        else
        {
            return shareFileManager.addPath(filePath);
        }
    }

    @Override
    public boolean removeShareFilePath(String filePath)
    {
        if ( filePath == null || filePath.equals("") )
        {
            return false;
        }
        else
        {
            return shareFileManager.removePath(filePath);
        }
    }

    @Override
    public boolean updateShareFilesPath(List<String> filePathList, ShareOperationFlagEnum operationFlag)
    {
        // An empty list returns false before any transaction is opened.
        if ( filePathList == null || filePathList.size() == 0 )
        {
            return false;
        }
        shareFileManager.startTransaction();
        // A flag other than ADD or REMOVE runs no steps but still opens and ends the transaction.
        // The results of addPath and removePath for each path are ignored, and only the result of
        // endTransaction is returned.
        if ( operationFlag == ShareOperationFlagEnum.ADD_SHARE_FLAG )
        {
            for(String path : filePathList)
            {
                shareFileManager.addPath(path);
            }
        }
        else if ( operationFlag == ShareOperationFlagEnum.REMOVE_SHARE_FLAG )
        {
            for(String path : filePathList)
            {
                shareFileManager.removePath(path);
            }
        }
        boolean result = shareFileManager.endTransaction();
        return result;
    }

    @Override
    public boolean updateShareFilesPath(List<ShareFileObject> shareFileList)
    {
        // Only a null list is rejected; an empty list still opens and ends a transaction.
        if ( shareFileList == null )
        {
            return false;
        }

        shareFileManager.startTransaction();
        for(ShareFileObject shareObject : shareFileList)
        {
            // Null entries and entries with an empty path are skipped, so the rest of the batch
            // still runs.
            if ( shareObject == null || shareObject.getPath().equals("") )
            {
                continue;
            }
            if ( shareObject.getShareOperationFlag() == ShareOperationFlagEnum.ADD_SHARE_FLAG )
            {
                shareFileManager.addPath(shareObject.getPath());
            }
            else if ( shareObject.getShareOperationFlag() == ShareOperationFlagEnum.REMOVE_SHARE_FLAG )
            {
                shareFileManager.removePath(shareObject.getPath());
            }
        }
        boolean result = shareFileManager.endTransaction();
        return result;
    }

    @Override
    public boolean cleanShareStorage()
    {
        return shareFileManager.cleanShareState();
    }

    @Override
    public boolean isSupportShareFile(String filePath)
    {
        // Only the default filter captured at construction is checked; a client filter passed to
        // setShareFileFilterClient goes to the manager and does not change this answer.
        return mShareFileFilterDefault.isValidSharePath(filePath);
    }

    @Override
    public void setShareFileFilterClient(IShareFileFilter shareFileFilterClient)
    {
        shareFileManager.setmShareFileFilterClient(shareFileFilterClient);
    }

    @Override
    public boolean isValidShareFile(String path)
    {
        return shareFileManager.isSharePathValid(path);
    }
}
