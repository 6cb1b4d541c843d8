/*
 * Codes for download messages: 1 and 2 set what as a status or progress message, and 11 to 13 are
 * status values carried in arg1.
 */
package com.huawei.android.multiscreen.dlna.sdk.download;

public class DownloadConst {
	/**
	 * 下载状态
	 */
	public static final int DownloadStutas  = 1;
	
	/**
	 * 下载进度
	 */
	public static final int DownloadProgress = 2;
	
	/**
	 * 下载失败
	 */
	public static final int DownloadFailed = 11;
	
	/**
	 * 下载完成
	 */
	public static final int DownloadFinished = 12;
	
	/**
	 * 下载中
	 */
	public static final int Dowloading = 13;
}
