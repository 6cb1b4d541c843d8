/*
 * Dialog fragment asking for a password for the SSID given to newInstance, which it shows as the
 * title. A text watcher enables Connect only while the input holds at least 8 characters. Pressing
 * Connect dismisses the dialog and posts the typed text to the handler set through setHandler, if
 * one was set.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelor.dv.R;

public class Wifipasswdinputfrag extends DialogFragment {

	private EditText mEtPasswd;
	private Button mBtnConnect;
	private Handler mHandler;

	public static Wifipasswdinputfrag newInstance(String strSSID) {
		Wifipasswdinputfrag wifiPasswd = new Wifipasswdinputfrag();
		Bundle argsMent = new Bundle();
		argsMent.putString("SSID", strSSID);
		wifiPasswd.setArguments(argsMent);
		return wifiPasswd;
	}

	/**
	 * The handler is not kept in the arguments, so a recreated fragment sends nothing until this
	 * is called again.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Removes the title bar and keeps the dialog open on outside touches, so it closes only
		// through its buttons or back.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wifi_passwd_link, container, false);
		Bundle argsMent = getArguments();
		TextView tvTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
		mEtPasswd = (EditText) v.findViewById(R.id.etPasswd);
		Button btnUndo = (Button) v.findViewById(R.id.ibUndo);
		mBtnConnect = (Button) v.findViewById(R.id.ibConnect);
		btnUndo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// Until the first edit, Connect keeps whatever enabled state the layout defines.
		mEtPasswd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// passwords shorter than 8 characters cannot be submitted
				if (s.length() < 8)
					mBtnConnect.setEnabled(false);
				else
					mBtnConnect.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mBtnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					// Uses the same what 2 and arg1 2 that Wifilinkfrag's connect button sends for
					// a connected network, but here obj holds the password instead of null.
					msg.arg1 = 2;
					msg.obj = mEtPasswd.getText().toString();
					mHandler.sendMessage(msg);
				}
			}
		});
		tvTitle.setText(argsMent.getString("SSID"));
		return v;
	}
}
