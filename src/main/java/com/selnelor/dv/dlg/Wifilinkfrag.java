/*
 * Dialog fragment showing a Wi-Fi network's details and offering cancel, forget and connect
 * actions. newInstance packs the key and code lists, the SSID and two flags into the arguments.
 * onCreateView reads these back to fill the info view and set up the buttons. Forget and connect
 * dismiss the dialog and, when setHanlder has supplied a handler, post a message to it; without a
 * handler they just close.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.dv.ui.HiwifiInfoScrollView;

import java.util.ArrayList;

/**
 * Wifi information Dialog
 */

public class Wifilinkfrag extends DialogFragment {

	private Handler mHandler;
	/* connection state */
	private int mConnect;
	private boolean mBhideConnect;
	/* wifi ssid */
	private String mStrSSID;

	public static Wifilinkfrag newInstance(ArrayList<String> listKey,
			ArrayList<String> listCode, boolean bConnect, boolean bHideConnect,
			String strSSID) {
		Wifilinkfrag wifiLinkfrag = new Wifilinkfrag();
		Bundle argsMent = new Bundle();
		argsMent.putStringArrayList("ListKey", listKey);
		argsMent.putStringArrayList("ListCode", listCode);
		argsMent.putString("SSID", strSSID);
		argsMent.putBoolean("bConnect", bConnect);
		argsMent.putBoolean("hideConnect", bHideConnect);
		wifiLinkfrag.setArguments(argsMent);
		return wifiLinkfrag;
	}

	/**
	 * Must be called before the user taps forget or connect. The handler is not kept in the
	 * arguments, so a fragment recreated by the system has none until this is called again.
	 */
	public void setHanlder(Handler handler) {
		mHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wifi_set_connect, container, false);
		HiwifiInfoScrollView hiwifiInfoScroll = (HiwifiInfoScrollView) v
				.findViewById(R.id.hi_wifi_info);
		TextView tvDlgTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
		Button btnUndo = (Button) v.findViewById(R.id.ibUndo);
		Button btnForget = (Button) v.findViewById(R.id.ibforget);
		Button btnConnect = (Button) v.findViewById(R.id.ibConnect);
		View vBreakline = (View) v.findViewById(R.id.ibbreakline);
		Bundle argsMent = getArguments();
		ArrayList<String> listKey = argsMent.getStringArrayList("ListKey");
		ArrayList<String> listCode = argsMent.getStringArrayList("ListCode");
		hiwifiInfoScroll.setKeyAndCode(listKey, listCode);
		mStrSSID = argsMent.getString("SSID");
		mBhideConnect = argsMent.getBoolean("hideConnect");
		if (!mBhideConnect) {
			// Stores 2 when connected and 1 otherwise, and this value is later sent as arg1. When
			// not connected, the button label switches to the disconnect string; otherwise the
			// layout's own label stays.
			mConnect = argsMent.getBoolean("bConnect") ? 2 : 1;
			if (mConnect == 1) {
				btnConnect.setText(R.string.disconnect);
			}
		} else {
			// With the connect button hidden, mConnect stays at its default of 0, but it can no
			// longer be sent.
			btnConnect.setVisibility(View.GONE);
			vBreakline.setVisibility(View.GONE);
		}
		tvDlgTitle.setText(mStrSSID);

		btnUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		btnForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					// what 3 marks forget and carries the SSID in obj, while the connect button
					// uses what 2.
					msg.what = 3;
					msg.obj = mStrSSID;
					mHandler.sendMessage(msg);
				}
			}
		});
		btnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.arg1 = mConnect;
					msg.obj = null;
					mHandler.sendMessage(msg);
				}
			}
		});
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Drops the title bar and ignores touches outside the dialog, so only its buttons or back
		// can close it.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}
}
