/*
 * Checks an app-market page for a newer build of this app, downloads the APK and hands it to the
 * package installer, driving one reused dialog through each step. checkUpdate starts a background
 * HandlerThread whose handler runs the page check and the download. Results come back as messages
 * to mHandler on the main thread, which reshapes the dialog through showLoadingDialog. The
 * cancelUpdate flag is shared by both threads: once it is set, both handlers drop their messages
 * and the read loops stop. A finished download only sets isStartInstall; installation happens
 * later, when the dialog is dismissed (shown check) or stopUpdateApp runs (silent check), and only
 * if the APK's signatures match the installed app.
 */
package com.selnelor.dv.updateapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager implements View.OnClickListener
{
    /**
     * Base name of the saved APK; onlineCheckAppVersion appends "_" plus the online version number
     * and ".apk".
     */
    private static final String APK_ORIGINA_NAME="ActionCameraDLNA";
    /**
     * Message codes shared by both handlers and by the status switch in showLoadingDialog; onClick
     * also passes FAILURE (-1) as a status, which matches no case, so only the show/hide logic
     * runs.
     */
    private static final int DOWNLOAD_PERCENT = 1;
    private static final int DOWNLOAD_START = 0;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;
    private static final int CHECK_UPDATE = 4;
    private static final int CHECK_UPDATE_FINISH = 5;
    private static final int CHECK_UPDATE_FAIL = 6;
    /**
     * The actioncam.server system property, when set, replaces the host part of both market page
     * addresses at once.
     */
    private static final String   ONLINE_360_GET_APP_INFO_URL = System.getProperty("actioncam.server", "http://zhushou.360.cn") + "/detail/index/soft_id/2716804";
    private static final String   ONLINE_BAIDU_GET_APP_INFO_URL = System.getProperty("actioncam.server", "http://shouji.baidu.com") + "/soft/item?docid=7566824";
    /**
     * Marker strings that pick out the fragment holding the download link in each page's markup.
     */
    private static final String   ONLINE_360_GET_VERSION_KEY  = "downloadUrl";
    private static final String   ONLINE_BAIDU_GET_VERSION_KEY  = "data_package=\"com.selnelor.dv\"";
    
    /**
     * Set when the dialog is dismissed, when stopUpdateApp runs, or when a silent check fails;
     * only checkUpdate resets it. The worker thread reads it too, so setting it stops queued work
     * and running read loops.
     */
    private boolean cancelUpdate = false;
    /**
     * False means a silent check: the "checking" and "no update" states never show, so the dialog
     * appears only when an update is found.
     */
    private boolean isShowCheck = false;

    private String   APP_UPDATE_THREAD = "app_update_thread";
    private Handler appUpdateHandler;
    private HandlerThread appUpdateThread;

    private Context mContext;
    private Dialog mLoadingDialog;
    private ConnectivityManager mConnectivity;
    private NetworkInfo info;
    private View vUpdateAppDialog;
    private TextView txtDialogUpdateMessage;
    private RelativeLayout relDownloadPercent;
    private TextView txtDialogUpdatePercent;
    private Button btnDialogCancel;
    private Button btnDialogOK;
    /* 从应用市场页面解析出的下载地址 */
    private String apkDownloadUrl;
    /**
     * Download directory, built by onlineDownloadApk and later read by installApk, so an install
     * only finds the file after a download has run in this instance.
     */
    private String mSavePath;
    /**
     * Built from the parsed online version, e.g. version 35 gives ActionCameraDLNA_35.apk; it is
     * set even when that version is not newer.
     */
    private String apkName;
    /**
     * Written by the worker thread during download and read by mHandler when a DOWNLOAD_PERCENT
     * message arrives.
     */
    private int progress;
    private static final int FAILURE = -1;
    private static final int SUCCESS = 0;
    /**
     * Set by DOWNLOAD_FINISH and consumed, then cleared, by the dismiss listener or stopUpdateApp,
     * whichever path installs.
     */
    private boolean isStartInstall = false;
    private static String TAG = "UpdateManager";
    /**
     * Told when the update flow ends: on any dialog dismissal, or when a silent check fails
     * without showing the dialog.
     */
    private IAppUpdateDialogDismissListener dialogDismissListener;

    public interface IAppUpdateDialogDismissListener{
        void dialogDismissListener();
    }

    public void registerAppUpdateDialogDismissListener(IAppUpdateDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    public void unRegisterAppUpdateDialogDismissListener() {
        this.dialogDismissListener = null;
    }
    /**
     * 在主线程更新对话框
     */
    private Handler mHandler = new Handler() {
        // The Handler is built with the constructing thread's Looper, so UpdateManager must be
        // created on the main thread for these view updates to be allowed.
        @Override
        public void handleMessage(Message msg) {
            // Dropping messages after cancellation keeps a late progress or result message from
            // reopening a dismissed dialog.
            if(!cancelUpdate){
                switch (msg.what) {
                    case DOWNLOAD_PERCENT:
                        // The percentage comes from the shared field, not the message, so several
                        // queued messages all show the latest value.
                        txtDialogUpdatePercent.setText(progress + "%");
                        break;
                    case DOWNLOAD_FINISH:
                        // show is false here: the dialog is dismissed and its onDismiss listener
                        // installs the APK in the shown-check case.
                        showLoadingDialog(false, DOWNLOAD_FINISH);
                        break;
                    case DOWNLOAD_FAIL:
                        showLoadingDialog(true, DOWNLOAD_FAIL);
                        break;
                    case CHECK_UPDATE_FINISH:
                        // arg1 of 0 (SUCCESS) means the online version is newer; FAILURE shows the
                        // "no update" state instead.
                        if(msg.arg1 == 0) {
                            showLoadingDialog(true, CHECK_UPDATE_FINISH);
                        } else {
                            showLoadingDialog(true, CHECK_UPDATE_FAIL);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context
     */
    public UpdateManager(Context context) {
        // Inflates the dialog view once and wires both buttons to onClick; the same view and
        // dialog are reused for every state.
        this.mContext = context;
        mConnectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vUpdateAppDialog = inflater.inflate(R.layout.dialog_app_update, null, true);
        txtDialogUpdateMessage = (TextView) vUpdateAppDialog.findViewById(R.id.txtDialogUpdateMessage);
        relDownloadPercent = (RelativeLayout) vUpdateAppDialog.findViewById(R.id.relDownloadPercent);
        txtDialogUpdatePercent = (TextView) vUpdateAppDialog.findViewById(R.id.txtDialogUpdatePercent);
        btnDialogCancel = (Button) vUpdateAppDialog.findViewById(R.id.btnDialogCancel);
        btnDialogOK = (Button) vUpdateAppDialog.findViewById(R.id.btnDialogOK);
        btnDialogCancel.setOnClickListener(this);
        btnDialogOK.setOnClickListener(this);
        btnDialogOK.setTag(FAILURE);
        if(mLoadingDialog == null) {
            // The dialog is created only here; after stopUpdateApp nulls it, showLoadingDialog
            // shows nothing more, so a new UpdateManager is needed for another round.
            mLoadingDialog = new Dialog(mContext, R.style.ott_process_dialog);
            mLoadingDialog.setContentView(vUpdateAppDialog);
            mLoadingDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.i(TAG, "333333333333333 set cancelUpdate is true");
                            // Every dismissal, by button or otherwise, cancels: the worker's
                            // download loop exits and both handlers ignore further messages.
                            cancelUpdate = true;
                            if(dialogDismissListener != null){
                                Log.i(TAG, "mLoadingDialog dismiss finish welcome");
                                dialogDismissListener.dialogDismissListener();
                            }
                            // Shown-check case: a completed download is installed as the dialog
                            // closes; the silent case is handled in stopUpdateApp instead.
                            if (isStartInstall && isShowCheck) {
                                installApk();
                                isStartInstall = false;
                                apkDownloadUrl = null;
                            }
                        }
                    });
        }
    }

    /**
     * Ends the flow: dismisses and drops the dialog, installs a pending silent-check download,
     * clears queued messages and quits the worker thread.
     */
    public void stopUpdateApp(){
        if(mLoadingDialog != null){
            // dismiss runs the onDismiss listener when the dialog was showing, which installs for
            // a shown check; the block below needs !isShowCheck, so the two installs never both
            // run.
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
            Log.i(TAG, "2222222222222222 set cancelUpdate is true");
            cancelUpdate = true;
            apkDownloadUrl = null;
        }
        if (isStartInstall && !isShowCheck) {
            installApk();
            isStartInstall = false;
            apkDownloadUrl = null;
        }
       // Clearing mHandler also drops the 800 ms silent-check fallback posted by checkUpdate.
       if (appUpdateHandler != null) {
           appUpdateHandler.removeCallbacksAndMessages(null);
           mHandler.removeCallbacksAndMessages(null);
       }
       // startAppUpdateHandler makes a fresh thread the next time, because it checks isAlive.
       stopAppUpdateHandler();
    }

    /**
     * Reuses a live thread, so a check and a following download run one after another on the same
     * queue and never at the same time.
     */
    private void startAppUpdateHandler() {
        if (appUpdateThread == null || !appUpdateThread.isAlive()) {
            appUpdateThread = new HandlerThread(APP_UPDATE_THREAD);
            appUpdateThread.start();
            appUpdateHandler = new Handler(appUpdateThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Log.i(TAG, "--------------------------appUpdateHandler msg="+ msg.what);
                    // A check or download still queued when the dialog is dismissed is skipped
                    // here.
                    if(!cancelUpdate){
                        switch (msg.what) {
                            case DOWNLOAD_START:
                                onlineDownloadApk();
                                break;
                            case CHECK_UPDATE:
                                onlineCheckAppVersion();
                                break;
                            default:
                                break;
                        }
                    }
                    return true;
                }
            });
        }
    }

    private void stopAppUpdateHandler() {
        if (appUpdateThread != null) {
            appUpdateThread.quit();
        }
    }

    /**
     * Sets the dialog content for the given status, then shows or hides it. It touches views, so
     * it must run on the main thread; it is called from mHandler, checkUpdate and onClick.
     */
    private void showLoadingDialog(boolean show, int status){
        switch (status) {
            case DOWNLOAD_START:
                txtDialogUpdateMessage.setVisibility(View.GONE);
                relDownloadPercent.setVisibility(View.VISIBLE);
                txtDialogUpdatePercent.setText("");
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.GONE);
                btnDialogCancel.setText(R.string.soft_update_cancle);
                break;
            case DOWNLOAD_FINISH:
                // No view changes; the caller passes show=false, so the dismissal that follows can
                // trigger the install.
                isStartInstall = true; 
                break;
            case DOWNLOAD_FAIL:
                txtDialogUpdateMessage.setText(R.string.soft_update_download_fail);
                txtDialogUpdateMessage.setVisibility(View.VISIBLE);
                relDownloadPercent.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.GONE);
                btnDialogCancel.setText(R.string.soft_update_ok);
                break;
            case CHECK_UPDATE:
                txtDialogUpdateMessage.setText(R.string.soft_update_checking);
                txtDialogUpdateMessage.setVisibility(View.VISIBLE);
                relDownloadPercent.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.GONE);
                btnDialogCancel.setText(R.string.soft_update_cancle);
                break;
            case CHECK_UPDATE_FINISH:
                // The update prompt's wording depends on whether the active network is Wi-Fi or
                // another type.
                info = mConnectivity.getActiveNetworkInfo();
                if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    txtDialogUpdateMessage.setText(R.string.soft_update_info_wifi);
                } else {
                    txtDialogUpdateMessage.setText(R.string.soft_update_info_gprs);
                }
                txtDialogUpdateMessage.setVisibility(View.VISIBLE);
                relDownloadPercent.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.VISIBLE);
                btnDialogCancel.setText(R.string.soft_update_later);
                btnDialogOK.setText(R.string.soft_update_updatebtn);
                break;
            case CHECK_UPDATE_FAIL:
                txtDialogUpdateMessage.setText(R.string.soft_update_no);
                txtDialogUpdateMessage.setVisibility(View.VISIBLE);
                relDownloadPercent.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.VISIBLE);
                btnDialogOK.setVisibility(View.GONE);
                btnDialogCancel.setText(R.string.soft_update_ok);
                break;
            default:
                break;
        }
        Log.i(TAG, "status="+status +" cancelUpdate=" + cancelUpdate + " isShowCheck="+isShowCheck + " mLoadingDialog is null=" + (mLoadingDialog == null));
        // The dialog is only touched while not cancelled; in a silent check the CHECK_UPDATE and
        // CHECK_UPDATE_FAIL states are kept hidden. Example: silent check, no newer version, so
        // status CHECK_UPDATE_FAIL with isShowCheck false skips this branch and reaches the one
        // below.
        if(mLoadingDialog != null && !cancelUpdate && (status != CHECK_UPDATE || isShowCheck) && (status != CHECK_UPDATE_FAIL || isShowCheck)) {
            if(show) {
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.setCanceledOnTouchOutside(false);
                    mLoadingDialog.show();
                }
            } else if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } else if(status == CHECK_UPDATE_FAIL && !cancelUpdate && !isShowCheck){
            Log.i(TAG, "11111111111111 set cancelUpdate is true");
            cancelUpdate = true;
            isStartInstall = false;
            if(dialogDismissListener != null){
                Log.i(TAG, "CHECK_UPDATE_FAIL finish welcome");
                dialogDismissListener.dialogDismissListener();
            }
        }
    }

    /**
     * 在线检测升级
     */
    public void checkUpdate(boolean isShowCheckDialog) {
        // Entry point; isShowCheckDialog chooses between a shown and a silent check, and
        // cancelUpdate is reset so a new round can proceed.
        Log.i(TAG, "--------------------------checkUpdate start isShowCheckDialog="+ isShowCheckDialog);
        isShowCheck = isShowCheckDialog;
        cancelUpdate = false;
        HiWifiManager mWifiManager = new HiWifiManager(mContext);
        String wifiName = mWifiManager.getConnectWifiName();
        info = mConnectivity.getActiveNetworkInfo();
        Log.i(TAG, "------wifiName=" + wifiName) ;
        // With no active network and a Wi-Fi name that is empty or accepted by
        // Utility.isCameraWifi, the check goes straight to "no update" without starting the
        // worker.
        if(info == null && (TextUtils.isEmpty(wifiName) || Utility.isCameraWifi(wifiName))){
            showLoadingDialog(true, CHECK_UPDATE_FAIL);
        }else{
            startAppUpdateHandler();
            showLoadingDialog(true, CHECK_UPDATE);
            // The worker runs onlineCheckAppVersion and posts CHECK_UPDATE_FINISH back to
            // mHandler.
            appUpdateHandler.sendEmptyMessage(CHECK_UPDATE);
            // Silent-check deadline: if no download link was parsed within 800 ms, a failure is
            // reported. Through the silent failure path this sets cancelUpdate, so a real result
            // arriving later is ignored; nothing is sent when no listener is registered.
            if(!isShowCheck){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(dialogDismissListener != null && apkDownloadUrl == null){
                            Message updateMsg = new Message();
                            updateMsg.arg1 = FAILURE;
                            updateMsg.what = CHECK_UPDATE_FINISH;
                            mHandler.sendMessage(updateMsg);
                        }
                    }
                }, 800);
            }
        }
    }

    /**
     * Runs on the worker thread; fetches the download link and reads the version number from the
     * file name at its end.
     */
    private void onlineCheckAppVersion(){
        int versionCode = getVersionCode(mContext);
        int result = FAILURE;
        try {
            apkDownloadUrl = getOnlineVersionInfo();
            Log.i(TAG, "-------------apkDownloadUrl=" + apkDownloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(apkDownloadUrl != null){
            // Example: a link ending in name_35.apk gives nStart just after the last "_" and nEnd
            // at the last ".", so the text is "35".
            int nStart = apkDownloadUrl.lastIndexOf("_")+1;//获取最后一个_的位置加1
            int nEnd = apkDownloadUrl.lastIndexOf(".");
            // No "_" makes nStart 0; a last "." placed before that position makes nEnd less than
            // nStart. Either way the result stays FAILURE.
            if (nStart < 1 || nEnd < nStart) {
                result = FAILURE;
                Log.d(TAG,"apkDownloadUrl format exception");
            } else {
                try {
                    String versionName = apkDownloadUrl.substring(nStart, nEnd);
                    // Non-numeric text throws and leaves the result as FAILURE.
                    int onlineVersion = Integer.parseInt(versionName);
                    apkName = APK_ORIGINA_NAME+ "_" + onlineVersion + ".apk";
                    // An equal or lower version than the installed one also counts as FAILURE.
                    if (onlineVersion > versionCode) {
                        result = SUCCESS;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        Message updateMsg = new Message();
        updateMsg.arg1 = result;
        updateMsg.what = CHECK_UPDATE_FINISH;
        mHandler.sendMessage(updateMsg);
    }

    /**
     * Returns 0 if the package lookup fails, so any positive online version would then count as
     * newer.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Runs on the worker thread after the user presses OK; writes to <local
     * data>/download//apk/<apkName> and reports through DOWNLOAD_PERCENT, DOWNLOAD_FINISH or
     * DOWNLOAD_FAIL.
     */
    private void onlineDownloadApk(){
        Log.i(TAG, "--------------------------onlineDownloadApk start");
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File apkFile = null;
        progress = 0;
        int numread = 0;
        try {
            mSavePath = Utility.getLocalDataPath(mContext).getAbsolutePath()
                    + "/download/";
            url = new URL(apkDownloadUrl);
            Log.i(TAG, "mSavePath=" + mSavePath+ " apkName="+apkName);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect step has a timeout here.
            conn.setConnectTimeout(800);
            conn.connect();
            /* 获取文件大小 */
            int length = conn.getContentLength();
            /* 创建输入流 */
            is = conn.getInputStream();
            // Creates the download directory, then its apk subdirectory; a failed mkdirs is only
            // logged and surfaces later as a write exception.
            File file = new File(mSavePath);
            /* 判断文件目录是否存在 */
            if (!file.exists()) {
                if(!file.mkdirs()) {
                    Log.d(TAG, file.getAbsolutePath() + " mkdirs failed");
                }
            }
            mSavePath = mSavePath + "/apk/";
            file = new File(mSavePath);
            /* 判断文件目录是否存在 */
            if (!file.exists()) {
                if(!file.mkdirs()) {
                    Log.d(TAG, file.getAbsolutePath() + " mkdirs failed");
                }
            }
            apkFile = new File(mSavePath, apkName);
            // A file already saved for this version is reused; finish is sent at once and numread
            // stays 0, so it is not deleted below.
            if (apkFile.exists()) {
                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
            } else {
                fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];

                do {
                    // At end of stream read returns -1, which is added to count before the check.
                    // Example: 51200 of 102400 bytes gives progress 50.
                    numread = is.read(buf);
                    count += numread;
                    /* 计算进度条位置 */
                    progress = (int) (((float) count / length) * 100);
                    /* 更新进度 */
                    mHandler.sendEmptyMessage(DOWNLOAD_PERCENT);
                    // The normal end leaves numread at -1, so the finally block keeps the file.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    /* 写入文件 */
                    fos.write(buf, 0, numread);
                } while (!cancelUpdate);// 点击取消就停止下载.
            }
            Log.i(TAG, "--------------------------onlineDownloadApk end");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception deletes the partial file and shows the download-failed state.
            if(apkFile != null){
                if(!apkFile.delete()) {
                    Log.d(TAG, apkFile.getAbsolutePath() + " delete failed");
                }
                Log.i(TAG, "--------------------------onlineDownloadApk  exception end");
            }
            mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if(conn != null) {
                    conn.disconnect();
                }
                /* 下载未完成时删除残留文件 */
                if (numread > 0 && apkFile != null) {
                    if(!apkFile.delete()) {
                        Log.d(TAG, apkFile.getAbsolutePath() + " delete failed");
                    }
                    Log.i(TAG, "--------------------------onlineDownloadApk  not finish download apk end");
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Uses mSavePath and apkName from this instance's check and download; if no file is there,
        // nothing happens.
        Log.i(TAG, "--------------------------installApk start");
        File apkfile = new File(mSavePath, apkName);
        if (apkfile.exists()) {
            // A file whose package or signatures differ from the installed app is deleted and
            // never passed to the installer.
            if (!isSignedAsInstalledApp(apkfile)) {
                Log.d(TAG, apkfile.getAbsolutePath() + " signature mismatch");
                if (!apkfile.delete()) {
                    Log.d(TAG, apkfile.getAbsolutePath() + " delete failed");
                }
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Hands the file to the system installer through ACTION_VIEW with the APK MIME type.
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(i);
        }
    }

    /**
     * Returns true only when the archive declares this app's package name and its signer set
     * equals the installed app's. Comparing HashSets ignores order, and any missing information
     * gives false.
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a download link, not a version; the second market page is tried when the first gives
     * null or empty text.
     */
    private String getOnlineVersionInfo(){
        String versionInfo = get360ActionCamVersion();
        if(TextUtils.isEmpty(versionInfo)){
            versionInfo = getbaiduActionVersion();
        }
        return versionInfo;
    }

    /**
     * Splits the page on "{", takes the first fragment containing downloadUrl, cuts it at its
     * first "}", removes single quotes and splits it into comma-separated key:value pairs.
     */
    private String get360ActionCamVersion(){
        Log.i(TAG, "get360ActionCamVersion start");
        String version = null;
        String html = getHtmlContent(ONLINE_360_GET_APP_INFO_URL, "UTF-8");
        if(!TextUtils.isEmpty(html)){
            String versionInfos[] = html.split("\\{");
            String version360 = "";
            for (int i = 0; i < versionInfos.length; i++) {
                if(versionInfos[i].contains(ONLINE_360_GET_VERSION_KEY)) {
                    version360 = versionInfos[i].substring(0, versionInfos[i].indexOf("}")).trim().replace("'", "");
                    break;
                }
            }
            // If no fragment matched, version360 is empty, nothing matches and null is returned.
            String versionstr[] = version360.split(",");
            for (int i = 0; i < versionstr.length; i++) {
                int index = versionstr[i].indexOf(":");
                if(index >= 0 && versionstr[i].substring(0, index).trim().equals(ONLINE_360_GET_VERSION_KEY)) {
                    version = versionstr[i].substring(index + 1).trim();
                    break;
                }
            }
        }
        return version;
    }

    /**
     * Splits the page into tags on "<", takes the tag carrying this app's package attribute,
     * removes double quotes and splits it on "data_", so each piece reads name=value; the value of
     * the piece named url is returned.
     */
    private String getbaiduActionVersion(){
        Log.i(TAG, "getbaiduActionVersion start");
        String version = null;
        String html = getHtmlContent(ONLINE_BAIDU_GET_APP_INFO_URL, "UTF-8");
        if(!TextUtils.isEmpty(html)){
            String versionInfos[] = html.split("<");
            String versionBaidu = "";
            for (int i = 0; i < versionInfos.length; i++) {
                if(versionInfos[i].contains(ONLINE_BAIDU_GET_VERSION_KEY)) {
                    versionBaidu = versionInfos[i].replace("\"", "");
                    break;
                }
            }
            Log.i(TAG, "------------version=" + versionBaidu);
            if(!TextUtils.isEmpty(versionBaidu)){
                String versionstr[] = versionBaidu.split("data_");
                for (int i = 0; i < versionstr.length; i++) {
                    int index = versionstr[i].indexOf("=");
                    if(versionstr[i].substring(0, index).trim().equals("url")) {
                        version = versionstr[i].substring(index + 1).trim();
                        break;
                    }
                }
            }
        }
        return version;
    }

    /**
     * Reads the whole response line by line and joins the lines without separators, stopping early
     * if the update is cancelled.
     */
    private String getHtmlContent(URL url, String encode){
        String html = null;
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader buffStr = null;
        InputStream inStr = null;
        HttpURLConnection con = null;
        try {
            Log.i(TAG, "--------------------------url="+url);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            // Only the connect step has a 1000 ms timeout here.
            con.setConnectTimeout(1000);
            inStr = con.getInputStream();
            InputStreamReader istreamreader = new InputStreamReader(inStr, encode);
            buffStr = new BufferedReader(istreamreader);
            String str = "";
            Log.i(TAG, "--------------------------read html start");
            while ((str = buffStr.readLine()) != null &&!cancelUpdate) {
                stringBuffer.append(str);
            }
            Log.i(TAG, "--------------------------read html end");
        } catch (SocketTimeoutException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            stringBuffer = null;
        } finally {
            try {
                if (buffStr != null) {
                    buffStr.close();
                }
                if (inStr != null) {
                    inStr.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
            }
        }
        if(stringBuffer != null){
            html = stringBuffer.toString();
            Log.i(TAG, "--------------------------html="+html);
        }
        return html;
    }

    /**
     * Skipped entirely once cancelled; a malformed address is logged and gives null.
     */
    private String getHtmlContent(String urlPath, String encode){
        String html = null;
        if(!cancelUpdate){
            try {
                URL url = new URL(urlPath);
                html = getHtmlContent(url, encode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return html;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDialogCancel:
                showLoadingDialog(false, FAILURE);
                break;
            case R.id.btnDialogOK:
                showLoadingDialog(true, DOWNLOAD_START);
                // The OK button is visible only after a successful CHECK_UPDATE_FINISH, which came
                // from the worker, so appUpdateHandler exists at this point.
                appUpdateHandler.sendEmptyMessage(DOWNLOAD_START);
                break;
            default:
                break;
        }
    }
}
