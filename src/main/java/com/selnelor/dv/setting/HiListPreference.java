/*
 * A list preference that shows its choices in a CustomDialog instead of the standard list dialog.
 * mSelect holds the index of the current value; it marks the highlighted row and is used to skip
 * reporting an unchanged pick. A new pick only goes to callChangeListener, and nothing is stored
 * here, so the change listener must call setValue for the summary and selection to change.
 */
package com.selnelor.dv.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.selnelor.dv.R;
import com.selnelor.dv.dlg.CustomDialog;

public class HiListPreference extends ListPreference {
	
	private static final String TAG = "HiListPreference";
	/**
	 * Index into both getEntries and getEntryValues; it stays 0 until setValue runs.
	 */
	private int mSelect = 0;

	public HiListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onClick() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
		builder.setTitle(getTitle().toString());
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setCurSelected(mSelect);
		builder.setEntres(getEntries(), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the row that is already selected reports nothing.
				if (position != mSelect) {
					// The boolean result is ignored, so the value is never stored here, whatever
					// the listener returns.
					callChangeListener(getEntryValues()[position]);
				}
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		CharSequence[] entryValues = getEntryValues();
		CharSequence[] entries = getEntries();
		// A value missing from the entry values falls back to index 0. For example, entryValues
		// {"a","b"} with value "c" shows the first entry as the summary.
		mSelect = 0;
		for (int i = 0, count = entryValues.length; i < count; i++) {
			if (value.equals(entryValues[i])) {
				mSelect = i;
				break;
			}
		}
		setSummary(entries[mSelect]);
		Log.d(TAG, "Value:"+value+", Summary:"+entries[mSelect]);
	}

}
