/*
 * Lists the firmware packages stored locally that fit the connected device, and uploads the one
 * the user picks while a progress dialog shows how far it has got. Each row's button starts a
 * worker thread that calls UpgradeManager.uploadFirmware. The listener callbacks run on that
 * thread, so they only post messages to a Handler, and the Handler updates the dialog on the UI
 * thread. On success the app returns to DeviceManageActivity. The list is rebuilt on every
 * onStart, so packages added while the screen was hidden show up.
 */
package com.selnelor.dv.updateapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

public class UpgradeFirmwareActivity extends Activity{
	private static final String TAG = "UpgradeFirmwareActivity";
	
	/**
	 * Values of Message.what posted by uploadListener. Only MSG_UPLOAD_PROGRESS carries data, with
	 * arg1 as the total bytes and arg2 as the bytes sent so far.
	 */
	private static final int MSG_UPLOAD_PROGRESS = 10001;
	private static final int MSG_UPLOAD_SUCCESS  = 10002;
	private static final int MSG_UPLOAD_FAILED   = 10003;
	private static final int MSG_UPLOAD_CANCELED = 10004;
	
	// UI
	private ListView listViewPackage;
	/**
	 * Built once in onCreate, shown each time an upload starts, and dismissed by the Handler on
	 * success or failure.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * A Handler made without a Looper binds to the thread that creates it. This field is set while
	 * the activity is built on the main thread, so handleMessage may touch views even when the
	 * upload thread sent the message.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_UPLOAD_PROGRESS :
				// The maximum is set again on every message, because the total is only known once
				// uploadFirmware has read the file length. For example, arg1 = 2500 and arg2 =
				// 1024 fill the bar to about 41%.
				progressDialog.setMax(msg.arg1);
				progressDialog.setProgress(msg.arg2);
				break;
			case MSG_UPLOAD_SUCCESS :
				progressDialog.dismiss();
				Toast.makeText(UpgradeFirmwareActivity.this, R.string.upload_success, Toast.LENGTH_SHORT).show();
				
				Intent activityIntent = new Intent(UpgradeFirmwareActivity.this, DeviceManageActivity.class);
				// CLEAR_TOP finishes every activity above an existing DeviceManageActivity, this
				// one included, so Back does not return to the upgrade list.
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(activityIntent);
				break;
			case MSG_UPLOAD_FAILED :
				progressDialog.dismiss();
				Toast.makeText(UpgradeFirmwareActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Called on the upload thread. Every callback copies its data into a Message and never touches
	 * a view directly.
	 */
	private final UpgradeManager.UploadListener uploadListener = new UpgradeManager.UploadListener() {
		
		@Override
		public void onUploading(int total, int progress) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPLOAD_PROGRESS;
			msg.arg1 = total;
			msg.arg2 = progress;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onUploadSuccess() {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPLOAD_SUCCESS;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onUploadFailed() {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPLOAD_FAILED;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onUploadCanceled() {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPLOAD_CANCELED;
			handler.sendMessage(msg);
		}
	};
	
	private UpgradeManager upgradeManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_firmware);

		ActionBar actionBar = getActionBar();
		if(null != actionBar){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		
		upgradeManager = new UpgradeManager();
		// This one manager is shared by the upload thread and the dialog's cancel button. The
		// listener must be set before any upload starts, or progress and results are dropped.
		upgradeManager.setUploadListener(uploadListener);
		
		listViewPackage = (ListView) findViewById(R.id.listViewPackage);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.upload_title));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// With back-key dismissal off, the negative button is the only way to leave the dialog
		// during an upload.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This only raises a flag. The upload thread checks it before each 1024-byte read,
				// so it stops after the chunk it is writing.
				upgradeManager.stopUpload();
			}
		});
	}
	
	String[] packages;
	@Override
	protected void onStart() {
		// Rescanned on every onStart, so the list follows the files now in the upgrade directory.
		packages = UpgradeManager.getMatchedFirmware(this, G.dv.deviceAttr);
		
		LocalFirmwareAdapter adapter = new LocalFirmwareAdapter(this);
		adapter.setDataSource(packages);
		listViewPackage.setAdapter(adapter);
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	/**
	 * setDataSource must be called before the adapter is attached, because getCount reads
	 * packages.length.
	 */
	class LocalFirmwareAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater inflater;
		private String[] packages;
		
		public LocalFirmwareAdapter(Context context){
			mContext = context;
			inflater = LayoutInflater.from(context);
		}
		
		public void setDataSource(String[] data){
			packages = data;
		}
		
		@Override
		public int getCount() {
			return packages.length;
		}

		@Override
		public Object getItem(int position) {
			return packages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse their ViewHolder. The click listener is set again on every bind, so
		 * a reused row uploads the file at its current position and not the one it first showed.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.local_firmware_item, null);
				holder = new ViewHolder();
				holder.textFirmwareName = (TextView) convertView.findViewById(R.id.textFirmwareName);
				holder.btnUpgradeFirmware = (Button) convertView.findViewById(R.id.btnUpgradeFirmware);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.textFirmwareName.setText((String) getItem(position));
			holder.btnUpgradeFirmware.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String filename = (String) getItem(position);
					
					// getUpgradePath always ends with '/', so the file name can be appended
					// directly.
					final String pathname = UpgradeManager.getUpgradePath(mContext) + filename;
					progressDialog.show();
					
					// upload on a worker thread, progress is reported through the listener
					new Thread(){
						@Override
						public void run() {
							upgradeManager.uploadFirmware(G.dv.ip, pathname);
						}
					}.start();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView  textFirmwareName;
			Button    btnUpgradeFirmware;
		}
	}
	
}
