/*
 * Shows this app's version and build date, both parsed from the package versionName, and checks a
 * server for a newer client. A click on the check-update view starts a background thread that
 * calls UpgradeManager.getServerInfo. The thread keeps the reply in the serverInfo field and then
 * posts a success or failure message to the handler. On the main thread the handler either opens
 * DownloadActivity with the reply or shows a network error toast. The field must be written before
 * the message is sent, because the handler reads it.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.updateapp.DownloadActivity;
import com.selnelor.dv.updateapp.UpgradeManager;

public class AboutClientActivity extends Activity {
	
	/**
	 * These codes only name the outcome; the reply text itself travels through serverInfo, not
	 * through the message.
	 */
	private static final int MSG_GET_SERVER_INFO_SUCCESS 	= 0x1001;
	private static final int MSG_GET_SERVER_INFO_FAILED 	= 0x1002;
	
	private TextView textClientVersion;
	private TextView textBuildDate;
	private TextView textCheckUpdate;
	
	private PackageManager pm;
	private PackageInfo pi;
	
	/**
	 * Written by the worker thread and read by the handler after the success message arrives.
	 */
	private String serverInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_client);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		
		pm = getPackageManager();
		
		findViews();
		setTextViews();
		textCheckUpdate.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void findViews() {
		textClientVersion = (TextView) findViewById(R.id.textClientVersion);
		textBuildDate = (TextView) findViewById(R.id.textBuildDate);
		textCheckUpdate = (TextView) findViewById(R.id.textCheckUpdate);
	}
	
	private void setTextViews() {
		try {
			// Flags 0 asks only for basic package information, which is enough for versionName.
			pi = pm.getPackageInfo(getPackageName(), 0);
			String versionName = "";
			versionName = pi.versionName;
			// Example: versionName "2.1-build12345678" gives minusPos 3, client version "2.1" and
			// build date "12345678", the last 8 characters. With no '-' or a leading '-', neither
			// view is set.
			int  minusPos = versionName.indexOf('-');
			if (minusPos > 0) {
				String clientVersion = versionName.substring(0, minusPos);
				String buildDate = versionName.substring(versionName.length() - 8);
				textClientVersion.setText(clientVersion);
				textBuildDate.setText(buildDate);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The network call runs off the main thread; every click starts its own new thread.
			new Thread() {
				@Override
				public void run() {
					serverInfo = UpgradeManager.getServerInfo();
					// Only a reply starting with "[{", the start of a JSON array of objects,
					// counts as success; null or any other text is treated as failure.
					if (serverInfo != null && serverInfo.startsWith("[{")) {
						// check finished, go to DownloadActivity
						handler.sendEmptyMessage(MSG_GET_SERVER_INFO_SUCCESS);					
					} else {
						// failed to get server info
						handler.sendEmptyMessage(MSG_GET_SERVER_INFO_FAILED);					
					}
				}
			}.start();
		}
	};
	
	/**
	 * Created as a field while the activity is built on the main thread, so the no-argument
	 * Handler binds to the main looper and can touch views and start activities.
	 */
	private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_GET_SERVER_INFO_SUCCESS:
            	Intent intent = new Intent(AboutClientActivity.this, DownloadActivity.class);
            	// DownloadActivity reads the reply under the key "ServerInfo".
            	intent.putExtra("ServerInfo", serverInfo);
            	startActivity(intent);
                break;
            case MSG_GET_SERVER_INFO_FAILED:
                Toast.makeText(AboutClientActivity.this, 
                		R.string.get_server_info_fail_check_network, 
                		Toast.LENGTH_SHORT).show();
                break;
            }
            super.handleMessage(msg);
        };
    };
}
