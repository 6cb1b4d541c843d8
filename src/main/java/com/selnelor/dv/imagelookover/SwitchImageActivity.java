/*
 * Shows a list of camera images and videos full screen, one at a time, and lets the user page
 * through them, download, share, delete or inspect the current file, or push it to a DMR renderer.
 * The path list comes from ActionCamApp, or from saved state, and the view keeps three decoded
 * bitmaps (back, current and next) whose slots 0, 1 and 2 index the parallel bVideoOrJPG and
 * bDecodeSuccess flags. SwitchImageView reports page turns and clicks through Pagehandler and
 * onClickHandle, and the activity shifts the slots and decodes missing neighbours on request. A
 * file with no full local copy is fetched on a worker thread into a per-SSID cache, with progress
 * shown through downloadProgress. Push commands go to a PlayControlThread through
 * mPlayControlHandler, and its results come back to mHandler on the main thread.
 */
package com.selnelor.dv.imagelookover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlna.DMC;
import com.selnelor.dv.dlna.DMCVideoControlActivity;
import com.selnelor.dv.dlna.DMRListPopupWindow;
import com.selnelor.dv.player.PlayControlThread;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 该activity返回结果说明：
 * 1.isDeletefile(boolean):是否有删除的文件
 * 2.imgPath(ArrayList<String>):删除的文件名字数组
 * 3.imgPathLen(int):删除文件名字结果的长度
 */

