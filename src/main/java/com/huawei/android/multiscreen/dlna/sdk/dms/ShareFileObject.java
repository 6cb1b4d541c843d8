/*
 * Carries one share request, a path plus an add or remove flag, in the form that
 * DmsDevice.updateShareFilesPath walks through.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: ShareFileObject
 * @Description: 描述共享文件请求对象
 */
public class ShareFileObject implements Parcelable
{
    /**
     * 文件路径
     */
    private String mPath;

    /**
     * 操作标志
     */
    private ShareOperationFlagEnum mShareOperationFlag;

    public ShareFileObject(String path, ShareOperationFlagEnum shareFlag)
    {
        mPath = path;
        // The flag decides whether DmsDevice adds or removes the path, and a flag that is neither
        // makes DmsDevice ignore the entry.
        mShareOperationFlag = shareFlag;
    }

    public String getPath()
    {
        return mPath;
    }

    public void setPath(String path)
    {
        this.mPath = path;
    }

    public ShareOperationFlagEnum getShareOperationFlag()
    {
        return mShareOperationFlag;
    }

    public void setShareOperationFlag(ShareOperationFlagEnum shareOperationFlag)
    {
        this.mShareOperationFlag = shareOperationFlag;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The path is written first and the flag second, as a Parcelable, so any reader must take
        // them in that order.
        dest.writeString(mPath);
        dest.writeParcelable(mShareOperationFlag, flags);
    }

    /**
     * Parcelable创建器，不会还原对象
     */
    public static final Creator<ShareFileObject> CREATOR = new Creator<ShareFileObject>() {

        @Override
        public ShareFileObject createFromParcel(Parcel source)
        {
            return null;
        }

        @Override
        public ShareFileObject[] newArray(int size)
        {
            return null;
        }
    };
}
