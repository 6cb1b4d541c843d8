/*
 * Models a shared directory as a node in a tree of shared files, extending the file node with a
 * map from file name to child node. addChild links each child back to this directory as parent,
 * and clone copies the subtree through that same path. clear recurses down before emptying the
 * map. buildShareFiles flattens the direct non-directory children of the map into the shareFiles
 * array and resets fileCount to match, so the map is the source and the array a snapshot that must
 * be rebuilt after the map changes.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DLNA共享目录树
 * 
 */
public class DlnaDmsShareDir extends DlnaDmsShareFile {
    /**
     * 操作标志，没有对该共享目录下操作时，默认为该标志
     */
    public static final int NO_SHARE_FLAG = -1;

    /**
     * 删除共享的标志
     */
    public static final int REMOVE_SHARE_FLAG = 0;

    /**
     * 添加共享的标志
     */
    public static final int ADD_SHARE_FLAG = 1;

    /**
     * 共享文件类型为部分共享
     */
    public static final int PART_SHARE_FLAG = 0;

    /**
     * 共享文件类型为全部共享
     */
    public static final int ALL_SHARE_FLAG = 1;

    /**
     * 共享文件数组
     */
    private DlnaDmsShareFile[] shareFiles;

    /**
     * 操作标志，取值为ADD_SHARE_FLAG或REMOVE_SHARE_FLAG
     */
    private int operateFlag;

    // 目录下共享文件的个数
    private int fileCount;

    /**
     * 存储共享文件的Map<文件名，共享文件>
     */
    private ConcurrentHashMap<String, DlnaDmsShareFile> mapShareFiles;

    /**
     * 全部共享还是部分共享标识
     */
    private int allOrPartFlag;

    public DlnaDmsShareDir(String mPath) {
        super(mPath);
        this.mapShareFiles = new ConcurrentHashMap<String, DlnaDmsShareFile>();
        // A new directory starts as a partial share with an empty map of children.
        allOrPartFlag = PART_SHARE_FLAG;
    }

    public void setOperateFlag(int operateFlag) {
        this.operateFlag = operateFlag;
    }

    public int getOperateFlag() {
        return operateFlag;
    }

    public void setAllOrPartFlag(int allOrPartFlag) {
        this.allOrPartFlag = allOrPartFlag;
    }

    @Override
    public int getAllOrPartFlag() {
        return allOrPartFlag;
    }

    public void setShareFiles(DlnaDmsShareFile[] shareFiles) {
        this.shareFiles = shareFiles;
        // fileCount follows the array length, with a null array counted as 0; setFileCount can
        // later set it apart from the array.
        this.fileCount = (shareFiles == null) ? 0 : shareFiles.length;
    }

    public DlnaDmsShareFile[] getShareFiles() {
        return shareFiles;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setMapShareFiles(
            ConcurrentHashMap<String, DlnaDmsShareFile> mapShareFiles) {
        this.mapShareFiles = mapShareFiles;
    }

    public ConcurrentHashMap<String, DlnaDmsShareFile> getMapShareFiles() {
        return mapShareFiles;
    }

    /***
     * 添加子项
     */
    public void addChild(String fileName, DlnaDmsShareFile file) {
        // Empty or null names and null files are ignored without error.
        if (TextUtils.isEmpty(fileName) || (null == file)) {
            return;
        }

        // The child is given this directory as its parent before being stored under fileName; a
        // repeated name replaces the earlier child.
        file.setParentDir(this);
        getMapShareFiles().put(fileName, file);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public DlnaDmsShareDir clone() {
        // After super.clone, the two flags are copied by hand and each child is cloned and added
        // through addChild, which makes the copy the parent of each cloned child.
        DlnaDmsShareDir dir = (DlnaDmsShareDir) super.clone();
        dir.operateFlag = this.operateFlag;
        dir.allOrPartFlag = this.allOrPartFlag;
        Iterator<Map.Entry<String, DlnaDmsShareFile>> iter = this.getMapShareFiles().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DlnaDmsShareFile> entry = iter.next();
            // Cloning is recursive for subdirectories, since a child that is a DlnaDmsShareDir
            // runs this same override.
            dir.addChild(entry.getKey(), entry.getValue().clone());
        }
        return dir;
    }

    @Override
    public void clear() {
        // Each child is cleared before the map is emptied, so the whole subtree below is reset,
        // not only this level.
        super.clear();
        Iterator<Map.Entry<String, DlnaDmsShareFile>> iter = this.getMapShareFiles().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DlnaDmsShareFile> entry = iter.next();
            entry.getValue().clear();
        }
        this.getMapShareFiles().clear();
    }
    
    /**
     * 处理成文件数组
     */
    public void buildShareFiles() {
        // Only direct children that are not directories are collected; subdirectories and their
        // contents are left out of the array.
        List<DlnaDmsShareFile> fileList = new ArrayList<>();
        Iterator<Map.Entry<String, DlnaDmsShareFile>> iter = mapShareFiles.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DlnaDmsShareFile> entry = iter.next();
            DlnaDmsShareFile file = entry.getValue();
            if (!file.isDirectory()) {
                fileList.add(file);
            }
        }
        // Going through setShareFiles keeps fileCount equal to the new array length. For a map
        // holding a.mp4, b.jpg and one subdirectory, the array has 2 entries in map iteration
        // order; with no plain files it is empty and the count is 0.
        setShareFiles(fileList.toArray(new DlnaDmsShareFile[fileList.size()]));
    }
}
