/*
 * Parcelable value object that carries upload progress: a status enum plus the current and total
 * lengths, both held as strings. writeToParcel writes the status name, then the length, then the
 * total, and CREATOR reads them back in the same order, rebuilding the enum with valueOf.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述上传传输进度信息的对象
 * 
 */
public class DlnaUploadTransferProgressInfo implements Parcelable {

    /**
     * UPnP进度信息。
     */
    private ETransferProgressInfo transferStatus;
    
    /**
     * <文件长度>
     */
    private String transferLength;
    
    /**
     * <文件总共的长度>
     */
    private String transferTotal;

	/**
	 * The read order must match writeToParcel. Enum valueOf throws IllegalArgumentException for a
	 * string that is not a constant name and NullPointerException for null.
	 */
	public static final Parcelable.Creator<DlnaUploadTransferProgressInfo> CREATOR = new Parcelable.Creator<DlnaUploadTransferProgressInfo>() {
        public DlnaUploadTransferProgressInfo createFromParcel(Parcel source) {
        	DlnaUploadTransferProgressInfo progressinfo = new DlnaUploadTransferProgressInfo();
        	progressinfo.setTransferStatus(ETransferProgressInfo.valueOf(source.readString()));
        	progressinfo.setTransferLength(source.readString());
        	progressinfo.setTransferTotal(source.readString());
            return progressinfo;
        }

        public DlnaUploadTransferProgressInfo[] newArray(int size) {
            return new DlnaUploadTransferProgressInfo[size];
        }
    };


    /**
     * 返回状态.
     * @return - 状态
     */
    public ETransferProgressInfo getTransferStatus()
    {
        return this.transferStatus;
    }
    
    /**
     * 设置状态.
     */
    public void setTransferStatus(ETransferProgressInfo status)
    {
    	 this.transferStatus = status;
    }
    
    /**
     * 返回文件长度.
     * @return - 文件长度
     */
    public String getTransferLength()
    {
        return this.transferLength;
    }
    
    /**
     * 设置文件长度.
     */
    public void setTransferLength(String transferLength)
    {
    	 this.transferLength = transferLength;
    }
    
    /**
     * 返回文件总长度.
     * @return - 文件总长度
     */
    public String getTransferTotal()
    {
        return this.transferTotal;
    }
    
    /**
     * 设置文件总长度.
     */
    public void setTransferTotal(String transferTotal)
    {
    	 this.transferTotal = transferTotal;
    }
    

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // transferStatus must be set before parceling, because calling toString on null throws
        // NullPointerException. The reading side passes this string to valueOf, so it must be the
        // constant's name, which the default enum toString returns.
        dest.writeString(transferStatus.toString());
        dest.writeString(transferLength);
        dest.writeString(transferTotal);
	}
}
