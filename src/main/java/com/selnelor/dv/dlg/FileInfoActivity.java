/*
 * Shows a no-title dialog listing a file's name, size, modification time and storage path, each
 * copied as a string from the launching intent's extras, and closes when Cancel is pressed.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnelor.dv.R;

/**
 * File Information Dialog
 */
public class FileInfoActivity extends Activity {

	private Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_file_info);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		btnCancel = (Button) this.findViewById(R.id.btnDialogCancel);
		((TextView) findViewById(R.id.ibfilename)).setText(intent
				.getStringExtra("Filename"));
		((TextView) findViewById(R.id.ibfilesize)).setText(intent
				.getStringExtra("FileSize"));
		((TextView) findViewById(R.id.ibmodifyTime)).setText(intent
				.getStringExtra("ModifyTime"));
		((TextView) findViewById(R.id.ibstoragepath)).setText(intent
				.getStringExtra("StoragePath"));
		SetCancelClickListener();
	}

	private void SetCancelClickListener() {
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult call is made here, so the caller receives the activity's default
				// canceled result.
				finish();
			}
		});
	}
}
