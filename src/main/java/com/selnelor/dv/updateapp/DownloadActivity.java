/*
 * Lists the files named in the "ServerInfo" extra and downloads one of them at a time through
 * UpgradeManager behind a modal progress dialog. Tapping a row's button stores the returned
 * downloadId, starts a 250 ms polling loop on the handler and shows the dialog. Each poll reads
 * the progress for downloadId; when the two counts match, it installs the file if the system
 * reports a URI for it and posts MSG_DOWNLOAD_SUCCESS to end the loop. The cancel button and the
 * success message both stop polling, refresh the list and set downloadId back to -1.
 */
package com.selnelor.dv.updateapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.selnelor.dv.R;

import java.util.List;

public class DownloadActivity extends Activity {
    private static final String TAG = "DownloadActivity";
    private static final int MSG_QUERY_PROGRESS = 2001;
    private static final int MSG_DOWNLOAD_SUCCESS = 2002;
    private static final int MSG_REFRESH_UI = 2003;

    ServerFileAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * -1 means no download is in progress; success and cancel both set it back to this value.
     */
    long downloadId = -1;
    List<String> serverFileList;
    String serverInfo;
    private ListView listViewPackage;    

    /**
     * Created during activity construction, so its messages run on the main thread, the same
     * thread as the click listeners and the dialog's cancel button that also touch downloadId and
     * the dialog.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_PROGRESS:
                    if (progressDialog.isShowing()) {
                        // The next poll is queued before the checks, so the early return for
                        // unknown sizes still keeps polling. The loop ends only when the dialog is
                        // hidden or MSG_QUERY_PROGRESS is removed.
                        handler.sendEmptyMessageDelayed(MSG_QUERY_PROGRESS, 250);
                        int[] bytesAndStatus = UpgradeManager.getDownloadProgress(
                                DownloadActivity.this, downloadId);

                        // The code treats index 0 as the current count and index 1 as the total.
                        // Until both are positive the bar shows 0 of 100; for [500, 2000] it shows
                        // 500 of 2000.
                        if (bytesAndStatus[0] <= 0 || bytesAndStatus[1] <= 0) {
                            progressDialog.setMax(100);
                            progressDialog.setProgress(0);
                            return;
                        }

                        if (bytesAndStatus[0] < bytesAndStatus[1]) {
                            progressDialog.setMax(bytesAndStatus[1]);
                            progressDialog.setProgress(bytesAndStatus[0]);
                        } else if (bytesAndStatus[0] == bytesAndStatus[1]) {
                            DownloadManager downloadManager = (DownloadManager) getSystemService(Activity.DOWNLOAD_SERVICE);
                            Uri uriFile = downloadManager.getUriForDownloadedFile(downloadId);
                            if (uriFile != null) {
                                UpgradeManager.installAPK(DownloadActivity.this, uriFile);
                            }
                            handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
                        }
                    }

                    break;

                case MSG_DOWNLOAD_SUCCESS:
                    // Removes the poll queued at the start of the last check, so no further poll
                    // runs for the id being reset.
                    handler.removeMessages(MSG_QUERY_PROGRESS);
                    progressDialog.dismiss();
                    // Rebinding the rows lets getView re-check each file, so the finished file's
                    // button can turn disabled.
                    adapter.notifyDataSetChanged();
                    downloadId = -1;
                    break;

                case MSG_REFRESH_UI:
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Binds each file name to a row with a download button. fileList must be set through
     * setDataSource before the list asks for its count, because getCount reads it directly.
     */
    class ServerFileAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private List<String> fileList;

        public void setDataSource(List<String> data) {
            this.fileList = data;
        }

        class ViewHolder {

            TextView textFileName;
            Button btnDownloadFile;
        }

        public ServerFileAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return fileList.size();
        }

        public Object getItem(int position) {
            return fileList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * One listener serves every row; the button's tag carries the file name that getView set
         * on it.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String filename = (String) v.getTag();
                downloadId = UpgradeManager.download(mContext, filename);

                // Disabling the tapped button keeps the same row from starting a second download,
                // and the non-cancelable dialog covers the list meanwhile.
                v.setEnabled(false);

                handler.sendEmptyMessage(MSG_QUERY_PROGRESS);

                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.show();

            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.server_file_item, null);
                holder = new ViewHolder();
                holder.textFileName = (TextView) convertView.findViewById(R.id.textFileName);
                holder.btnDownloadFile = (Button) convertView.findViewById(R.id.btnDownloadFile);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String filename = fileList.get(position);

            holder.textFileName.setText(filename);
            // Rows are recycled, so the button is re-enabled before the rules below. Otherwise a
            // recycled button could stay disabled for a different file.
            holder.btnDownloadFile.setEnabled(true);

            // An APK row is disabled as already latest when the server copy is not newer. A .sw
            // row is disabled as downloaded when a local copy exists. Other names keep an enabled
            // button.
            if (filename.endsWith(".apk")) {

                if (!UpgradeManager.serverHaveLatestAPK(mContext, filename)) {
                    holder.btnDownloadFile.setText(R.string.already_latest);
                    holder.btnDownloadFile.setEnabled(false);
                }

            } else if (filename.endsWith(".sw")) {
                // for local sw file
                if (UpgradeManager.exists(mContext, filename)) {
                    holder.btnDownloadFile.setText(R.string.downloaded);
                    holder.btnDownloadFile.setEnabled(false);
                }
            }

            holder.btnDownloadFile.setTag(filename);
            holder.btnDownloadFile.setOnClickListener(clickListener);

            return convertView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_packages);

        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        serverInfo = extras.getString("ServerInfo");

        // The list is parsed once here and shared by every adapter that onStart builds.
        serverFileList = UpgradeManager.parseServerFileList(serverInfo);

        // find id

        listViewPackage = (ListView) findViewById(R.id.listViewPackage);

        // new object

        progressDialog = new ProgressDialog(DownloadActivity.this);

        // init progressDialog

        progressDialog.setTitle(getString(R.string.action_download));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key cannot close the dialog, so its cancel button is the only way to leave it
        // during a download.
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The download is cancelled before polling stops, and the list refresh is
                        // posted 1000 ms later rather than at once.
                        UpgradeManager.cancelDownload(DownloadActivity.this, downloadId);

                        progressDialog.dismiss();
                        handler.removeMessages(MSG_QUERY_PROGRESS);
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_UI, 1000);
                        downloadId = -1;
                    }
                });
    }

    @Override
    protected void onStart() {
        // A fresh adapter is built on every start over the same serverFileList, so coming back to
        // the activity rebinds every row.
        adapter = new ServerFileAdapter(DownloadActivity.this);
        adapter.setDataSource(serverFileList);
        listViewPackage.setAdapter(adapter);

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
