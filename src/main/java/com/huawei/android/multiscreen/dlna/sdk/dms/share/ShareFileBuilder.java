/*
 * Wraps java.io.File checks to turn a path into a share entry and to list a folder's direct
 * children as absolute paths.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ShareFileBuilder.java
 * @Description: 分享文件操作集合。用于支撑分享路径集合需要的基本数据框架。
 */

public class ShareFileBuilder
{

    /**
     * 判断路径是否存在
     */
    public boolean exists(String path)
    {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 判断路径是否为文件夹
     */
    public boolean isDirectory(String path)
    {
        File file = new File(path);
        return file.isDirectory();
    }

    /**
     * 生成结构体
     */
    public DlnaDmsShareFile buildShareFile(String path)
    {
        DlnaDmsShareFile file;
        // Existence is checked first, so a missing path becomes a plain file entry, and only an
        // existing directory becomes a DlnaDmsShareDir.
        if ( !exists(path) )
        {
            file = new DlnaDmsShareFile(path);
        }
        else if ( isDirectory(path) )
        {
            file = new DlnaDmsShareDir(path);
        }
        else
        {
            file = new DlnaDmsShareFile(path);
        }
        return file;
    }

    /**
     * @Title: getAllFilePathsInDir
     * @Description: 获取该目录下所有的文件的完全路径（含文件夹）
     * @param dirPath 文件夹
     * @return 该文件夹下的所有文件的完全路径
     */
    public List<String> getAllFilePathsInDir(String dirPath)
    {
        File mRootFile = new File(dirPath);

        File[] mFileList = mRootFile.listFiles();
        List<String> paths = new ArrayList<String>();
        // listFiles returns null when the path is not a directory or cannot be read, so that case
        // and an empty folder both give an empty list. Subfolders are listed as entries but not
        // descended into.
        if ( mFileList == null || mFileList.length <= 0 )
        {
            return paths;
        }
        for(File file : mFileList)
        {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}