public class SwitchImageActivity extends Activity implements
        DMC.IDmrDiscoveryCallback, DMRListPopupWindow.SelectDMRListener {

    private static final String TAG = "SwitchImageActivity";

    /**
     * Paths or http URLs of every file being browsed, taken from ActionCamApp.getPathList() or the
     * saved bundle; StartHandleProcess removes entries from it as files are deleted.
     */
    private ArrayList<String> mAllURIs = null;

    private SwitchImageView m_viewGallery = null;
    /**
     * Bitmaps for the current file and its wrap-around neighbours; page turns hand them between
     * slots instead of decoding again, and onDestroy recycles whichever remain.
     */
    private Bitmap CurBitmap = null;
    /**
     * Previous current bitmap, set aside when a finished download replaces CurBitmap; it is
     * recycled at the next replacement or in onDestroy.
     */
    private Bitmap lastDownloadBitmap = null;
    private Bitmap NextBitmap = null;
    /**
     * Index 0 = back, 1 = current, 2 = next; true when the slot's path does not end with ".JPG",
     * which is how the code tells videos from photos.
     */
    private boolean[] bVideoOrJPG = new boolean[3];
    private Bitmap BackBitmap = null;
    /**
     * Minimum width in dp; multiplied by display density, e.g. 320 × 2.0 = 640 px, below which
     * decoded bitmaps are scaled up.
     */
    private final static int MIN_WIDTH = 320;
    /**
     * Position of the current file in mAllURIs; -1 once every file has been deleted, and most
     * handlers check for -1 before indexing.
     */
    private int CurFileIndex = -1;
    /**
     * Count of entries, kept apart from mAllURIs.size() and decremented on each delete; every
     * index wrap-around in this class uses it, so it must match the list.
     */
    private int nPathListlen = -1;
    /**
     * Set once any file has been deleted here; setReturnForResult then reports isDeletefile true
     * and the deleted paths.
     */
    private boolean bEditFile = false;
    private DisplayMetrics mDispalyMetrix;
    private ImageView imgPlay = null;
    private ProgressBar progressBar;
    private TextView tvProgress;

    //Gallery Menu
    private PopupWindow m_wndPreViewmMenu;
    /**
     * Anchor view for both popups; made visible while the toolbar shows and invisible when it is
     * dismissed.
     */
    private View vTopView;

    private LinearLayout lineDownload;
    private LinearLayout lineShare;
    private LinearLayout lineDelete;
    private LinearLayout lineFileInfo;
    /**
     * Paths behind NextBitmap, BackBitmap and CurBitmap; they move between slots together with the
     * bitmaps, and mCurrentURI is what gets pushed to a DMR.
     */
    private String nextMediaPath;
    private String preMediaPath;
    private String mCurrentURI;
    /**
     * Registered in onStart only when the current path contains G.dv.getDownloadPath(); every
     * place that drops it calls release() before unregisterReceiver and then nulls the field.
     */
    private WifiDisconnectReceiver mWifiDisReceiver;

    /**
     * Codes that mHandler handles alongside the PlayControlThread result codes.
     */
    private static final int HIDE_PUSH_EXCEPTION = 4;

    private static final int NEED_SELECT_DMR = 2;
    private ImageView imgPush;
    private DMRListPopupWindow dmrListPopup;
    private ImageView ivModeMenu;
    private RelativeLayout relPushException;
    private RelativeLayout relTopTitle;
    private String mStrSSID;
    /**
     * bPushToDMR is the "pushImage" request read from the launching intent; bIsPush tracks whether
     * push mode is currently on, and page turns re-push while it is true.
     */
    private boolean bPushToDMR = false;
    private boolean bIsPush = false;
    private ImageView imgDmrList;
    /**
     * Worker thread that runs DMR commands; created once by startMessageHandler and quit in
     * onDestroy.
     */
    private PlayControlThread mHandlerThread = null;

    /**
     * Main-thread handler passed to PlayControlThread; it turns push, play and stop results and
     * renderer state reports into button states, and leaves for DeviceManageActivity when the
     * server goes offline.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NEED_SELECT_DMR:
                    // Lets the user pick a renderer; the choice comes back through onDMRSelected,
                    // which selects it and calls imagePushToDMR again.
                    dmrListPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    break;
                case PlayControlThread.DMR_SET_AVT_URI_RESULT:
                    // 图片推送结果，arg1 为 100 表示成功
                    showLoadingDialog(false);
                    if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
                        bIsPush = true;
                        imgPush.setImageResource(R.drawable.selector_button_pull);
                        imgDmrList.setVisibility(View.VISIBLE);
                        ivModeMenu.setVisibility(View.GONE);
                    } else {
                        // On a failed push the title is swapped for the exception banner, the
                        // toolbar is forced visible, and HIDE_PUSH_EXCEPTION restores the title
                        // 1000 ms later.
                        relTopTitle.setVisibility(View.GONE);
                        relPushException.setVisibility(View.VISIBLE);
                        showToolBar();
                        this.sendEmptyMessageDelayed(HIDE_PUSH_EXCEPTION, 1000);
                    }
                    break;
                case HIDE_PUSH_EXCEPTION:
                    // Hides the toolbar in the same way as HIDE_TOOLBAR, and likewise leaves it up
                    // while the file menu popup is open; the title bar is restored either way.
                    synchronized (toolbarLock) {
                        if (toolbarWindow.isShowing()) {
                            if (!m_wndPreViewmMenu.isShowing()) {
                                vTopView.setVisibility(View.INVISIBLE);
                                toolbarWindow.dismiss();
                                m_viewGallery.shutHidetoolbarTime();
                            }
                        }
                    }
                    relTopTitle.setVisibility(View.VISIBLE);
                    relPushException.setVisibility(View.GONE);
                    break;
                // Only success changes state here; on failure the dialog closes but no exception
                // banner is shown.
                case PlayControlThread.IMAGE_PLAY_RESULT:
                    showLoadingDialog(false);
                    if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
                        bIsPush = true;
                        imgPush.setImageResource(R.drawable.selector_button_pull);
                        imgDmrList.setVisibility(View.VISIBLE);
                        ivModeMenu.setVisibility(View.GONE);
                    }
                    break;
                case PlayControlThread.VIDEO_STOP_RESULT:
                    // 停止推送结果
                    showLoadingDialog(false);
                    if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
                        bIsPush = false;
                        imgPush.setImageResource(R.drawable.selector_button_push);
                        imgDmrList.setVisibility(View.GONE);
                        ivModeMenu.setVisibility(View.VISIBLE);
                    }
                    break;
                // Renderer state reports keep the push button, the DMR list button and the menu
                // button in step with bIsPush.
                case PlayControlThread.UPDATE_PLAY_STATE_PLAYING:
                    imgPush.setImageResource(R.drawable.selector_button_pull);
                    imgDmrList.setVisibility(View.VISIBLE);
                    ivModeMenu.setVisibility(View.GONE);
                    bIsPush = true;
                    break;
                case PlayControlThread.UPDATE_PLAY_STATE_STOPPED:
                case PlayControlThread.UPDATE_PLAY_STATE_NO_MEDIA_PRESENT:
                    imgPush.setImageResource(R.drawable.selector_button_push);
                    imgDmrList.setVisibility(View.GONE);
                    ivModeMenu.setVisibility(View.VISIBLE);
                    bIsPush = false;
                    break;
                // The server went offline: returns to DeviceManageActivity, clearing the
                // activities above it, and closes this one.
                case PlayControlThread.DMS_OFFLINE:
                    Intent intent = new Intent(SwitchImageActivity.this, DeviceManageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Guards the isShowing check and the following show or dismiss of toolbarWindow, so the toggle
     * in OnSingleClick, showToolBar and both hide paths see a consistent state.
     */
    private final Object toolbarLock = new Object();

    private View vBack = null;

    /**
     * Paths deleted during this session, created lazily on the first delete; it is returned to the
     * caller as "imgPath" and kept in saved state.
     */
    private ArrayList<String> strFileList = null;
    /**
     * True while a download thread runs; page turns are ignored meanwhile, and undoDownloadTask
     * clears it to make downLoadVideo stop after its current chunk.
     */
    private boolean bDownload = false;

    private PopupWindow toolbarWindow;

    /**
     * Per slot, true when the decoded bitmap needs nothing more: a full JPG, or any thumbnail of a
     * video; false means only a thumbnail of a photo or a placeholder, which makes Pagehandler
     * start a download.
     */
    private boolean[] bDecodeSuccess = new boolean[3];
    private HiDownloadFile mDownloadFile = new HiDownloadFile();
    private HiDeleteFile mDeleteFile = new HiDeleteFile();

    /**
     * Runs after the delete is confirmed. An existing local file is deleted together with its
     * ".THM" sibling and StartHandleProcess updates the list at once; otherwise the path goes to
     * HiDeleteFile.startDeleteDlg, and a later onActivityResult with dlgType 4 and bDeleteSuccess
     * true runs StartHandleProcess.
     */
    private Handler DeleteHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String strTempPath = mAllURIs.get(CurFileIndex);
            File ffile = new File(strTempPath);

            if (strFileList == null) {
                strFileList = new ArrayList<String>();
                if (strFileList == null) {
                    return;
                }
            }

            if (ffile.exists()) {
                if (!ffile.delete()) {
                    Log.d(TAG, ffile.getAbsolutePath() + " delete failed");
                }
                // Replaces the last four characters with ".THM", e.g. "/x/A001.MP4" becomes
                // "/x/A001.THM"; a failed delete is only logged.
                strTempPath = strTempPath.substring(0, strTempPath.length()
                        - ".THM".length())
                        + ".THM";
                ffile = new File(strTempPath);
                if (ffile.exists()) {
                    if (!ffile.delete()) {
                        Log.d(TAG, ffile.getAbsolutePath() + " delete failed");
                    }
                }
                bEditFile = true;
                StartHandleProcess.sendEmptyMessage(0);
            } else {
                ArrayList<String> listPath = new ArrayList<String>();
                listPath.add(strTempPath);
                mDeleteFile.startDeleteDlg(listPath, null, SwitchImageActivity.this);
            }
        }
    };

    /**
     * Drops the current entry after a delete, records it in strFileList and moves to the file that
     * followed it. Example with 3 files: deleting index 1 leaves the index at 1, now the former
     * index 2; deleting index 2 makes 2 > 1 true, so the index wraps to 0. Either way the new
     * current file is the old next one, so NextBitmap can be reused.
     */
    private Handler StartHandleProcess = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (strFileList == null) {
                return;
            }
            Log.d(TAG, mAllURIs.get(CurFileIndex));
            strFileList.add(mAllURIs.get(CurFileIndex));
            mAllURIs.remove(CurFileIndex);
            nPathListlen--;

            // Only the last position can fall off the end; an empty list gives -1, which leads to
            // finish() below.
            if (CurFileIndex > nPathListlen - 1) {
                if (nPathListlen > 0) {
                    CurFileIndex = 0;
                    Log.i(TAG, "CurFileIndex=" + CurFileIndex);
                } else {
                    CurFileIndex = -1;
                    Log.i(TAG, "CurFileIndex=" + CurFileIndex);
                }

            }
            // The deleted file's bitmap is not shown again, so it is recycled before CurBitmap is
            // overwritten.
            if (CurBitmap != null) {
                CurBitmap.recycle();
                CurBitmap = null;
            }

            bEditFile = true;

            // Shifts next into current and decodes a new next; the back slot stays valid because
            // the file before the current position has not changed.
            if (CurFileIndex >= 0) {
                CurBitmap = NextBitmap;
                mCurrentURI = nextMediaPath;
                bVideoOrJPG[1] = bVideoOrJPG[2];
                bDecodeSuccess[1] = bDecodeSuccess[2];
                NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2,
                        getNextPathTHM());
                nextMediaPath = getNextPathName();

                if (CurBitmap != null) {
                    m_viewGallery.setImageBitmap(CurBitmap, NextBitmap, BackBitmap,
                            bVideoOrJPG[1], true);
                }
            } else {
                // Nothing left to show: the caller receives the deleted paths and the viewer
                // closes.
                setReturnForResult();
                finish();
            }

            Toast.makeText(SwitchImageActivity.this, getString(R.string.delete_finish2),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Receives events from SwitchImageView. Back and next shift the slots and re-push while in
     * push mode; message 3 fills one empty neighbour slot and starts a download when the current
     * bitmap is incomplete.
     */
    private Handler Pagehandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HiDefine.BACK_PAGE: {
                    BackPage();
                    if (bIsPush == true) {
                        imagePushToDMR();
                    }
                }
                break;
                case HiDefine.NEXT_PAGE: {
                    NextpPage();
                    if (bIsPush == true) {
                        imagePushToDMR();
                    }
                }
                break;
                // Only one neighbour is decoded per message, back before next, so a page turn that
                // emptied one slot costs a single decode.
                case 3: {
                    if (BackBitmap == null) {
                        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0,
                                getBackPathTHM());
                        preMediaPath = getBackPathName();
                        m_viewGallery.updateImageBack(BackBitmap);
                    } else if (NextBitmap == null) {
                        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2,
                                getNextPathTHM());
                        nextMediaPath = getNextPathName();
                        m_viewGallery.updateImageNext(NextBitmap);
                    }

                    // The current slot holds only a thumbnail or a placeholder, so the real
                    // content is fetched into the cache.
                    if (bDecodeSuccess[1] == false) {
                        if (CurFileIndex != -1 && mAllURIs != null
                                && CurFileIndex < nPathListlen) {
                            // Set before the thread starts so page turns are blocked at once;
                            // downloadProgress clears it when the download ends.
                            bDownload = true;

                            Thread downloadFileHandle = new Thread() {
                                public void run() {
                                    String strTemp = mAllURIs.get(CurFileIndex);
                                    // For videos only the ".THM" thumbnail is downloaded, e.g.
                                    // ".../A.MP4" becomes ".../A.THM"; photos fetch the full JPG.
                                    if (!strTemp.endsWith(".JPG")) {
                                        strTemp = strTemp
                                                .substring(0, strTemp.length()
                                                        - ".THM".length())
                                                + ".THM";
                                    }
                                    downLoadVideo(strTemp);
                                }
                            };

                            downloadFileHandle.start();
                        } else {
                            Log.i(TAG, "CurFileIndex=" + CurFileIndex);
                        }
                    } else {
                        m_viewGallery.updateImageBitmap(null);
                    }

                }
                break;
            }
        }
    };

    /**
     * Click and auto-hide events from SwitchImageView; OnLongClick does nothing.
     */
    private Handler onClickHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HiDefine.SHORT_CLICK: {
                    OnSingleClick();
                }
                break;
                case HiDefine.LONG_CLICK: {
                    OnLongClick();
                }
                break;
                // The view's hide timer fired; the toolbar stays up while the file menu popup is
                // open.
                case HiDefine.HIDE_TOOLBAR: {
                    synchronized (toolbarLock) {
                        if (toolbarWindow.isShowing()) {
                            if (!m_wndPreViewmMenu.isShowing()) {
                                vTopView.setVisibility(View.INVISIBLE);
                                toolbarWindow.dismiss();
                                m_viewGallery.shutHidetoolbarTime();
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * The list must come from the application; without it the activity finishes before any layout
     * is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mAllURIs = ((ActionCamApp) this.getApplication()).getPathList();

        if (mAllURIs == null) {
            finish();
            Log.d(TAG, "mAllURIs == null");
        } else {
            setContentView(R.layout.image_lookover);
            // Also reads mDispalyMetrix, which decodeSampledBitmapFromResource needs, so it must
            // run before the first decode.
            findView();

            // 启动工作线程
            startMessageHandler();

            if (dmrListPopup == null) {
                dmrListPopup = new DMRListPopupWindow(getApplicationContext());
                dmrListPopup.setListener(this);
            }

            Intent intent = getIntent();
            // Missing extras give index 0 and count 0; with count 0 or 1 both neighbour paths are
            // null and no neighbours are decoded.
            CurFileIndex = intent.getIntExtra("CurIndex", 0);
            Log.i(TAG, "CurFileIndex=" + CurFileIndex);
            nPathListlen = intent.getIntExtra("PathNum", 0);
            mStrSSID = intent.getStringExtra("wifiSSID");
            bPushToDMR = intent.getBooleanExtra("pushImage", false);

            // Each decode writes the flags of its own slot (2 next, 0 back, 1 current), so their
            // order does not matter.
            NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
            nextMediaPath = getNextPathName();
            BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
            preMediaPath = getBackPathName();
            // The current thumbnail path swaps the last four characters for ".THM", in the same
            // way as getNextPathTHM.
            CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1,
                    mAllURIs.get(CurFileIndex).substring(0,
                            mAllURIs.get(CurFileIndex).length() - ".THM".length())
                            + ".THM");
            mCurrentURI = mAllURIs.get(CurFileIndex);
            // A path that is not an http URL hides the push and DMR list buttons; onResume, which
            // runs later, sets imgPush visibility again from G.dv.ip.
            if (!mCurrentURI.startsWith("http")) {
                imgDmrList.setVisibility(View.GONE);
                ivModeMenu.setVisibility(View.VISIBLE);
                imgPush.setVisibility(View.GONE);
            }
            m_viewGallery.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
            // imagePushToDMR sends to mPlayControlHandler, which startMessageHandler created
            // above.
            if (bPushToDMR) {
                imagePushToDMR();
                imgDmrList.setVisibility(View.VISIBLE);
                ivModeMenu.setVisibility(View.GONE);
                imgPush.setImageResource(R.drawable.selector_button_pull);
                bIsPush = true;
            } else {
                imgDmrList.setVisibility(View.GONE);
                ivModeMenu.setVisibility(View.VISIBLE);
                imgPush.setImageResource(R.drawable.selector_button_push);
                bIsPush = false;
            }

            m_viewGallery.setPageChange(Pagehandler, onClickHandle);

            // Chosen once, from the file open at start: paths containing G.dv.getDownloadPath()
            // keep Download and lose Share, and all other paths lose Download.
            if (CurFileIndex != -1) {
                if (!mAllURIs.get(CurFileIndex).contains(
                        G.dv.getDownloadPath())) {
                    lineDownload.setVisibility(View.GONE);
                    if (mWifiDisReceiver != null) {
                        mWifiDisReceiver.release();
                        unregisterReceiver(mWifiDisReceiver);
                        mWifiDisReceiver = null;
                    }
                } else {
                    lineShare.setVisibility(View.GONE);
                }
            }

            lineFileInfo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    m_wndPreViewmMenu.dismiss();
                    HiFileInfo.fileInfoDialog(SwitchImageActivity.this,
                            mAllURIs.get(CurFileIndex));
                }
            });

            // Only asks for confirmation; onActivityResult passes a dlgType 3 answer to
            // processDeleteConfirm, which starts DeleteHandle.
            lineDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    m_wndPreViewmMenu.dismiss();
                    mDeleteFile.confirmDeletefile(SwitchImageActivity.this);
                }
            });

            lineDownload.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ArrayList<String> listPath = new ArrayList<String>();
                    listPath.add(mAllURIs.get(CurFileIndex));
                    mDownloadFile.downloadExceptionDlg(listPath, mStrSSID,
                            SwitchImageActivity.this);
                    m_wndPreViewmMenu.dismiss();
                }
            });

            lineShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mWifiDisReceiver != null) {
                        mWifiDisReceiver.release();
                        unregisterReceiver(mWifiDisReceiver);
                        mWifiDisReceiver = null;
                    }
                    ArrayList<String> listpathShare = new ArrayList<String>();
                    listpathShare.add(mAllURIs.get(CurFileIndex));
                    HiShareFile.shareImg(SwitchImageActivity.this, listpathShare);
                    m_wndPreViewmMenu.dismiss();
                }
            });

            // The first press during a download only cancels it; otherwise the result is set and
            // the activity closes.
            vBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!undoDownloadTask()) {
                        setReturnForResult();
                        finish();
                    }
                }
            });

            imgDmrList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dmrListPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            });

            imgPush.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leaving push mode updates the buttons at once and asks the worker to stop;
                    // VIDEO_STOP_RESULT later sets the same state again on success.
                    if (bIsPush) {
                        imgDmrList.setVisibility(View.GONE);
                        ivModeMenu.setVisibility(View.VISIBLE);
                        imgPush.setImageResource(R.drawable.selector_button_push);
                        mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_STOP);
                        bIsPush = false;
                    } else {// push模式
                        // Entering push mode requires at least one discovered DMR; imagePushToDMR
                        // still opens the picker if none is selected.
                        if (G.dmc.getDMRs().size() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.do_not_find_any_dmr_devices, Toast.LENGTH_SHORT).show();
                        } else {
                            imgDmrList.setVisibility(View.VISIBLE);
                            ivModeMenu.setVisibility(View.GONE);
                            imgPush.setImageResource(R.drawable.selector_button_pull);
                            bIsPush = true;
                            imagePushToDMR();
                        }
                    }
                }
            });

            ivModeMenu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });

            // Opens the video controller over every video in the list without the push flag.
            imgPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    renderContentOnDMR(false);
                }
            });
        }
    }

    /**
     * Receives network state changes and the custom alive action only for files under the download
     * path; the DMC callback added here is removed in onStop, so renderer events arrive only while
     * the activity is started.
     */
    @Override
    protected void onStart() {
        if (CurFileIndex != -1) {
            if (mAllURIs.get(CurFileIndex).contains(
                    G.dv.getDownloadPath())) {
                mWifiDisReceiver = new WifiDisconnectReceiver(this);
                IntentFilter wifiFilterDisconnectReceiver = new IntentFilter(
                        WifiManager.NETWORK_STATE_CHANGED_ACTION);
                wifiFilterDisconnectReceiver
                        .addAction("com.selnelor.dv.DV_ISALIVE_ACTION");
                registerReceiver(mWifiDisReceiver, wifiFilterDisconnectReceiver);
            }
        }
        G.dmc.addCallback(this);
        super.onStart();
    }

    /**
     * The push button is shown only while the device IP differs from G.DEFAULTE_IP.
     */
    @Override
    protected void onResume() {
        if (!G.dv.ip.equals(G.DEFAULTE_IP)){
            imgPush.setVisibility(View.VISIBLE);
        }else{
            imgPush.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Undoes onStart in the same order.
     */
    @Override
    protected void onStop() {
        if (mWifiDisReceiver != null) {
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
        G.dmc.removeCallback(this);
        super.onStop();
    }

    /**
     * Next path with wrap-around, or null for lists of 0 or 1 entries; with 5 entries, index 4
     * gives entry 0.
     */
    private String getNextPathName() {
        return nPathListlen <= 1 ? null
                : CurFileIndex >= nPathListlen - 1 ? mAllURIs.get(0) : mAllURIs
                        .get(CurFileIndex + 1);
    }

    /**
     * Same index choice as getNextPathName, with the last four characters replaced, e.g.
     * ".../B.JPG" becomes ".../B.THM".
     */
    private String getNextPathTHM() {
        String strTHMIamge = null;
        if (nPathListlen <= 1) {
            strTHMIamge = null;
        } else {
            strTHMIamge = CurFileIndex >= nPathListlen - 1 ? mAllURIs.get(0)
                    : mAllURIs.get(CurFileIndex + 1);
            strTHMIamge = strTHMIamge.substring(0, strTHMIamge.length() - ".THM".length())
                    + ".THM";
            Log.d(TAG, strTHMIamge);
        }

        return strTHMIamge;
    }

    private void OnLongClick() {

    }

    /**
     * Toggles the toolbar; hiding it also stops the view's auto-hide timer, and showing it
     * restarts the timer.
     */
    private void OnSingleClick() {
        synchronized (toolbarLock) {
            if (toolbarWindow.isShowing()) {
                vTopView.setVisibility(View.INVISIBLE);
                toolbarWindow.dismiss();
                m_viewGallery.shutHidetoolbarTime();
            } else {
                showToolBar();
            }
        }
    }

    /**
     * Previous path with wrap-around: index 0 gives the last entry, nPathListlen - 1.
     */
    private String getBackPathName() {
        return nPathListlen <= 1 ? null
                : CurFileIndex == 0 ? mAllURIs.get(nPathListlen - 1) : mAllURIs
                        .get(CurFileIndex - 1);
    }

    /**
     * Same index choice as getBackPathName, with the last four characters swapped for ".THM".
     */
    private String getBackPathTHM() {
        String s = null;
        if (nPathListlen <= 1) {
            s = null;
        } else {
            String strImageTHM = CurFileIndex == 0 ? mAllURIs.get(nPathListlen - 1)
                    : mAllURIs.get(CurFileIndex - 1);

            s = strImageTHM.substring(0, strImageTHM.length() - ".THM".length()) + ".THM";
        }

        return s;
    }

    /**
     * Steps one file back with wrap-around, e.g. from 0 to nPathListlen - 1. The current bitmap
     * becomes the next one, the back bitmap becomes current, and the back slot is left null until
     * a later message 3 on Pagehandler decodes it.
     */
    private void BackPage() {
        if (bDownload) {
            return;
        }

        if (nPathListlen == 1) {
            return;
        }
        CurFileIndex--;
        Log.i(TAG, "CurFileIndex=" + CurFileIndex);

        if (CurFileIndex < 0) {
            CurFileIndex = nPathListlen - 1;
            Log.i(TAG, "CurFileIndex=" + CurFileIndex);
        }

        // The old next bitmap falls outside the three-slot window, so it is recycled before its
        // slot is reused.
        if (NextBitmap != null) {
            NextBitmap.recycle();
        }

        NextBitmap = CurBitmap;
        nextMediaPath = mCurrentURI;
        bVideoOrJPG[2] = bVideoOrJPG[1];
        bDecodeSuccess[2] = bDecodeSuccess[1];

        CurBitmap = BackBitmap;
        mCurrentURI = preMediaPath;
        bVideoOrJPG[1] = bVideoOrJPG[0];
        bDecodeSuccess[1] = bDecodeSuccess[0];

        BackBitmap = null;
        preMediaPath = null;
        m_viewGallery.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], true);
    }

    /**
     * Mirror of BackPage: current becomes back, next becomes current, and the next slot is left
     * null for message 3 to fill; the old back bitmap is recycled.
     */
    private void NextpPage() {
        if (bDownload) {
            return;
        }

        if (nPathListlen == 1) {
            return;
        }

        CurFileIndex++;
        Log.i(TAG, "CurFileIndex=" + CurFileIndex);

        if (CurFileIndex > nPathListlen - 1) {
            CurFileIndex = 0;
            Log.i(TAG, "CurFileIndex=" + CurFileIndex);
        }

        if (BackBitmap != null) {
            BackBitmap.recycle();
        }
        BackBitmap = CurBitmap;
        preMediaPath = mCurrentURI;
        bVideoOrJPG[0] = bVideoOrJPG[1];
        bDecodeSuccess[0] = bDecodeSuccess[1];
        CurBitmap = NextBitmap;
        mCurrentURI = nextMediaPath;
        bVideoOrJPG[1] = bVideoOrJPG[2];
        bDecodeSuccess[1] = bDecodeSuccess[2];

        NextBitmap = null;
        nextMediaPath = null;
        m_viewGallery.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], true);
    }

    private String getImagePath(String strPath) {
        File filelocal = new File(strPath);
        if (!filelocal.exists()) {
            int imgNamePos = strPath.lastIndexOf("/");
            String strImgName = strPath.substring(imgNamePos + 1);

            if (G.localDataPath == null) {
                return null;
            } else {
                // Only the cache directory is created here, not the SSID subfolder.
                strPath = G.localDataPath.getAbsolutePath() + "/cache/";
                File fileloacalCache = new File(strPath);
                if (!fileloacalCache.exists()) {
                    if (!fileloacalCache.mkdirs()) {
                        Log.d(TAG, fileloacalCache.getAbsolutePath()
                                + " mkdirs() failed");
                    }
                }
                strPath += mStrSSID + "/";
                strPath += strImgName;
            }
        }

        return strPath;
    }

    /**
     * Decodes one slot and sets its two flags. Tries, in order: the full JPG, then the ".THM"
     * thumbnail, then a video frame for local videos, then a placeholder resource. No sampling is
     * done; a result narrower than MIN_WIDTH dp is scaled up. Returns null for a null path or when
     * no cache location exists.
     */
    private Bitmap decodeSampledBitmapFromResource(String strPathFile, int nIdex,
            String thmImage) {

        InputStream is = null;
        Bitmap bmpsrc = null;

        if (strPathFile == null) {
            return null;
        }

        // The match is case-sensitive, so any name not ending in ".JPG", lower-case ".jpg"
        // included, is treated as video.
        if (!strPathFile.endsWith(".JPG")) {
            bVideoOrJPG[nIdex] = true;
        } else {
            bVideoOrJPG[nIdex] = false;
        }

        String strSrcPath = strPathFile;
        strPathFile = getImagePath(strPathFile);

        if (strPathFile == null) {
            return null;
        }
        Log.d(TAG, strPathFile);

        // Only photos are decoded in full; videos go straight to the thumbnail steps.
        if (strPathFile.endsWith(".JPG")) {
            try {
                File fall = new File(strPathFile);
                if (fall.exists()) {
                    is = new BufferedInputStream(new FileInputStream(fall));
                    bmpsrc = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stays true only when the full JPG decoded; every fallback below resets it first.
        bDecodeSuccess[nIdex] = true;
        if (bmpsrc == null) {
            Log.d(TAG, thmImage);
            thmImage = getImagePath(thmImage);

            File fall = new File(thmImage);

            bDecodeSuccess[nIdex] = false;

            if (fall.exists()) {
                try {
                    is = new BufferedInputStream(new FileInputStream(fall));
                    bmpsrc = BitmapFactory.decodeStream(is);
                    is.close();

                    // An unreadable thumbnail shows the failure image and keeps the slot marked
                    // incomplete.
                    if (bmpsrc == null) {
                        bmpsrc = BitmapFactory.decodeStream(this.getResources()
                                .openRawResource(R.drawable.pic_fail_view_img));
                    } else {
                        // A thumbnail counts as complete for a video but not for a photo, whose
                        // full JPG is still wanted.
                        if (!strPathFile.endsWith(".JPG")) {
                            bDecodeSuccess[nIdex] = true;
                        }

                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no thumbnail, photos and files under the download path get the default
                // placeholder; other videos get a frame extracted from the local file, and that
                // counts as complete.
                if(strPathFile.endsWith(".JPG") || strSrcPath.contains(G.dv.getDownloadPath())){
                    //do nothing
                }else{
                    bmpsrc = getVideoThumbnail(strPathFile,
                            (int) (MIN_WIDTH * mDispalyMetrix.density),
                            (int) (MIN_WIDTH * mDispalyMetrix.density));

                    bDecodeSuccess[nIdex] = true;
                }
                if (bmpsrc == null) {
                    try {
                        bmpsrc = BitmapFactory.decodeStream(this.getResources()
                                .openRawResource(R.drawable.pic_default_view_img));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        if (bmpsrc == null) {
            return null;
        }

        // 宽度不足最小宽度时按比例放大
        if (bmpsrc.getWidth() < MIN_WIDTH * mDispalyMetrix.density) {
            try {
                Bitmap resizedBmp = null;
                int nWidth = (int) (mDispalyMetrix.density * MIN_WIDTH);
                // Width becomes MIN_WIDTH × density and height keeps the aspect ratio in integer
                // arithmetic: at density 2.0 a 160×120 source gives 640×480, drawn at scale 4.0 on
                // both axes.
                resizedBmp = Bitmap.createBitmap(nWidth, nWidth * bmpsrc.getHeight()
                        / bmpsrc.getWidth(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resizedBmp);
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.reset();
                matrix.postScale((float) 1.0f * nWidth / (float) bmpsrc.getWidth(),
                        (float) 1.0f * nWidth / (float) bmpsrc.getWidth());
                canvas.drawBitmap(bmpsrc, matrix, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                // The source is recycled once drawn; if allocation runs out of memory the method
                // returns null.
                bmpsrc.recycle();
                bmpsrc = resizedBmp;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bmpsrc = null;
            }

        }

        return bmpsrc;
    }

    /**
     * Builds a micro-kind thumbnail from the video file, then scales and centre-crops it to width
     * × height; OPTIONS_RECYCLE_INPUT frees the intermediate bitmap. Returns null on
     * out-of-memory.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height) {
        Bitmap bitmap = null;

        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                    MediaStore.Video.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back during a download only cancels it; otherwise the result is set and super.onKeyDown
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (undoDownloadTask()) {
                return true;
            }
            setReturnForResult();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (toolbarWindow.isShowing()) {
                showMenu();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on a worker thread and reports to downloadProgress: 1 = start, 2 = percent, 3 = done.
     * Writes to "<cache path>.tmp" and renames the file only after the stream ends, so a partial
     * file never sits at the final name. Returns false when no cache path or temp file exists, or
     * when the stream did not reach its end.
     */
    private boolean downLoadVideo(String strURL) {
        HttpURLConnection con = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        File file = null;
        boolean bFinished = false;

        String strTempPath = getImagePath(strURL);
        if (strTempPath == null) {
            return false;
        }

        // The final cache name is reached only through the rename at the end.
        strTempPath += ".tmp";
        // Message 1 reveals the progress bar and text on the main thread.
        Message msg = downloadProgress.obtainMessage();
        msg.what = 1;
        downloadProgress.sendMessage(msg);

        try {
            URL url = new URL(strURL);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
            con.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
            con.setDoInput(true);
            con.setDoOutput(true);

            bis = new BufferedInputStream(con.getInputStream());

            file = new File(strTempPath);
            FileOutputStream stream = new FileOutputStream(file);

            bos = new BufferedOutputStream(stream);

            byte[] b = new byte[1024];
            int nFileLength;
            int nOneTime = 0;
            int nFileSizeReaded = 0;
            // -1 when the server sends no length, which makes the percentage below negative.
            nFileLength = con.getContentLength();
            while ((nOneTime = bis.read(b)) != -1) {
                bos.write(b, 0, nOneTime);
                bos.flush();
                nFileSizeReaded += nOneTime;
                msg = downloadProgress.obtainMessage();
                msg.what = 2;
                // Percentage of bytes read, e.g. 512 KB of 2048 KB gives 25; a message is sent for
                // every 1024-byte chunk.
                msg.arg1 = (int) (nFileSizeReaded * 1.0f / nFileLength * 100.0f);
                downloadProgress.sendMessage(msg);

                // undoDownloadTask clears bDownload on the main thread; the loop stops after this
                // chunk, leaving bFinished false.
                if (!bDownload) {
                    break;
                }
            }
            // Finished only when read() reached the end of stream, not after a cancel or an
            // exception.
            bFinished = nOneTime == -1;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
                if (con != null)
                    con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        msg = downloadProgress.obtainMessage();
        msg.what = 3;
        // No file object means the request failed before anything was written; message 3 is still
        // sent so the progress UI closes.
        if (file == null) {
            downloadProgress.sendMessage(msg);
            return false;
        } else if (!bFinished) {
            if (!file.delete()) {
                Log.d(TAG, file.getAbsolutePath() + " delete failed");
            }
            downloadProgress.sendMessage(msg);
            return false;
        } else {
            // Moves the temporary file to the path that getImagePath and
            // decodeSampledBitmapFromResource will look up.
            if (!file.renameTo(new File(getImagePath(strURL)))) {
                Log.d(TAG, file.getAbsolutePath() + " renameTo failed");
            }
            downloadProgress.sendMessage(msg);
        }

        return true;
    }

    /**
     * Main-thread side of downLoadVideo: 1 shows progress, 2 shows the percentage, and 3 hides
     * progress, clears bDownload and decodes the current slot again from the cache.
     */
    private Handler downloadProgress = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    tvProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
                case 2: {
                    tvProgress.setText("" + msg.arg1 + "%");
                }
                break;
                case 3: {
                    tvProgress.setText("");
                    tvProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    // The play icon returns only for videos.
                    if (bVideoOrJPG[1] == true) {
                        imgPlay.setVisibility(View.VISIBLE);
                    }
                    bDownload = false;

                    // The old current bitmap is kept rather than recycled at once, since the view
                    // showed it until updateImageBitmap below.
                    if(lastDownloadBitmap != null)
                    	lastDownloadBitmap.recycle();
                    lastDownloadBitmap = CurBitmap;
                    if (CurFileIndex != -1) {
                        mCurrentURI = mAllURIs.get(CurFileIndex);
                        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex),
                                1,
                                mAllURIs.get(CurFileIndex).substring(0,
                                        mAllURIs.get(CurFileIndex).length() - ".THM".length())
                                        + ".THM");
                        m_viewGallery.updateImageBitmap(CurBitmap);
                    }

                }
                break;
            }
        }

        ;
    };

    /**
     * Runs after onCreate has built the view from the intent, so it replaces the index, list,
     * bitmaps and button states with the saved values; the keys must match onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        mStrSSID = savedInstanceState.getString("SSID");
        bEditFile = savedInstanceState.getBoolean("bEditFile");
        CurFileIndex = savedInstanceState.getInt("CurFileIndex");
        Log.d(TAG, "" + CurFileIndex);
        // The deleted list is restored only if a delete had happened; otherwise strFileList stays
        // as onCreate left it.
        if (bEditFile) {
            strFileList = savedInstanceState.getStringArrayList("strFileList");
        }

        mAllURIs = savedInstanceState.getStringArrayList("strpathList");
        nPathListlen = savedInstanceState.getInt("nPathListlen");

        boolean bMenuShowing = savedInstanceState.getBoolean("menuIsShowing");
        boolean bToolbarShowing = savedInstanceState.getBoolean("toorbarIsShowing");

        // Neighbours and current are decoded again from the restored list and index.
        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
        nextMediaPath = getNextPathName();
        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
        preMediaPath = getBackPathName();
        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1,
                mAllURIs.get(CurFileIndex).substring(0,
                        mAllURIs.get(CurFileIndex).length() - ".THM".length())
                        + ".THM");
        mCurrentURI = mAllURIs.get(CurFileIndex);
        // Unlike onCreate, the non-http case here changes the buttons only while the device IP is
        // not the default.
        if (!mCurrentURI.startsWith("http")) {
            if (!G.dv.ip.equals(G.DEFAULTE_IP)) {
                ivModeMenu.setVisibility(View.VISIBLE);
                imgDmrList.setVisibility(View.GONE);
                imgPush.setVisibility(View.GONE);
            }
        }
        m_viewGallery.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);

        if (CurFileIndex != -1) {
            if (!mAllURIs.get(CurFileIndex).contains(
                    G.dv.getDownloadPath())) {
                lineDownload.setVisibility(View.GONE);
            } else {
                lineShare.setVisibility(View.GONE);
            }
        }

        // Both popups are posted 10 ms later; the toolbar is queued first, and the menu reopens
        // only if the toolbar was also showing.
        if (bToolbarShowing) {
            Handler hander = new Handler();
            hander.postDelayed(runShowToolbar, 10);
            if (bMenuShowing) {
                hander.postDelayed(runMenu, 10);
            }
        }

        // Push state comes back, and the loading dialog is shown again only if it was showing when
        // saved.
        bIsPush = savedInstanceState.getBoolean("bIsPush", false);
        bPushToDMR = savedInstanceState.getBoolean("bPushToDMR", false);
        if (bIsPush) {
            imgDmrList.setVisibility(View.VISIBLE);
            ivModeMenu.setVisibility(View.GONE);
            imgPush.setImageResource(R.drawable.selector_button_pull);

            if (mLoadingDialog == null) {
                showLoadingDialog(savedInstanceState.getBoolean("loadingDialogIsShow", false));
            }
        } else {
            imgDmrList.setVisibility(View.GONE);
            ivModeMenu.setVisibility(View.VISIBLE);
            imgPush.setImageResource(R.drawable.selector_button_push);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves everything onRestoreInstanceState reads; "toorbarIsShowing" must be spelled the same
     * way in both methods.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bEditFile", bEditFile);
        outState.putInt("CurFileIndex", CurFileIndex);
        outState.putStringArrayList("strFileList", strFileList);
        outState.putStringArrayList("strpathList", mAllURIs);
        outState.putInt("nPathListlen", nPathListlen);
        outState.putBoolean("menuIsShowing", m_wndPreViewmMenu.isShowing());
        outState.putBoolean("toorbarIsShowing", toolbarWindow.isShowing());

        outState.putString("SSID", mStrSSID);

        // 保存push模式标志位
        outState.putBoolean("bPushToDMR", bPushToDMR);
        outState.putBoolean("bIsPush", bIsPush);
        // The dialog flag is saved only if the dialog was ever created; restore then defaults it
        // to false.
        if (mLoadingDialog != null)
            outState.putBoolean("loadingDialogIsShow", mLoadingDialog.isShowing());
        super.onSaveInstanceState(outState);
    }

    /**
     * Offsets for the file menu popup: 40 dp below vTopView and the screen width minus 113 dp
     * across, e.g. 120 and 1080 − 339 = 741 at density 3.0 on a 1080 px screen.
     */
    private int mToolbarHeight = 0;
    private int mToolbarWidth = 0;

    private void showMenu() {
        m_wndPreViewmMenu.showAsDropDown(vTopView, mToolbarWidth, mToolbarHeight);
    }

    /**
     * Showing the toolbar also starts the view's auto-hide timer, which later posts HIDE_TOOLBAR
     * to onClickHandle.
     */
    private void showToolBar() {

        try {
            synchronized (toolbarLock) {
                if (!toolbarWindow.isShowing()) {
                    vTopView.setVisibility(View.VISIBLE);
                    toolbarWindow.showAsDropDown(vTopView);
                    m_viewGallery.openHidetoolbarTime();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by onRestoreInstanceState to show the popups after a delay.
     */
    Runnable runShowToolbar = new Runnable() {

        @Override
        public void run() {
            showToolBar();
        }
    };

    Runnable runMenu = new Runnable() {

        @Override
        public void run() {
            showMenu();
        }
    };

    /**
     * Must run after setContentView: SwitchImageView, imgPush and vTopView come from the activity
     * layout, while the back button, menu button, title, exception banner and DMR list button come
     * from the inflated toolbar.
     */
    private void findView() {
        m_viewGallery = (SwitchImageView) findViewById(R.id.switch_image_view);

        imgPlay = (ImageView) findViewById(R.id.playVideo);
        tvProgress = (TextView) findViewById(R.id.ibprogress);
        progressBar = (ProgressBar) findViewById(R.id.ibPBarProgress);

        m_viewGallery.setPlayBtn(imgPlay);

        View contentView = View.inflate(getApplicationContext(), R.layout.menu_file, null);

        // The file menu popup is focusable, so it takes key and touch focus while open.
        m_wndPreViewmMenu = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        m_wndPreViewmMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View toolbarContent = View.inflate(getApplicationContext(), R.layout.image_toolbar, null);

        mDispalyMetrix = getResources().getDisplayMetrics();

        // The toolbar is full width and not focusable, so touches still reach the gallery while it
        // shows.
        toolbarWindow = new PopupWindow(toolbarContent, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, false);
        toolbarWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        vBack = toolbarContent.findViewById(R.id.ibback);
        ivModeMenu = (ImageView) toolbarContent.findViewById(R.id.ibPreviewMenu);
        relPushException = (RelativeLayout)toolbarContent.findViewById(R.id.relPushException);
        relTopTitle = (RelativeLayout)toolbarContent.findViewById(R.id.ibtopTitle);
        imgDmrList = (ImageView) toolbarContent.findViewById(R.id.imgChangeDmrDevice);

        imgPush = (ImageView) findViewById(R.id.imagePush);

        vTopView = (View) findViewById(R.id.topView);
        mToolbarHeight = (int) (40 * (mDispalyMetrix.density));
        mToolbarWidth = mDispalyMetrix.widthPixels - (int) (113 * (mDispalyMetrix.density));

        lineDownload = (LinearLayout) contentView.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout) contentView.findViewById(R.id.ibshare);
        lineDelete = (LinearLayout) contentView.findViewById(R.id.ibdelete);
        lineFileInfo = (LinearLayout) contentView.findViewById(R.id.ibfileInfo);
    }

    /**
     * Fills the result described in the class comment, plus "dlgType" 2; "imgPathLen" is 0 when
     * nothing was collected. The auto-hide timer is stopped before leaving.
     */
    private void setReturnForResult() {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 2);
        if (bEditFile) {
            intent.putExtra("isDeletefile", true);
            if (strFileList != null) {
                intent.putExtra("imgPathLen", strFileList.size());
                intent.putStringArrayListExtra("imgPath", strFileList);
            } else {
                intent.putExtra("imgPathLen", 0);
            }
        } else {
            intent.putExtra("isDeletefile", false);
        }

        m_viewGallery.shutHidetoolbarTime();
        setResult(RESULT_OK, intent);

    }

    /**
     * Recycles all four bitmaps, closes both popups, then unregisters the worker's device listener
     * before quitting its looper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CurBitmap != null) {
            CurBitmap.recycle();
        }
        if (NextBitmap != null) {
            NextBitmap.recycle();
        }
        if (BackBitmap != null) {
            BackBitmap.recycle();
        }

        if (lastDownloadBitmap != null) {
            lastDownloadBitmap.recycle();
        }
        if (m_viewGallery != null) {
            m_viewGallery.shutHidetoolbarTime();
        }
        if (dmrListPopup != null) {
            dmrListPopup.dismiss();
            dmrListPopup = null;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.unRegisterDeviceListener();
            stopMessageHandler();
        }
    }

    /**
     * Returns true only if a download was running; clearing bDownload makes downLoadVideo stop and
     * delete its partial file.
     */
    private boolean undoDownloadTask() {
        if (bDownload) {
            if (bVideoOrJPG[1] == true) {
                imgPlay.setVisibility(View.VISIBLE);
            }
            bDownload = false;
            progressBar.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Dispatches on the "dlgType" extra: 3 is a delete confirmation, 4 the end of a delete task, 5
     * a download option; other values and missing extras are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        if (data == null) {
            return;
        }
        Bundle MarsBuddle = data.getExtras();
        if (MarsBuddle == null) {
            return;
        }
        int nDlgType = MarsBuddle.getInt("dlgType");
        switch (nDlgType) {
            case 3: {
                // 删除确认
                processDeleteConfirm(MarsBuddle);
            }
            break;
            case 4: {
                // 删除任务结束
                boolean bSuccess = MarsBuddle.getBoolean("bDeleteSuccess");
                // On success StartHandleProcess removes the entry; on failure the list stays
                // unchanged.
                if (!bSuccess) {
                    Toast.makeText(SwitchImageActivity.this, getString(R.string.delete_finish_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    StartHandleProcess.sendMessage(StartHandleProcess.obtainMessage());
                }
            }
            break;
            case 5: {
                // 下载选项
                processDownloadOption(MarsBuddle);
            }
            break;
        }
    }

    /**
     * Passes the chosen "Option" and the SSID on to HiDownloadFile.
     */
    private void processDownloadOption(Bundle MarsBuddle) {
        int nDownloadOption = MarsBuddle.getInt("Option");
        mDownloadFile.downloadFileDialg(SwitchImageActivity.this, mStrSSID, nDownloadOption);
    }

    /**
     * "oprateType" true means the user confirmed; a missing key counts as declined.
     */
    private void processDeleteConfirm(Bundle MarsBuddle) {
        boolean bDelete = MarsBuddle.getBoolean("oprateType", false);
        if (bDelete) {
            Message msg = DeleteHandle.obtainMessage();
            DeleteHandle.sendMessage(msg);
        }

    }

    /**
     * Redraws the three slots and recomputes the menu offsets; an open file menu is dismissed and
     * shown again at the new position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        m_viewGallery.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
        mToolbarHeight = (int) (40 * (mDispalyMetrix.density));
        mToolbarWidth = mDispalyMetrix.widthPixels - (int) (113 * (mDispalyMetrix.density));
        if (m_wndPreViewmMenu.isShowing()) {
            m_wndPreViewmMenu.dismiss();
            m_wndPreViewmMenu.showAsDropDown(vTopView, mToolbarWidth, mToolbarHeight);
        }
    }

    // 多屏推送
    private void imagePushToDMR() {
        // Without a selected renderer the picker is shown and this method returns; videos (".LRV"
        // or ".MP4") open the video controller with push on. Only photos are sent to the worker as
        // IMAGE_PUSH with mCurrentURI, while the loading dialog waits for the reply on mHandler.
        if (G.dmc.getSelectedDMR() == null) {
            mHandler.sendEmptyMessage(NEED_SELECT_DMR);
            return;
        } else if (mCurrentURI.endsWith(".LRV") || mCurrentURI.endsWith(".MP4")) {
            //视频跳转到视频控制页面
            renderContentOnDMR(true);
            return;
        }

        showLoadingDialog(true);
        Message pushMsg = mPlayControlHandler.obtainMessage();
        pushMsg.what = PlayControlThread.IMAGE_PUSH;
        pushMsg.obj = mCurrentURI;
        mPlayControlHandler.sendMessage(pushMsg);
    }

    /**
     * Created lazily by showLoadingDialog and dismissed in onDestroy.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Builds the dialog on first use. Because setCancelable(false) is set before each show,
     * neither the back key nor an outside touch cancels it; only a push result, calling this
     * method with false, closes it.
     */
    private void showLoadingDialog(boolean show) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, R.style.ott_process_dialog);
            mLoadingDialog.setView(LayoutInflater.from(this).inflate(
                    R.layout.common_layout_progress_dialog_fullscreen, null));
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage(getResources().getString(R.string.push_waiting));
            mLoadingDialog.setCanceledOnTouchOutside(true);
            mLoadingDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }

        if (show) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onDmrDeviceAlive(IRemoteDevice device) {
    }

    /**
     * If the renderer that left is the selected one, the selection is cleared, so the next push
     * opens the picker again.
     */
    @Override
    public void onDmrDeviceByebye(IRemoteDevice device) {
        IRemoteDevice previous = G.dmc.getSelectedDMR();
        if (device.equals(previous)) {
            G.dmc.selectDMR(null);
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.push_to_device_disconnect,
                            device.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects every ".LRV" and ".MP4" entry and starts the video controller at the current file's
     * position in that list, which is -1 when the current file is a photo.
     */
    private void renderContentOnDMR(boolean bPush) {
        //轮播全部视频
        ArrayList<String> videoURIs = new ArrayList<String>();
        for (int i = 0; i < mAllURIs.size(); i++) {
            String uri = mAllURIs.get(i);
            if (uri.endsWith(".LRV") || uri.endsWith(".MP4")) {
                videoURIs.add(uri);
            }
        }

        Log.i(TAG, "All URI num:" + videoURIs.size());
        Log.i(TAG, "Current URI:" + mCurrentURI);
        Log.i(TAG, "current URI index:" + videoURIs.indexOf(mCurrentURI));

        Intent intent = new Intent(this, DMCVideoControlActivity.class);
        intent.putExtra("start", videoURIs.indexOf(mCurrentURI));
        intent.putStringArrayListExtra("list", videoURIs);
        intent.putExtra("isPush", bPush);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A null device is ignored; otherwise it becomes the selection and the current file is pushed
     * at once.
     */
    @Override
    public void onDMRSelected(IRemoteDmrDevice device) {
        if (device != null) {
            G.dmc.selectDMR(device);
            imagePushToDMR();// 推送
        }
    }

    // 自定义消息将在该类中处理
    private void startMessageHandler() {
        // Runs once per activity: the handler uses the worker's looper with the PlayControlThread
        // itself as callback, so commands sent to mPlayControlHandler are processed on that
        // thread.
        if (mHandlerThread == null) {
            mHandlerThread = new PlayControlThread("dmcImageControlThread", mHandler);
            mHandlerThread.start();
            mPlayControlHandler = new Handler(mHandlerThread.getLooper(), mHandlerThread);
        }
    }

    // 对应消息处理方法
    private void stopMessageHandler() {
        // Quits the worker's looper; commands still queued are not processed.
        mHandlerThread.quit();
        mHandlerThread = null;

    }

    /**
     * Null until startMessageHandler runs; every push or stop command goes through it.
     */
    private Handler mPlayControlHandler;
}
