/*
 * One file shared through the media server: its path, name helpers that split that path with
 * java.io.File, and an optional link to the DlnaDmsShareDir that contains it. setParentDir
 * attaches the file to a directory; clear() and clone() leave it with none.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import java.io.File;

/**
 * DLNA共享文件: one shared path, handed to the native stack within its DlnaDmsShareDir.
 */
public class DlnaDmsShareFile implements Cloneable {

    private String path;

    private DlnaDmsShareDir parentDir;

    public DlnaDmsShareFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getParentPath() {
        // For "/sdcard/DCIM/a.mp4" this gives "/sdcard/DCIM"; a bare name such as "a.mp4" has no
        // parent and gives null.
        return new File(path).getParent();
    }

    public String getFileName() {
        return new File(path).getName();
    }

    public boolean isDirectory() {
        return false;
    }

    /**
     * A single file is shared whole.
     */
    public int getAllOrPartFlag() {
        return DlnaDmsShareDir.ALL_SHARE_FLAG;
    }

    public void setParentDir(DlnaDmsShareDir parentDir) {
        this.parentDir = parentDir;
    }

    /**
     * Drops the link to the parent directory.
     */
    public void clear() {
        parentDir = null;
    }

    @Override
    public DlnaDmsShareFile clone() {
        try {
            DlnaDmsShareFile file = (DlnaDmsShareFile) super.clone();
            // A copy starts with no parent directory; only the path, an immutable String, is
            // shared with the original.
            file.parentDir = null;
            return file;
        } catch (CloneNotSupportedException e) {
            // Cannot happen: the class implements Cloneable, so Object.clone does not throw here.
            throw new AssertionError(e);
        }
    }
}
