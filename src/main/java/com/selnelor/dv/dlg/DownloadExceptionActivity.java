/*
 * Shows a no-title dialog telling the user how many files clash with existing ones and asking how
 * to handle them. Two tappable rows act as a radio pair that sets mOption to 1 or 2, while Skip
 * forces 3. Skip and OK both put the choice in a RESULT_OK intent with dlgType 5 and finish.
 * mOption survives recreation through the saved instance state.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnelor.dv.R;

/**
 * Download Exception Dialog
 */
public class DownloadExceptionActivity extends Activity {
	/* download option;1-overload,2-rename,3-skip */
	private int mOption = 1;
	private TextView tvContent;
	private LinearLayout btRename;
	private LinearLayout btReload;
	private TextView btSkip;
	private TextView btOK;
	private RadioButton rbReload;
	private RadioButton rbRename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadfile_exception);
		initView();
		// The count comes from the SameFileCount extra and falls back to 0 when the caller leaves
		// it out.
		tvContent.setText(String.format(getString(R.string.exception_content),
				getIntent().getIntExtra("SameFileCount", 0)));
		btRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rbReload.setChecked(false);
				rbRename.setChecked(true);
				btReload.setClickable(true);
				// The selected row is made unclickable, so only the other row reacts and the two
				// radio buttons stay mutually exclusive.
				btRename.setClickable(false);
				mOption = 2;
			}
		});
		btReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rbReload.setChecked(true);
				rbRename.setChecked(false);
				btReload.setClickable(false);
				btRename.setClickable(true);
				mOption = 1;
			}
		});
		btSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOption = 3;
				// mOption is set before the result is built, so skip wins over any row chosen
				// earlier.
				setReturnForResult();
				finish();
			}
		});
		btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the current choice, which is 1 if the user never touched either row.
				setReturnForResult();
				finish();
			}
		});
	}

	private void initView() {
		tvContent = (TextView) this.findViewById(R.id.ibContent);
		btRename = (LinearLayout) this.findViewById(R.id.ibrename);
		btReload = (LinearLayout) this.findViewById(R.id.ibover_load);
		rbRename = (RadioButton) this.findViewById(R.id.rbrename);
		rbReload = (RadioButton) this.findViewById(R.id.rboverload);
		btSkip = (TextView) this.findViewById(R.id.ibUndo);
		btOK = (TextView) this.findViewById(R.id.ibConfirm);
	}

	private void setReturnForResult() {
		Intent intent = new Intent();
		intent.putExtra("dlgType", 5);
		intent.putExtra("Option", mOption);
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so it replaces the default of 1 with the option chosen before
		// recreation.
		mOption = savedInstanceState.getInt("mOption");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mOption", mOption);
		super.onSaveInstanceState(outState);
	}
}
