/*
 * Shows a list of actions for one previewed file, titled with the file name taken from the
 * OriFileName path extra. Intent flags can hide the download, share and push rows, and onResume
 * decides push visibility again. Every row and the cancel button share one listener. That listener
 * maps the tapped view to an operation code, returns the code with dlgType 1 under RESULT_OK, and
 * finishes.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;

/**
 * File Action Dialog for Preview
 */
public class PopupWinforPreviewActivity extends Activity {
	/* origin picture path */
	private String strOriImage = null;
	/* download button view */
	private LinearLayout linePopupDownload;
	/* share button view */
	private LinearLayout linePopupShare;
	/* delete button view */
	private LinearLayout linePopupDelete;
	/* file info button view */
	private LinearLayout linePopupFileInfo;
	/* push button view */
	private LinearLayout linePopupPush;

	/* download button visibility */
	private boolean bDownloadVisiable = false;
	/* share button visibility */
	private boolean bShareVisiable = false;
	/* push button visibility */
	private boolean bPushVisiable = false;

	/* cancel button view */
	private Button btnPopupUndo;
	/* title text view */
	private TextView tvPopupTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_file_action);
		Intent intent = getIntent();
		strOriImage = intent.getStringExtra("OriFileName");
		// Download defaults to hidden when its extra is absent, while share and push default to
		// visible.
		bDownloadVisiable = intent.getBooleanExtra("bDownloadVisiable", false);
		bShareVisiable = intent.getBooleanExtra("bShareVisiable", true);
		bPushVisiable = intent.getBooleanExtra("bPushVisiable", true);
		findView();
		linePopupDownload.setOnClickListener(new onClickListenerApply());
		linePopupShare.setOnClickListener(new onClickListenerApply());
		linePopupDelete.setOnClickListener(new onClickListenerApply());
		linePopupFileInfo.setOnClickListener(new onClickListenerApply());
		linePopupPush.setOnClickListener(new onClickListenerApply());
		btnPopupUndo.setOnClickListener(new onClickListenerApply());
	}

	@Override
	protected void onResume() {
		// Runs after onCreate, so this check overrides the bPushVisiable flag: push is shown
		// whenever G.dv.ip differs from G.DEFAULTE_IP, even if the caller passed false.
		if (!G.dv.ip.equals(G.DEFAULTE_IP))
			linePopupPush.setVisibility(View.VISIBLE);
		else
			linePopupPush.setVisibility(View.GONE);
		super.onResume();
	}

	private void findView() {
		linePopupDownload = (LinearLayout) findViewById(R.id.ibdownload);
		linePopupShare = (LinearLayout) findViewById(R.id.ibshare);
		linePopupDelete = (LinearLayout) findViewById(R.id.ibdelete);
		linePopupFileInfo = (LinearLayout) findViewById(R.id.ibfileInfo);
		linePopupPush = (LinearLayout) findViewById(R.id.ibPush);

		btnPopupUndo = (Button) findViewById(R.id.btnDialogCancel);
		tvPopupTitle = (TextView) findViewById(R.id.tvDialogTitle);

		// Keeps the text after the last slash, so a/b/c.jpg gives the title c.jpg; a name without
		// a slash is shown whole, because lastIndexOf returns -1 and substring starts at 0.
		tvPopupTitle.setText(strOriImage.substring(strOriImage.lastIndexOf("/") + 1));
		if (!bPushVisiable)
			linePopupPush.setVisibility(View.GONE);
		if (!bDownloadVisiable)
			linePopupDownload.setVisibility(View.GONE);
		if (!bShareVisiable)
			linePopupShare.setVisibility(View.GONE);

	}

	/* returns the operation type of the clicked view: 0-none,1-delete,2-share,3-download,4-file info,5-push */
	private class onClickListenerApply implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any id outside these six leaves the dialog open with no result set.
			switch (v.getId()) {
			case R.id.ibdownload: {
				setResultForActivity(3);
				finish();
				break;
			}
			case R.id.ibshare: {
				setResultForActivity(2);
				finish();
				break;
			}
			case R.id.ibdelete: {
				setResultForActivity(1);
				finish();
				break;
			}
			case R.id.ibfileInfo: {
				setResultForActivity(4);
				finish();
				break;
			}
			case R.id.ibPush: {
				setResultForActivity(5);
				finish();
				break;
			}
			case R.id.btnDialogCancel: {
				// Cancel still reports RESULT_OK, so callers can tell it apart only by the code 0.
				setResultForActivity(0);
				finish();
				break;
			}
			default:
				break;
			}
		}
	}

	private void setResultForActivity(int nTypeOperate) {
		Intent intent = new Intent();
		intent.putExtra("dlgType", 1);
		intent.putExtra("oprateType", nTypeOperate);
		setResult(RESULT_OK, intent);
	}
}
