/*
 * Abstract AsyncTask that takes no parameters or progress values and produces a Bitmap; subclasses
 * accept loader callbacks and a timeout flag.
 */
package com.huawei.android.multiscreen.dlna.sdk.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public abstract class BaseAsyncTask  extends AsyncTask<Void, Void, Bitmap>{
	public abstract void addLoaderCallback(IBitmapCache.LoaderCallback callback);
	public abstract void setTimeoutOccur(boolean isTimeoutOccur);
}
