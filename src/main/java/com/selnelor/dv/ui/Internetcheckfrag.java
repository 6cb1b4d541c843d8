/*
 * A retained, untitled dialog fragment that shows one of two waiting messages, picked by an
 * integer type passed through newInstance. Touching outside does not cancel it. Every key is
 * consumed, and key-down events go to an optional OnKeydownListener, so that listener alone
 * decides what keys such as back do.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selnelor.dv.R;

public class Internetcheckfrag extends DialogFragment {
	
	private static final String TAG = "Internetcheckfrag";
	OnKeydownListener mOnKeydownlisten;
	public static Internetcheckfrag newInstance(int nDataType) {
		Internetcheckfrag interCheckDlg = new Internetcheckfrag();
		Bundle args = new Bundle();
		// The key "dateType" must match the one read in onCreateView.
		args.putInt("dateType", nDataType);
		interCheckDlg.setArguments(args);
		return interCheckDlg;
	}
	
	public void setOnkeydownListen(OnKeydownListener onKeydownlisten) {
		mOnKeydownlisten = onKeydownlisten;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.check_internet, container, false);
		TextView tvMsg = (TextView) v.findViewById(R.id.dlgFragMsg);
		// A missing argument defaults to 1. Values other than 1 and 2 leave the message text from
		// the layout.
		int nDataType  = getArguments().getInt("dateType", 1);
		switch (nDataType) {
		case 1:
			tvMsg.setText(R.string.check_internet);
			break;
		case 2:
			tvMsg.setText(R.string.link_dv);
			break;
		}
		
		Log.d(TAG, "onCreateView");
		return v;
	}

	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Log.d(TAG, "onCreateDialog");
		Dialog dlg = super.onCreateDialog(savedInstanceState);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setOnKeyListener(new  DialogInterface.OnKeyListener(){
				 

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.d(TAG, "keyCode:" + keyCode + "event.getAction():"
							+ event.getAction());
					if (mOnKeydownlisten != null) {
						// Only key-down events reach the listener; key-up events are swallowed
						// silently.
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							mOnKeydownlisten.onkeydown(keyCode, event);
					}					
					// Returning true for every key, back included, stops the dialog from closing
					// itself on a key press.
					return true;
				}

			});
		return dlg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps the listener field across configuration changes, since the
		// fragment object itself survives.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	public interface OnKeydownListener {
		void onkeydown(int keyCode, KeyEvent event);
	};

}
