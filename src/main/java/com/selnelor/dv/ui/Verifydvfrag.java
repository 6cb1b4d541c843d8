/*
 * Dialog fragment that shows an SSID as its title and offers two buttons. Each button closes the
 * dialog and, if a Handler was set, posts a message whose what is 1 for the undo button and 4 for
 * the verify button; the handler's owner decides what those codes mean. Build it with newInstance
 * so the SSID sits in the arguments that onCreateView reads, and call setHandler before any tap
 * for the result to be delivered.
 */
package com.selnelor.dv.ui;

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

public class Verifydvfrag extends DialogFragment{
	
	private Handler mHandler;
	
	/**
	 * The SSID is passed in the arguments Bundle under "SSID" rather than through a constructor,
	 * so it is still there when the fragment is re-created.
	 */
	public static Verifydvfrag newInstance(String strSSID) {
		Verifydvfrag vDV_frag = new Verifydvfrag();
        Bundle argsMent = new Bundle();
        argsMent.putString("SSID", strSSID);
        vDV_frag.setArguments(argsMent);
        return vDV_frag;
    }
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);

        // for be able to create custom layout views
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close it, so the dialog ends only through its two buttons or the
        // back key.
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wifi_verify_device, container, false);
		
		Bundle argsMent = getArguments();
		TextView textView = (TextView)v.findViewById(R.id.tvDialogTitle);
		textView.setText(argsMent.getString("SSID"));

		Button btnUndo = (Button)v.findViewById(R.id.ibUndo);
		Button btnReVerify  = (Button)v.findViewById(R.id.ibverify);
		btnUndo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the message is posted. With no handler set, the
				// tap only closes the dialog.
				dismiss();
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = null;
					mHandler.sendMessage(msg);
				}
			}
		});

		btnReVerify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 4;
					msg.obj = null;
					mHandler.sendMessage(msg);
				}
			}
		});
		return v;
    }
	
}
