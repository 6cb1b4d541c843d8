/*
 * Dialog-styled screen for changing the device's Wi-Fi name and password. The name is always
 * prefixed "himc_", shown as a fixed label, and the current suffix is prefilled. Apply stores ssid
 * and pwd in fields, starts a worker thread that calls G.dv.setWifiSsidPassword, and closes the
 * screen. One second after that call returns, the handler drops the saved network and device
 * record for the last connected SSID and brings up DeviceManageActivity. A non-empty password
 * shorter than 8 characters disables Apply.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

public class ModifyWifiActivity extends Activity{

	private static final String TAG = "ModifyWifiActivity";
	private static final int MSG_MODIFY_RESULT = 0;
	private EditText etSSID;
	private EditText etPassword;
	private Button btnApply;
	private Button btnCancel;
	private TextView txtWifiStart;
	private String ssid;
	private String pwd;

	/**
	 * One thread object per activity instance; it reads ssid and pwd, which the Apply click sets
	 * before starting it.
	 */
	private Thread threadModifyWifi = new Thread() {
		public void run() {
			G.dv.setWifiSsidPassword(ssid, pwd);
			// The result step is posted 1000 ms after the device call returns.
			handler.sendEmptyMessageDelayed(MSG_MODIFY_RESULT, 1000);
		}
	};
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_MODIFY_RESULT:
				HiWifiManager hiWifimanager = new HiWifiManager(
						ModifyWifiActivity.this);
				String strSSID = hiWifimanager
						.getLastConnectDeviceInfo();
				// The stored configuration and device record for the last connected SSID are
				// removed, because they hold the old name and password.
				hiWifimanager.clearConfigure(strSSID);
				hiWifimanager.removeDeviceInfo(strSSID);
				Log.d(TAG, "strSSID:" + strSSID);
				Intent switchIntentAct = new Intent(
						ModifyWifiActivity.this, DeviceManageActivity.class);
				// If DeviceManageActivity is already in the task, the activities above it are
				// closed and it comes to the front.
				switchIntentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(switchIntentAct);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_wifi);
		txtWifiStart = (TextView) findViewById(R.id.txtWifiStart);
		etSSID = (EditText) findViewById(R.id.etSSID);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnApply = (Button) findViewById(R.id.btnDialogApply);
		btnCancel = (Button) findViewById(R.id.btnDialogCancel);
		txtWifiStart.setText("himc_");
		// The suffix starts after the first underscore: "himc_car" prefills "car" and "himc_a_b"
		// prefills "a_b". A name without an underscore leaves the field empty.
		if (G.dv.prefer.wifiSSID.contains("_")) {
			etSSID.setText(G.dv.prefer.wifiSSID.substring(G.dv.prefer.wifiSSID
					.indexOf("_") + 1));
			etSSID.setSelection(etSSID.getText().length());
		} else {
			etSSID.setText("");
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});
		btnApply.setEnabled(true);
		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String dvName = etSSID.getText().toString().trim();
				if (TextUtils.isEmpty(dvName)) {
					// An empty name gives the bare "himc" with no underscore.
					ssid = "himc";
				} else {
					ssid = "himc_" + dvName;
				}

				pwd = etPassword.getText().toString();
				// Start runs only if the thread is not already running, so repeated taps do not
				// start a second call while one is in progress.
				if (!threadModifyWifi.isAlive()) {
					threadModifyWifi.start();
				}
				finish();
			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// Example: lengths 1 to 7 disable Apply, while 0 (no password) and 8 or more enable
			// it.
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// a non-empty password needs at least 8 characters
				if (s.length() > 0 && s.length() < 8) {
					btnApply.setEnabled(false);
				} else
					btnApply.setEnabled(true);
			}

			public void afterTextChanged(Editable sb) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
