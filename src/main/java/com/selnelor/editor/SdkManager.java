/*
 * Starts the editing SDK for the application, loads its effect library asynchronously into the
 * public arrays, and hands out one lazily built engine; release tears the SDK down.
 */
package com.selnelor.editor;

import android.content.Context;
import android.util.Log;

import com.lanlaza.nexeditorsdk.nexApplicationConfig;
import com.lanlaza.nexeditorsdk.nexClipEffect;
import com.lanlaza.nexeditorsdk.nexEffectLibrary;
import com.lanlaza.nexeditorsdk.nexEngine;
import com.lanlaza.nexeditorsdk.nexTheme;
import com.lanlaza.nexeditorsdk.nexTransitionEffect;

public class SdkManager {

	public nexEffectLibrary library;
	public nexTheme[] themes;
	public nexClipEffect[] clipEffects;
	public nexTransitionEffect[] transitions;

	private nexEngine mEngine;
	/**
	 * Static, so each new instance replaces the context that every instance's engine and library
	 * lookups use.
	 */
	private static Context mContext;

	public SdkManager(Context context) {

		mContext = context;

		nexApplicationConfig.createApp(mContext);
		nexApplicationConfig.init(mContext, "");
		// The library and the three arrays stay null until this callback runs, so readers must
		// wait for loading to finish.
		nexApplicationConfig.waitForLoading(mContext, new Runnable() {
			@Override
			public void run() {
				library = nexEffectLibrary.getEffectLibrary(mContext);
				themes = library.getThemes();
				clipEffects = library.getClipEffects();
				transitions = library.getTransitionEffects();
			}
		});
		Log.d("KineMaster", "KineMaster SDK Version: " + nexApplicationConfig.getSDKVersion());

	}

	public synchronized nexEngine getEngine() {
	    if( mEngine == null ){
	        mEngine = new nexEngine(mContext);
	    }
	    return mEngine;
	}

	public void release() {
		nexApplicationConfig.releaseApp();
	}
}
