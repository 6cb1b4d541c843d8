/*
 * Prepares a download of files into <localDataPath>/download/. downloadExceptionDlg splits the
 * requested paths by whether a file of the same name already exists and keeps both lists in
 * fields. It then either asks the user what to do or starts the download at once.
 * downloadFileDialg hands the chosen list to the progress activity. The fields must be set by
 * downloadExceptionDlg or onRestoreInstanceState before downloadFileDialg runs.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selnelor.dv.dlg.DlgForProcessActivity;
import com.selnelor.dv.dlg.DownloadExceptionActivity;

import java.io.File;
import java.util.ArrayList;

public class HiDownloadFile {

    /**
     * The full requested list, kept as the caller's own list object rather than a copy.
     */
    private ArrayList<String> mListPath;
    private final String TAG = "HiDownloadFile";
    /**
     * Requested paths whose file name is not yet in the download folder; cleared and rebuilt on
     * each downloadExceptionDlg call.
     */
    private ArrayList<String> mNoExistList = new ArrayList<String>();

    /**
     * 保存状态信息.安卓内存机制使用的，当你的程序在内存不足时，系统自动回收一些程序进程。
     * 如果你的程序进程被回收了，本质是你的Activity被销毁了，再次回到你的程序，系统会重启一个Activity实例，
     * 但是Activity的参数传递的状态值会丢掉。而活动状态下的程序，则不会 被回收。
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putStringArrayList("mListPath", mListPath);
        savedInstanceState.putStringArrayList("mNoExistList", mNoExistList);
    }

    /**
     * 恢复状态信息，安卓内存机制使用
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mListPath = savedInstanceState.getStringArrayList("mListPath");
        mNoExistList = savedInstanceState.getStringArrayList("mNoExistList");
    }

    /**
     * 显示下载信息.
     */
    public void downloadExceptionDlg(ArrayList<String> listPath, String strSSID, Activity context) {
        // Without a data directory nothing is checked and no activity starts.
        if (G.localDataPath == null) {
            return;
        }

        mNoExistList.clear();

        int nFileExist = 0;    // 已经存在的数目.
        String strPath;
        strPath = G.localDataPath.getAbsolutePath() + "/" + HiDefine.DOWNLOAD_PATH + "/";
        File file = new File(strPath);
        if (!file.exists()){
            if (!file.mkdirs()){
                Log.d(TAG,file.getAbsolutePath() + " mkdirs() failed");
            }
        }

        // Matches by file name only: for a/x.MP4 and b/y.MP4 with only y.MP4 present, nFileExist
        // is 1 and mNoExistList holds a/x.MP4.
        for (int n = 0; n < listPath.size(); n++) {
            int lastSlashIndex = listPath.get(n).lastIndexOf("/");
            String strTempPath = listPath.get(n).substring(lastSlashIndex + 1);
            File fileLocal = new File(strPath + strTempPath);

            if (fileLocal.exists()) {
                nFileExist++;
            } else {
                mNoExistList.add(listPath.get(n));
            }
        }

        mListPath = listPath;

        if (nFileExist >0) {
            Intent downloadIntent = new Intent(context, DownloadExceptionActivity.class);
            downloadIntent.putExtra("SameFileCount", nFileExist);
            context.startActivityForResult(downloadIntent, 0);
        } else {
            // With no name clashes the whole list is downloaded without asking.
            downloadFileDialg(context, strSSID, HiDefine.RELOAD_OP);
        }
    }

    public void downloadFileDialg(Activity context, String strSSID, int nOption) {
        // 走下载流程;
        Intent progessIntent = new Intent(context, DlgForProcessActivity.class);
        // SKIP_OP with nothing missing returns before any activity starts.
        if (nOption == HiDefine.SKIP_OP) {
            if (mNoExistList.size() == 0) {
                return;
            }

            ActionCamApp app = (ActionCamApp) context.getApplication();
            app.setPathList(mNoExistList);
        } else {
            // 重新下载和下载全部.
            ActionCamApp app = (ActionCamApp)context.getApplication();
            app.setPathList(mListPath);
        }

        progessIntent.putExtra("progressType", HiDefine.PROGRESS_DOWNLOAD);
        progessIntent.putExtra("option", nOption);
        progessIntent.putExtra("SSID", strSSID);

        context.startActivityForResult(progessIntent, 0);
    }
}
