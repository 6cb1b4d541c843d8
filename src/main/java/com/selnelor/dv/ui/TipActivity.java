/*
 * Shows one of two info screens, chosen by the intent action. "About app" shows the app version,
 * and its update button asks UpdateManager to check for a new app. "About camera" shows the
 * device's hardware and software versions. A background thread compares the firmware time stamp
 * saved in preferences with the one on the device. If the saved firmware is newer, the handler
 * reveals the update button. A click then either starts an upgrade from a matching downloaded .sw
 * file, or reconnects and starts the upgrade one second later through START_UPGRADE.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.DlgForProcessActivity;
import com.selnelor.dv.updateapp.UpdateManager;

import java.io.File;
import java.util.ArrayList;

public class TipActivity extends Activity {

	private static final String TAG = "TipActivity";
	
	private UpdateManager manager;
	
	private Button btnAppUpdate;
	
	private static final String ACTION_ABOUT_APP="android.intent.action.tipactivity.aboutapp";
	private static final String ACTION_ABOUT_CAMERA="android.intent.action.tipactivity.aboutcamera";
	private static final int START_UPGRADE=2;

	/**
	 * The visibility is worked out before the layout is inflated and applied once the button
	 * exists after setContentView.
	 */
	private int btnAppUpdateStatus=View.GONE;
	/**
	 * Set by the version-check thread and read by the click handler and by the START_UPGRADE
	 * message.
	 */
	private String mMirrorFile=null;
	
	/**
	 * The handler is created on the thread that builds the activity, so messages posted from the
	 * worker thread change the button on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
					case START_UPGRADE:
						Intent intent = new Intent(TipActivity.this,
								DlgForProcessActivity.class);
						ArrayList<String> listPath = new ArrayList<String>();
						// progressType 4 points the progress screen at the mirror copy under
						// HiDefine.MIRROR_PATH. The local-file path in the click handler uses 3
						// instead.
						intent.putExtra("progressType", 4);
						listPath.add(HiDefine.MIRROR_PATH + mMirrorFile);
						((ActionCamApp) getApplication()).setPathList(listPath);
						startActivity(intent);
						break;
					case 0:
					default:
						btnAppUpdate.setVisibility(View.VISIBLE);
						break;
				}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action=getIntent().getAction();
		String strTipContent = "";
		String title="";
		final Resources r=getResources();
		
		if(action!=null){
			if(action.equals(ACTION_ABOUT_APP)){
				manager=new UpdateManager(this);
				HiWifiManager mWifiManager = new HiWifiManager(this);
				String strConnectSSID=mWifiManager.getConnectWifiName();
				
				// The update button is hidden when no SSID is known or when the SSID starts with
				// "3516A".
				if(strConnectSSID != null && !strConnectSSID.startsWith("3516A"))
					btnAppUpdateStatus=View.VISIBLE;
				else
					btnAppUpdateStatus=View.GONE;
				
				title=r.getString(R.string.about_app);
				PackageManager pm = getPackageManager(); 
				try {
					PackageInfo pkinfo = pm.getPackageInfo(getPackageName(), 0);
					strTipContent = r.getString(R.string.app_name) + "\n\n" + r.getString(R.string.software_version)
							+ pkinfo.versionName + "\n";
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					strTipContent = r.getString(R.string.getver_failure);
				}
			}else if(action.equals(ACTION_ABOUT_CAMERA)){
				title=r.getString(R.string.about_camera);
				// There are three cases: no device attributes, only a software version, or a
				// hardware version with an optional software line after it.
				if (G.dv.deviceAttr == null) {
					strTipContent = r.getString(R.string.nodevice);
				} else if (G.dv.deviceAttr.hardVersion.isEmpty()) {
					if (G.dv.deviceAttr.softVersion.isEmpty())
						strTipContent = r.getString(R.string.getver_failure);
					else 
						strTipContent = r.getString(R.string.software_version) + G.dv.deviceAttr.softVersion;
				} else {
					strTipContent = r.getString(R.string.hardtware_version) + G.dv.deviceAttr.hardVersion;
					if (!G.dv.deviceAttr.softVersion.isEmpty()) 
						strTipContent += "\n" + r.getString(R.string.software_version) + G.dv.deviceAttr.softVersion;
				}
				// Compare the stored mirror version with the device firmware in the background
				new Thread(){
					@Override
					public void run() {
						// The check runs only when the device reports a software version, because
						// that version's prefix and its "_T" suffix drive everything below.
						if (G.dv.deviceAttr != null && !G.dv.deviceAttr.softVersion.isEmpty()) {
							SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(TipActivity.this);
							int nIndex,servertime,dvVertime;
							String strMirrorVersion=null;
							String strMirrorFile=null;
							// The software version prefix picks which stored version/file pair to
							// read. If neither prefix matches, both stay null and nothing happens.
							if (G.dv.deviceAttr.softVersion.startsWith(HiDefine.DV_VERSION_PRE_SUFFIX_imx117)) {
								strMirrorVersion = preference.getString(HiDefine.DV_MIRROR_VERSION_imx117, null);
								strMirrorFile = preference.getString(HiDefine.DV_MIRROR_FILE_imx117, null);
							} else if(G.dv.deviceAttr.softVersion.startsWith(HiDefine.DV_VERSION_PRE_SUFFIX_mn34220)) {
								strMirrorVersion = preference.getString(HiDefine.DV_MIRROR_VERSION_mn34220, null);
								strMirrorFile = preference.getString(HiDefine.DV_MIRROR_FILE_mn34220, null);
							}

							if (strMirrorVersion != null) {
								// Only numbers after "_T" are compared. For example, a stored
								// "A_T15" and a device "B_T12" give 15 > 12, so the button is
								// shown. A version without "_T" skips the comparison.
								if(!strMirrorVersion.contains(G.dv.deviceAttr.softVersion)){
									nIndex = strMirrorVersion.indexOf("_T");
									if (nIndex != -1) {
										servertime=Integer.parseInt(strMirrorVersion.substring(nIndex+"_T".length()));
										nIndex = G.dv.deviceAttr.softVersion.indexOf("_T");
										if (nIndex != -1) {
											dvVertime=Integer.parseInt(G.dv.deviceAttr.softVersion.substring(nIndex+"_T".length()));
											Log.d(TAG,"servertime:"+servertime+"dvVertime:"+dvVertime);
											if(servertime > dvVertime) {
												handler.sendEmptyMessage(0);
												mMirrorFile = strMirrorFile;
											}
										}
									}
								}
							}
						}

					}
				}.start();	
			
			}
		}
		
		setContentView(R.layout.tipactivity);
		
		TextView tipTitle=(TextView)findViewById(R.id.tvTipsTitle);
		tipTitle.setText(title);
		TextView tv = (TextView) findViewById(R.id.tvTipsAbout);
		tv.setText(strTipContent);
		
		btnAppUpdate=(Button)findViewById(R.id.btnAppUpdate);
		btnAppUpdate.setVisibility(btnAppUpdateStatus);
		btnAppUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String action=getIntent().getAction();
				if(action.equals(ACTION_ABOUT_CAMERA)) {
				if (mMirrorFile == null) {
					Log.d(TAG,"mirror file point is null");
				} else {
					File firmwareDir;
					String []files;
					String strFile=null;
					String strFirmwareDir=Utility.getLocalDataPath(TipActivity.this).getAbsolutePath()+"/download/firmware/";
					String IOSPath=null;

					firmwareDir=new File(strFirmwareDir);
					if(firmwareDir.exists()) {
						files=firmwareDir.list();
						if(files==null) {
							return;
						}
						Log.d(TAG,"IOSPath:strFirmwareDir"+strFirmwareDir);
						for(int n=0;n<files.length;n++) {
							// Every .sw file before the one named in mMirrorFile is deleted. The
							// loop stops at the first match, so files after it are kept.
							if(files[n].endsWith(".sw")) {
								Log.d(TAG,"firmwareDir:files[n]"+files[n]);
								if(mMirrorFile.contains(files[n])) {
									strFile=files[n];
									break;
								}else {
									File file=new File(strFirmwareDir+files[n]);
								    file.delete();
								}
								Log.d(TAG,"firmwareDir:mMirrorFile"+mMirrorFile);
							}
						}
						if(strFile!=null)
							IOSPath= strFirmwareDir+strFile;
					}

					if(IOSPath!=null) {
						Log.d(TAG,"IOSPath:"+IOSPath);
						Intent intent = new Intent(TipActivity.this,
								DlgForProcessActivity.class);
						ArrayList<String> listPath = new ArrayList<String>();
						intent.putExtra("progressType", 3);
						listPath.add(IOSPath);
						((ActionCamApp) getApplication()).setPathList(listPath);
						startActivity(intent);
						TipActivity.this.finish();
					} else {
						// No local file was found. On the default device IP the phone leaves the
						// camera Wi-Fi to reach the internet, opens device management, and after
						// one second posts START_UPGRADE.
						if (G.dv.ip.equals(G.dv.getDefaultIP())) {
							HiWifiManager hiWifiManager=new HiWifiManager(TipActivity.this);
							hiWifiManager.disconnectWifi();
							hiWifiManager.connectStartInternet();
						}
						Intent switchIntentAct = new Intent(TipActivity.this,DeviceManageActivity.class);
						switchIntentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						switchIntentAct.putExtra("bLoading", true);
						startActivity(switchIntentAct);
						handler.sendEmptyMessageDelayed(START_UPGRADE, 1000);
					}
				}
				}else if(action.equals(ACTION_ABOUT_APP)) {
					// The "about app" action only asks UpdateManager for an update check.
					if(manager!=null) 
						manager.checkUpdate(true);
				}
			}
			
		 });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is only created on the "about app" path, so it may be null here.
		if(manager!=null) {
			manager.stopUpdateApp();
		}
	}
}
