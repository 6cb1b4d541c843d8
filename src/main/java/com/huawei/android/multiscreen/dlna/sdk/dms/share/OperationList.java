/*
 * Collects pending add and remove share operations grouped by parent directory, merging or
 * cancelling entries so repeated requests do not pile up. ShareFileBuilder classifies each path. A
 * whole directory becomes an ALL_SHARE node that absorbs same-flag nodes beneath it, and a single
 * file is filed into a PART_SHARE node for its parent. copyAndClear lets a caller take a snapshot
 * to process while new requests keep arriving, and toArray turns the nodes into an array.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import com.huawei.android.multiscreen.dlna.sdk.dms.ShareOperationFlagEnum;
import com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: OperationList.java
 * @Description: 分享操作列表。按父目录组织待执行的添加、删除分享操作，并去除重复的操作。
 */

public class OperationList
{
    /**
     * 请求列表，记录待执行的分享目录操作
     */
    private final List<DlnaDmsShareDir> updateOpsList = new ArrayList<DlnaDmsShareDir>();

    /**
     * Operation列表结构体的生成器
     */
    private ShareFileBuilder shareFileBuilder;

    public OperationList()
    {
        shareFileBuilder = new ShareFileBuilder();
    }

    /**
     * 清空队列
     */
    public synchronized void clear()
    {
        getUpdateOpsList().clear();
    }

    /**
     * 复制当前列表，并清空请求
     * @return 包含原有请求的新列表
     */
    public synchronized OperationList copyAndClear()
    {
        OperationList tempList = new OperationList();
        // The copy holds the same DlnaDmsShareDir objects, not duplicates; clearing afterwards
        // empties only this list, so the copy keeps them.
        tempList.getUpdateOpsList().addAll(getUpdateOpsList());

        getUpdateOpsList().clear();
        return tempList;
    }

    public int size()
    {
        return updateOpsList.size();
    }

    /**
     * 获取分享操作列表
     */
    public List<DlnaDmsShareDir> getUpdateOpsList()
    {
        return updateOpsList;
    }

    /**
     * 转化为数组对象
     * @return DlnaDmsShareDir[]
     */
    public synchronized DlnaDmsShareDir[] toArray()
    {
        for(DlnaDmsShareDir dir : getUpdateOpsList())
        {
            // Every node runs buildShareFiles before the array is made, under the same lock as the
            // conversion.
            dir.buildShareFiles();
        }

        return getUpdateOpsList().toArray(new DlnaDmsShareDir[updateOpsList.size()]);
    }

    /**
     * @Title: addPathInUpdateList
     * @Description: 按路径是文件夹还是文件加入操作列表
     * @param filePath 文件路径
     * @param operation 操作类别
     */
    public synchronized void addPathInUpdateList(String filePath, ShareOperationFlagEnum operation)
    {
        DlnaDmsShareFile file = shareFileBuilder.buildShareFile(filePath);
        // buildShareFile yields a directory node only for a path that exists and is a directory; a
        // missing path is treated as a file.
        if ( file.isDirectory() )
        {
            addDirInUpdateList((DlnaDmsShareDir)file, operation);
        }
        else
        {
            addFileInUpdateList(file, operation);
        }
    }

    /**
     * 结构体直接操作（file）
     * @param file 文件
     * @param operation 操作标记
     */
    public synchronized void addFileInUpdateList(DlnaDmsShareFile file, ShareOperationFlagEnum operation)
    {
        if ( file == null )
        {
            return;
        }

        String parentPath = file.getParentPath();
        if ( parentPath == null )
        {
            return;
        }

        boolean findFile = false;

        // The loop does not stop at the first match, so every node with this parent path is
        // checked. Example: adding /s/a.mp3 to an empty list creates node /s (ADD, PART) holding
        // a.mp3. Removing /s/a.mp3 next finds a.mp3 under an ADD node and deletes it from the map,
        // which leaves node /s empty instead of adding a REMOVE node.
        for(DlnaDmsShareDir dir : updateOpsList)
        {
            if ( dir.getPath().equals(parentPath) )
            {
                if ( !dir.getMapShareFiles().containsKey(file.getFileName())
                        && dir.getOperateFlag() == operation.getValue() )
                {
                    findFile = true;
                    dir.getMapShareFiles().put(file.getFileName(), file);
                }
                else if ( dir.getMapShareFiles().containsKey(file.getFileName())
                        && dir.getOperateFlag() != operation.getValue() )
                {
                    findFile = true;
                    dir.getMapShareFiles().remove(file.getFileName());
                }
            }
        }

        // 如果父目录不存在，则创建对应添加的父目录结点
        if ( !findFile )
        {
            DlnaDmsShareDir newDir = new DlnaDmsShareDir(parentPath);
            newDir.setAllOrPartFlag(ShareStateEnum.PART_SHARE_FLAG.getValue());
            newDir.setOperateFlag(operation.getValue());
            newDir.getMapShareFiles().put(file.getFileName(), file);
            updateOpsList.add(newDir);
        }
    }

    /**
     * 将整个文件夹加入操作列表
     * @param dir 文件夹
     * @param operation 分享操作标志
     */
    public synchronized void addDirInUpdateList(DlnaDmsShareDir dir, ShareOperationFlagEnum operation)
    {
        if ( dir == null )
        {
            return;
        }

        // A directory request covers the whole folder, so it is marked ALL_SHARE whatever flag it
        // came with.
        dir.setAllOrPartFlag(ShareStateEnum.ALL_SHARE_FLAG.getValue());
        dir.setOperateFlag(operation.getValue());

        // 删除被新目录覆盖的同类操作，减少重复数据
        removeOps(updateOpsList, dir);
        updateOpsList.add(dir);
    }

    /**
     * 删除列表中位于新目录之下（含新目录本身）且操作标志相同的操作
     * @param listDir 操作列表
     * @param newDir 新增文件夹
     */
    private synchronized void removeOps(List<DlnaDmsShareDir> listDir, DlnaDmsShareDir newDir)
    {
        for(int i = 0; i < listDir.size(); i++)
        {
            DlnaDmsShareDir dir = listDir.get(i);
            // Adding a slash before the prefix test keeps sibling names apart: /a/ matches /a/b/
            // and /a/ itself, but not /ab/.
            String dirPath = dir.getPath() + '/';
            String newDirPath = newDir.getPath() + '/';
            if ( dirPath.startsWith(newDirPath) && dir.getOperateFlag() == newDir.getOperateFlag() )
            {
                listDir.remove(i);
                // Stepping the index back after a removal means the element that shifted into slot
                // i still gets checked.
                i--;
            }
        }
    }

}
