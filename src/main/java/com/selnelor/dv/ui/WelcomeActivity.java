/*
 * Splash screen that clears stale downloaded APK files, starts an app update check and loads
 * preferences, then opens DeviceManageActivity once the update dialog is dismissed. The activity
 * registers itself as the UpdateManager's dismiss listener, and dialogDismissListener stretches
 * the stay to at least one second from when the check began. onDestroy unregisters the listener
 * and stops the update.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.updateapp.UpdateManager;

import java.io.File;

/**
 * 应用程序的欢迎界面，检查APP更新后进入设备管理界面
 */
public class WelcomeActivity extends Activity implements UpdateManager.IAppUpdateDialogDismissListener{
	
	private static final String TAG = "WelcomeActivity";
	private UpdateManager manager; //更新软件
	private long updateStartTime; //软件更新时长
	private long updateEndTime; //软件更新时长

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		deleteLocalApk();

		//检查更新APP版本
		manager = new UpdateManager(this);
		// The start time is taken and the listener registered before checkUpdate, so the dismiss
		// callback and its timing reference are both in place when the check starts.
		updateStartTime = System.currentTimeMillis();
		manager.registerAppUpdateDialogDismissListener(this);
		manager.checkUpdate(false);
		
		G.dv.loadLocalPreferences(this);
		G.dmc.setContext(getApplicationContext());
	}
	

    @Override
    protected void onDestroy() {
        if (manager != null) {
            manager.unRegisterAppUpdateDialogDismissListener();
            manager.stopUpdateApp();
        }
        super.onDestroy();
    }

    /**
     * 删除版本不高于当前版本的本地APK文件
     */
    private void deleteLocalApk() {
        String ApkLocalUpdatePath = Utility.getLocalDataPath(getApplicationContext()) + "/download/apk";

        // If the package lookup fails, versionCode stays 0, so only files whose parsed version is
        // 0 or lower are deleted.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        File file = new File(ApkLocalUpdatePath);
        if (file != null && file.exists()) {
            String[] list = file.list();
            int nStart, nEnd;
            int vCode;

            for (int i = 0; i < list.length; i++) {
                try {
                    nStart = list[i].lastIndexOf("_");
                    if (nStart < 0)
                        continue;
                    nStart = nStart + 1;
                    nEnd = list[i].lastIndexOf(".");
                    if (nEnd < nStart)
                        continue;

                    // Version is the text between the last "_" and the last "."; for "app_12.apk"
                    // vCode is 12. Names where "." comes before "_" are skipped.
                    vCode = Integer.parseInt(list[i].substring(nStart, nEnd));

                    // Files newer than the installed app are kept and equal or older ones are
                    // deleted. With installed version 12, "app_13.apk" stays and "app_12.apk"
                    // goes.
                    if (vCode > versionCode)
                        continue;

                    File fdel = new File(ApkLocalUpdatePath + "/" + list[i]);
                    if (!fdel.delete()) {
                        Log.d(TAG, list[i] + " delete failed");
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric version segment only skips that file; the loop goes on with
                    // the next one.
                    e.printStackTrace();
                }
            }
        }
    }
	
	@Override
	public void dialogDismissListener() {
		updateEndTime = System.currentTimeMillis();
		// Keeps the welcome screen up for at least 1000 ms from the start of the check. A
		// dismissal after 300 ms gives a 700 ms delay; after 1500 ms it gives -500, which is
		// clamped to 0.
		long deltaTime = 1000L - (updateEndTime - updateStartTime);
		if (deltaTime < 0)
			deltaTime = 0;
		 
		new Handler().postDelayed(new Runnable() {
	 			public void run() {
	 				Log.i(TAG, "----------------DialogDismissListener");
					Intent mainIntent = new Intent();
					mainIntent.setClass(WelcomeActivity.this, DeviceManageActivity.class);
					startActivity(mainIntent);
					// finish removes the welcome screen, so going back from the device screen does
					// not return here.
					finish();
	 			}
	 	}, deltaTime);
	}

}
