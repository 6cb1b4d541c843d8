/*
 * Contract for a bitmap cache keyed by URL. Callers read synchronously with get or getFromMemory,
 * or start an asynchronous load with loadBitmap, whose result or timeout comes back through
 * LoaderCallback. The remaining methods cancel loads and clear memory, file or per-component
 * caches.
 */
package com.huawei.android.multiscreen.dlna.sdk.cache;

import android.graphics.Bitmap;

/**
 * 
 * <iBitmapCache接口类
 */
public interface IBitmapCache {
    
	/**
	 * <根据文件的url获取图片
	 * @param url
	 */
	public Bitmap get(String url);
	 /**
     * <异步缓存disk图片
     * @param url
     */
	public void loadBitmap(String url, LoaderCallback callback);
	
	 /**
     * <中断指定图片的异步下载
     * @param url
     */
	public void cancelLoaderBitmap(String url);
	
	/**
     * <清除本componentid的缓存
     */
	 public void cleanCache(String componentID);
	 
	   
    /**
     * <清除本数据缓存内存
     */
    public void cleanMemonryCache();
    
	/**
     * <清除文件缓存
     */
	 public void cleanFileCache();
 
	 
	 /**
	  * <终止所有的异步加载线程
	  */
	 public void removeAllBitmapDownloadTasks();
	 public Bitmap getFromMemory(String url);
	 
	 /**
	 * 设置填充图像的宽高。
	 * 
	 * @param bitmapLength bitmap的宽度
	 */
	 public void setBitmapSize(int bitmapLength);
	 /**
	     * <异步缓存disk图片回调接口类
	     */
	 public interface LoaderCallback {
			 
			/**
			 * Receives the loaded bitmap for the url that was passed to loadBitmap.
			 */
			public void onLoaded(String url, Bitmap bitmap);
			/**
			 * Reports that the load for url did not finish in time; no bitmap is supplied.
			 */
			public void onTimeout(String url);
	 }
}
