/*
 * Shows the connected camera's chip, sensor, OS, hardware feature, firmware version and firmware
 * build date, and leads on to a firmware upgrade. onCreate binds the views and the upgrade click
 * listener. onStart then rebuilds the firmware details from G.dv.deviceAttr each time the screen
 * becomes visible and copies them into the views. The upgrade click asks UpgradeManager for
 * firmware packages matching the same device attributes. It opens UpgradeFirmwareActivity only
 * when at least one package comes back.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.updateapp.FirmwareInfo;
import com.selnelor.dv.updateapp.UpgradeFirmwareActivity;
import com.selnelor.dv.updateapp.UpgradeManager;

public class AboutCameraActivity extends Activity {
	
	/**
	 * Rebuilt in every onStart, so it reflects G.dv.deviceAttr as it was when the screen last
	 * became visible.
	 */
	private FirmwareInfo firmwareInfo;
	
	private TextView textDeviceChip;					// SOC芯片
	private TextView textDeviceSensor;					// 摄像头传感器
	private TextView textDeviceOS;						// 摄像头操作系统
	private TextView textFirmwareVersion;				// 固件版本号
	private TextView textBuildDate;						// 固件编译日期
	private TextView textHardwareFeature;				// 硬件特征
	
	private TextView textUpgradeFirmware;				// 升级固件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_camera);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		
		// Must run before the listener is attached and before onStart, because setTextViews writes
		// to these fields.
		findViews();
		textUpgradeFirmware.setOnClickListener(upgradeListener);
	}
	
	@Override
	protected void onStart() {
		// Runs on every start, not only on first creation, so coming back from another screen
		// re-reads the device attributes.
		firmwareInfo = FirmwareInfo.getInstanceFromDeviceAttr(G.dv.deviceAttr);
		setTextViews(firmwareInfo);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void findViews() {
		textDeviceChip = (TextView) findViewById(R.id.textDeviceChip);
		textDeviceSensor = (TextView) findViewById(R.id.textDeviceSensor);
		textDeviceOS = (TextView) findViewById(R.id.textDeviceOS);
		textFirmwareVersion = (TextView) findViewById(R.id.textFirmwareVersion);
		textBuildDate = (TextView) findViewById(R.id.textBuildDate);
		textUpgradeFirmware = (TextView) findViewById(R.id.textUpgradeFirmware);
		textHardwareFeature = (TextView) findViewById(R.id.textHardwareFeature);
	}
	
	private void setTextViews(FirmwareInfo firmwareInfo) {
		// A null result writes nothing, so the views keep whatever text the layout gave them.
		if (null != firmwareInfo) {
			textDeviceChip.setText(firmwareInfo.chip);
			textDeviceSensor.setText(firmwareInfo.sensor);
			textDeviceOS.setText(firmwareInfo.OS);
			textHardwareFeature.setText(firmwareInfo.hardwareFeature);
			textFirmwareVersion.setText(firmwareInfo.firmwareVersion);
			textBuildDate.setText(firmwareInfo.buildDate);
		}
	}
	
	private final View.OnClickListener upgradeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String[] packages = UpgradeManager.getMatchedFirmware(
					AboutCameraActivity.this, G.dv.deviceAttr);
			// A null result and an empty array both count as no matching firmware and show only a
			// toast.
			if (packages == null || packages.length == 0) {
				Toast.makeText(AboutCameraActivity.this, 
						R.string.no_matched_firmware_found, 
						Toast.LENGTH_SHORT).show();
			} else {
				// check finished, go to  UpgradeFirmwareActivity
				Intent intent = new Intent(AboutCameraActivity.this, UpgradeFirmwareActivity.class);
				// No extras are passed; the upgrade screen is started with a bare intent.
				startActivity(intent);
			}
		}
	};
}
