/*
 * Shows a grid of thumbnails for files listed either from the phone or, when the intent asks for
 * the DV type, from a remote source, and lets the user open, select, delete, share, download, edit
 * or push them. FileListManager builds the path list and reports back through the priViewHan
 * handler, while ImageAdapter loads thumbnails only for the cells that are visible, driven by the
 * grid's scroll callbacks. The top-right popup menu moves operType into a selection mode in which
 * taps toggle each entry's bSelect flag and the confirm button runs doOperate. A long press
 * instead opens a separate dialog activity, and its result comes back through onActivityResult,
 * where the "dlgType" extra picks the handler and mLongPressPos names the target entry. Broadcast
 * receivers for network and storage events are registered in onStart and removed in onStop, so
 * they are live only while the activity is visible.
 */
package com.selnelor.dv.filebrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.dlna.DMCVideoControlActivity;
import com.selnelor.dv.dlna.DMRListPopupWindow;
import com.selnelor.dv.filebrowser.RefreshHeadView.PullToRefreshListener;
import com.selnelor.dv.imagelookover.SwitchImageActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;
import com.selnelor.editor.EditActivity;
import com.selnelor.editor.ProjectManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SelectDMRListener so DMRListPopupWindow can call onDMRSelected after the user picks a
 * render device from the popup that processPopupForWin opens.
 */
public class PriviewImageActvity extends Activity implements DMRListPopupWindow.SelectDMRListener 
{
    private final static String TAG = "PriviewImageActvity";
    /**
     * Number of positions cleared from mFirstVisibleItem onward when FileListManager asks for all
     * bitmaps to go, so cells further down than 50 places are not touched by that call.
     */
    private final int MAX_VISIBLE_COUNT = 50;
    /**
     * Kept current by onScroll; both are read by the scroll-state handler and by every call that
     * clears the bitmaps of the visible window.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Snapshot of the visible window taken when a touch scroll starts; at IDLE it is compared with
     * the new window to work out which positions left the screen.
     */
    private int mLastFirstVisibleItem;
    private int mLastVisibleItemCount;
    private HiGridView hiGridView;
    private RefreshHeadView refreshHeadView;
    private ImageAdapter mImgAdapter;
    /**
     * Null until the first onResume; each entry's strPath, nPathID and bSelect are indexed by grid
     * position, so positions from the grid and mLongPressPos must stay inside its size.
     */
    private ArrayList<HiDefine.PathConnection> listPathCon = null;
	private FileListManager mFilelistManager = new FileListManager();
	/**
	 * Read from the intent in onCreate, defaulting to the phone type; nearly every branch below
	 * chooses phone or DV behaviour from it.
	 */
	private int mFilebrowserType = 0;
	private WifiDisconnectReceiver mWifiDisReceiver;
	private GetLocalPath mGetLocalPath;
	private int operType = 0;			        //0 一般模式 1 删除模式  2 分享模式 3下载模式 6编辑模式
	private PopupWindow preViewWindow;
	private LinearLayout lineDelete,lineShare,lineDownload,lineEdit,lineFileInfo;

	private ImageView ivModeMenu;
	private TextView tvSelectAll;
	private TextView tvTitle;
	private Button btnConfirm;
    private Button btnUndo;
    private View layoutBack;
	private boolean bSelectAll = false;
    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    private HiDownloadFile mDownloadFile = new HiDownloadFile();
	/**
	 * Kept in step with the bSelect flags by the tap listener and select-all, and reset to 0
	 * whenever a mode is entered or left; updateConfirmText reads it to label and enable the
	 * confirm button.
	 */
	private int nSelectCount = 0;
	/**
	 * Network name saved at DISCONNECTED; at CONNECTED a refresh is requested only if this is
	 * non-null and differs from the current name, so the first connection after start never
	 * triggers one.
	 */
	private String mStrSSID = null;
	/**
	 * -1 means no long-pressed target; set by the long-press listener and reset by each result
	 * handler that uses it, and processDeleteConfirm uses -1 to tell a multi-select delete from a
	 * single-file delete.
	 */
	private int mLongPressPos = -1;
	/**
	 * When true, the next onScroll starts thumbnail tasks for every visible child; most list or
	 * selection changes set it so the visible cells are redrawn.
	 */
	private boolean isRefresh = true;
	/**
	 * Lets onScroll check only once, after isRefresh has been cleared, whether the visible count
	 * grew; the handler clears it again after the list is reloaded.
	 */
	private boolean bLoadOnce  = false;
	/**
	 * Cleared while the pull-to-refresh header is consuming touches, so taps and long presses made
	 * during a pull are ignored.
	 */
	private boolean isGridClickEnable = true;
	/**
	 * Last event number recorded by SdcardReceiver; the PREVIEW_GET_SD_STATE case of the handler
	 * reads it to choose a toast or a retry.
	 */
	private int mEvent = -1;
	private View vLeftMargin;
	private View vRightMargin;
	private DMRListPopupWindow dmrListPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before setTitile and photoOrDVswitch because both touch views it looks
		// up; the adapter it creates still holds a null list until onResume supplies one.
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_browser_gridview);
		Intent intent = getIntent();
		mFilebrowserType = intent.getIntExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_PHONE);
		findView();	
		setTitile();
		photoOrDVswitch();
        hiGridView.setAdapter(mImgAdapter);
        DisplayMetrics  DispalyMetrix = this.getResources().getDisplayMetrics();
        // In portrait, where height exceeds width, the side margin views are removed from the
        // layout.
        if(DispalyMetrix.heightPixels > DispalyMetrix.widthPixels){
            vLeftMargin.setVisibility(View.GONE);
            vRightMargin.setVisibility(View.GONE);
        }
        // FileListManager uses these callbacks to drop cached thumbnails, either one position or
        // up to MAX_VISIBLE_COUNT positions from the first visible item.
        mFilelistManager.setFileListManagerListen(new FileListManager.FileListManagerListener() {
            
            @Override
            public void onRemoveBitmap(int position) {
                mImgAdapter.clearAllBitmap(position, 1);                
            }

            @Override
            public void onRemoveAllBitmap() {
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, MAX_VISIBLE_COUNT);
            }
        });
        
        hiGridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                
                Log.d(TAG, "onItemClick");
                
                // Clicks are dropped while the refresh header owns the gesture; see the touch
                // listener below.
                if(!isGridClickEnable)
                    return;
                
                // Mode 0 opens the file; any other mode toggles selection, except that share mode
                // (2) accepts only paths ending in ".JPG" and ignores other taps.
                if (operType == 0) {                
                    startImageDetail(listPathCon.get(position).strPath,position);
                } else if (2 != operType || listPathCon.get(position).strPath.endsWith(".JPG")) {
                    // The child views with ids 2 and 4 are shown or hidden together with the
                    // entry's bSelect flag, so the cell's look always matches the selection state.
                    View vSeletImg = view.findViewById(2);
                    View vMaskLayer = view.findViewById(4);
                    if (listPathCon.get(position).bSelect) {
                        listPathCon.get(position).bSelect = false;
                        vSeletImg.setVisibility(View.GONE);
                        vMaskLayer.setVisibility(View.GONE);
                        nSelectCount--;

                    } else {
                        // In edit mode on the phone, a file that ProjectManager.isSupportable
                        // rejects is refused with a toast and stays unselected; deselecting is
                        // never blocked.
                        if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE){
                            String fileName = listPathCon.get(position).strPath;
                            if((operType == 6) && !ProjectManager.isSupportable(fileName)){
                                Toast.makeText(PriviewImageActvity.this,R.string.not_supported_file,Toast.LENGTH_SHORT).show();
                                return ;
                            } 
                        }
                        listPathCon.get(position).bSelect = true;
                        vSeletImg.setVisibility(View.VISIBLE);
                        vMaskLayer.setVisibility(View.VISIBLE);
                        nSelectCount++;
                    }

                    // Relabels the confirm button with the new count and enables it only when the
                    // count is above zero.
                    updateConfirmText();
                }
            }

        });	
        
        hiGridView.setOnScrollListener(new OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int nScrollState) {
                // Thumbnails are managed per scroll gesture: TOUCH_SCROLL cancels loading and
                // snapshots the window, and IDLE frees bitmaps of the positions that scrolled away
                // and loads the new visible ones; the fling state falls to the default branch and
                // does nothing.
                int nVisibleCount = 0;
                boolean bSlideDirectUp = false;
                Log.d(TAG,"nScrollState:"+nScrollState+"mVisibleItemCount:"+mVisibleItemCount);
                switch(nScrollState)
                {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        int nFirstVisibleItem;

                        if(mLastFirstVisibleItem < mFirstVisibleItem){//向下滑动
                            // Example: old window first 10, count 12, new first 15 gives a gap of
                            // 5, not above 12, so positions 10 to 14 are freed; a jump to 40 gives
                            // a gap of 30, so all 12 old positions from 10 are freed.
                            if((mFirstVisibleItem - mLastFirstVisibleItem) > mLastVisibleItemCount){
                                nVisibleCount = mLastVisibleItemCount;
                            } else{
                                nVisibleCount = (mFirstVisibleItem - mLastFirstVisibleItem);
                            }
                            Log.d(TAG,"mLastFirstVisibleItem"+mLastFirstVisibleItem+"nVisibleCount"+nVisibleCount);
                            mImgAdapter.clearAllBitmap(mLastFirstVisibleItem, nVisibleCount);
                        } else{
                        
                            // Example: old window first 40, count 12, new first 30, count 12; 42
                            // is above 40 so freeing starts at 42 with count (12+40)-(42)=10,
                            // positions 42 to 51; if the new window ends at or before 40, the
                            // whole old window of 12 from 40 is freed, and with no net movement
                            // the count is just the old count minus the new one.
                            bSlideDirectUp = true;                            
                            if(mFirstVisibleItem + mVisibleItemCount > mLastFirstVisibleItem){
                                nFirstVisibleItem = mFirstVisibleItem + mVisibleItemCount;
                            } else{
                                nFirstVisibleItem = mLastFirstVisibleItem;
                            }

                            if(mFirstVisibleItem + mVisibleItemCount < mLastFirstVisibleItem){
                                nVisibleCount = mLastVisibleItemCount;
                            } else {
                                nVisibleCount = (mLastVisibleItemCount + mLastFirstVisibleItem) -
                                        (mFirstVisibleItem +  mVisibleItemCount);
                            }
                            Log.d(TAG,"mLastFirstVisibleItem:"+nFirstVisibleItem+"nVisibleCount:"+nVisibleCount);
                            mImgAdapter.clearAllBitmap(nFirstVisibleItem, nVisibleCount);
                            
                        }

                        // Child n of the grid sits at position mFirstVisibleItem + n; after an
                        // upward scroll the tasks are started from the last visible child back to
                        // the first.
                        for (int n = 0; n < mVisibleItemCount; n++) {
                            if(!bSlideDirectUp)
                                mImgAdapter.startTask(view.getChildAt(n), mFirstVisibleItem + n);  
                            else
                                mImgAdapter.startTask(view.getChildAt(mVisibleItemCount - n - 1), mVisibleItemCount - n - 1 + mFirstVisibleItem);  
                        }
                        // Reached after both directions, once the loop above has queued loading
                        // for the new window.
                        mImgAdapter.setClearShow(false);
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                         // Snapshot is taken only at the start of a touch scroll, so the IDLE
                         // arithmetic above always compares against the window that was showing
                         // when the finger went down.
                         mImgAdapter.cancelAllTasks();
                         mImgAdapter.setClearShowNotFresh(true);
                         mLastFirstVisibleItem = mFirstVisibleItem;
                         mLastVisibleItemCount = mVisibleItemCount;
                        break;
                    default:
                            break;
                }               
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                  int visibleItemCount, int totalItemCount) {
                Log.d(TAG, "onScroll" +"firstVisibleItem:" + firstVisibleItem +"visibleItemCount:"+ visibleItemCount);

                mFirstVisibleItem = firstVisibleItem;
                // One-time check: once isRefresh has been cleared, a later callback that reports
                // more visible cells than before sets it again so the extra cells get loaded;
                // bLoadOnce then blocks the check until the handler resets it.
                if(!bLoadOnce && !isRefresh){
                    if(mVisibleItemCount < visibleItemCount){
                        isRefresh = true;
                    } 
   
                    bLoadOnce = true;
                    
                }

                mVisibleItemCount = visibleItemCount;

                if (isRefresh == true) { 
                    Log.d(TAG,"mFirstVisibleItem" + mFirstVisibleItem +"mVisibleItemCount" + visibleItemCount);
                    // isRefresh stays set while the grid reports no visible children, so the load
                    // is tried again on the next callback.
                    if(visibleItemCount !=0 )
                        isRefresh = false; 
                    for (int n = 0; n < mVisibleItemCount; n++) {
                        mImgAdapter.startTask(view.getChildAt(n), mFirstVisibleItem + n);  
                    }
                }
            }
        });
        
        hiGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Log.d(TAG,"onItemLongClick");
                // Returning true in every branch consumes the long press, so no ordinary click
                // follows it.
                if(!isGridClickEnable)
                    return true;

                if(operType != 0){
                    return true;
                }
 
                    // DV entries offer download and push in the dialog and hide share; phone
                    // entries hide only push and leave the rest to the dialog's defaults.
                    Intent intent = new Intent(PriviewImageActvity.this, PopupWinforPreviewActivity.class);
                    intent.putExtra("OriFileName", listPathCon.get(position).strPath);
                    if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV){
                        intent.putExtra("bDownloadVisiable", true);
                        intent.putExtra("bShareVisiable", false);
                        intent.putExtra("bPushVisiable", true);
                    } else{
                        intent.putExtra("bPushVisiable", false);
                    }
                    startActivityForResult(intent, 0);
                
                // Stored after the dialog is started; processPopupForWin, processDeleteConfirm and
                // the PUSH_FILE_START message read it to find the entry.
                mLongPressPos = position;
                return true;
            }
        });

        refreshHeadView.setOnRefreshListener(new PullToRefreshListener() {            
            @Override
            public void onRefresh() {
                // Only DV lists are refreshed, and the result arrives later as a
                // PREVIEW_PULL_TO_REFRESH message; the header is closed at once in either case.
                if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
                   mFilelistManager.refresh(HiDefine.PREVIEW_PULL_TO_REFRESH);
                refreshHeadView.finishRefreshing(); 
            }
        });

        hiGridView.setOnToulisten(new HiGridView.OnTouchEventListen() {            
            @Override
            public boolean OnTouchEvent(MotionEvent event) {
                boolean ret = false;
                // The refresh header sees grid touches only for DV lists in mode 0; any touch it
                // does not consume, including every touch in other modes, re-enables grid clicks.
                if((mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) && 
                   (operType == 0) && 
                   refreshHeadView.onTouch(event)){
                    mImgAdapter.setClearShowNotFresh(false);
                    isGridClickEnable = false;
                    ret = true;
                }
                else{
                    isGridClickEnable = true;
                }
                return ret;
            }
        });

		ivModeMenu.setOnClickListener(new OnClickListener() {
			
			@Override
            public void onClick(View v) {
				showMenu();
			}
		});
		
		// For share, delete, edit and download alike, tapping the entry of the mode already active
		// just closes the popup, while any other entry switches to that mode.
		lineShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(operType == 2)
					preViewWindow.dismiss();	
				else              
				   menuShare();				
			}
		});
		lineDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(operType == 1)
					preViewWindow.dismiss();
				else
				   menuDelete();					
			}
		});
		
		lineEdit.setOnClickListener(new OnClickListener() {
			
			@Override
            public void onClick(View v) {
                if(operType == 6){
                    preViewWindow.dismiss();
                }else{
                    menuEdit();
                    // The project is created once, on the first entry into edit mode, with the id
                    // of the first theme; doOperate case 6 relies on it being non-null, and
                    // operType 6 is set only through this listener.
                    ActionCamApp app = (ActionCamApp) getApplication();
                    if(app.projectManager == null){
                        app.projectManager = new ProjectManager();
                        app.projectManager.project.setThemeId(app.nexSDK.themes[0].getId());
                    }
                }
            }            
		});
		
		lineDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(operType == 3)
					preViewWindow.dismiss();
				else
				   menuDownload();				
			}
		});
		
	    btnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				doOperate();				
			}
		});
	    
	    btnUndo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) 
            {
                UndoOperate();              
            }
        });
	    
	    layoutBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) 
            {
                // In mode 0 the activity stops the manager, cancels thumbnail work, frees the
                // visible bitmaps and finishes; in any selection mode it only leaves the mode.
                if(operType == 0){
                    mFilelistManager.exit();   
                    mImgAdapter.cancelAllTasks();
                    mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                    finish();
                }else{
                    UndoOperate(); 
                }
                
            }
        });
	    
	    tvTitle.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) 
            {
                // The title behaves exactly like the back view.
                layoutBack.performClick();         
            }
        });
        
        tvSelectAll.setOnClickListener(new OnClickListener() {   
		    @Override
		    public void onClick(View v) 
		    {   
			    // Selecting all takes the count returned by setSelectStatusAll; if that count is
			    // 0, updateConfirmText disables the confirm button again right after it was
			    // enabled here.
			    nSelectCount = 0;
			    if (false == bSelectAll) {				   
				    nSelectCount = mFilelistManager.setSelectStatusAll(mFilebrowserType,true);
				    btnConfirm.setEnabled(true);
				    bSelectAll = true;
			    } else {
				    mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
				    nSelectCount = 0;
				    bSelectAll = false;
			    }		
			    
			    updateConfirmText();
			    // Forces the visible cells to be redrawn with their new selection marks.
			    isRefresh = true;
                mImgAdapter.setClearShow(false);
		    }
	    });

	}
	
	private void updateConfirmText()
	{
		// Example: with 3 items in delete mode the button reads delete_format formatted with 3 and
		// is enabled; with 0 it reads the plain action label and is disabled; mode 0 has no case,
		// so only the enabled state changes.
		if(nSelectCount == 0){				
			switch(operType){
			
			case 1:
				btnConfirm.setText(String.format(getString(R.string.action_delete)));
				break;
			case 2:
				btnConfirm.setText(String.format(getString(R.string.action_share)));
				break;
			case 3:
				btnConfirm.setText(String.format(getString(R.string.action_download)));
				break;
            case 6:
                btnConfirm.setText(String.format(getString(R.string.action_edit)));
                break;
			}
			
			btnConfirm.setEnabled(false);
		}
		else{
			switch(operType)
			{
			case 1:
				btnConfirm.setText(String.format(getString(R.string.delete_format),nSelectCount));
				break;
			case 2:
				btnConfirm.setText(String.format(getString(R.string.share_format),nSelectCount));
				break;			
			case 3:
				btnConfirm.setText(String.format(getString(R.string.download_format),nSelectCount));
				break;			
            case 6:
                btnConfirm.setText(String.format(getString(R.string.edit_format),nSelectCount));
                break;
			}
			
			btnConfirm.setEnabled(true);
		}		
	}

	protected void onStart() 
	{
		Log.d(TAG, "onStart");

		// Registers the network listener (DV only) before anything else; on the first start
		// listPathCon is still null because onResume has not run, so the remainder request is
		// skipped.
		starListenWifi();			
	    if((mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) && (listPathCon != null)){
            mFilelistManager.refresh(HiDefine.PREVIEW_GET_REMAINDER_FILE);
	    }

	    isRefresh = true;
        mImgAdapter.setClearShow(false);
        
        // A new receiver is made on every start; onStop unregisters it and clears the field, so
        // the two calls stay paired.
        mSdcardReceiver = new SdcardReceiver();
        registerReceiver(mSdcardReceiver, new IntentFilter("com.selnelor.dv.MESSAGE_ACTION"));
	    
		super.onStart();
	}	
	
	protected void onResume() {
		Log.d(TAG,"onResume");
        // The list is loaded on the first resume for both types and on every resume for the phone;
        // a DV list kept from before is left to the refresh requested in onStart.
        if((listPathCon == null) || (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE)) {   
            if (listPathCon != null)
                listPathCon.clear();
            listPathCon = mFilelistManager.getImageUrl(mFilebrowserType);
            mImgAdapter.setFileList(listPathCon);
            mImgAdapter.setClearShow(true);
        }
		// Every resume leaves any selection mode and clears all selections, so the grid always
		// returns in mode 0.
		UndoOperate();
		super.onResume();
	}
	
	protected void onStop() 
	{
	    Log.d(TAG, "onStop");
		// Undoes onStart in reverse: network listener off, manager stopped, thumbnail tasks
		// cancelled, storage receiver unregistered.
		stopLislenWifi();
		
		mFilelistManager.exit();
		mImgAdapter.cancelAllTasks();

        if(mSdcardReceiver != null){
            unregisterReceiver(mSdcardReceiver);
            mSdcardReceiver = null;
        }
		super.onStop();
	}
	
	private void findView()
	{
		refreshHeadView = (RefreshHeadView) findViewById(R.id.refresh_header_view);
        hiGridView = refreshHeadView.getScrollView();
		ivModeMenu = (ImageView) findViewById(R.id.ibPreviewMenu);
		tvSelectAll = (TextView) findViewById(R.id.ibSelectAll);
		tvTitle = (TextView) findViewById(R.id.ibtvTitle);
		btnConfirm = (Button) findViewById(R.id.ibConfirm);
	    btnUndo = (Button) findViewById(R.id.ibUndo);
        layoutBack = findViewById(R.id.ibback);
        vLeftMargin = findViewById(R.id.left_margin);
        vRightMargin = findViewById(R.id.right_margin);
		// The handler is attached before any refresh can be requested, so every FileListManager
		// result reaches priViewHan.
		mFilelistManager.setHandler(priViewHan);
	    mImgAdapter = new ImageAdapter(this, R.id.ibImgGridView, listPathCon);	
	    
	    View contentView = View.inflate(getApplicationContext(), R.layout.menu_file, null);
	    lineEdit = (LinearLayout) contentView.findViewById(R.id.ibedit);
	    lineDownload = (LinearLayout) contentView.findViewById(R.id.ibdownload);
	    lineShare = (LinearLayout)contentView.findViewById(R.id.ibshare);
	    lineDelete= (LinearLayout) contentView.findViewById(R.id.ibdelete);
	    lineFileInfo = (LinearLayout) contentView.findViewById(R.id.ibfileInfo);
	    
	    // The popup is built once here and reused; showMenu shows it and each menu action
	    // dismisses it.
	    preViewWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
	    preViewWindow.setBackgroundDrawable(new ColorDrawable(0));	 
	    mGetLocalPath = new GetLocalPath(this);	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity rather than the grid are still passed to the refresh
        // header for DV lists in mode 0.
        if((mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) &&
           (operType == 0)){
            refreshHeadView.onTouch(event);
        }
        
        return super.onTouchEvent(event);
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		boolean bConsume = false;
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back in a selection mode only leaves the mode and consumes the key; in mode 0
				// thumbnail work is stopped and the default handling then runs.
				if(operType != 0){
					UndoOperate();
					bConsume =  true ;
					break;
				}
			    mImgAdapter.cancelAllTasks();
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                // falls through to the default handling
            default:
                bConsume = super.onKeyDown(keyCode, event);
                break;
		}
		return bConsume;
	}

	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		// Visible bitmaps are freed before the adapter is released.
		mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
		mImgAdapter.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.d(TAG,"onActivityResult");
	    // requestCode and resultCode are not checked; the "dlgType" extra alone picks the handler,
	    // and a missing key reads as 0 and falls to default.
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if(data != null){
            Bundle MarsBuddle = data.getExtras();
            if (MarsBuddle != null) {
                int nDlgType = MarsBuddle.getInt("dlgType");
                switch(nDlgType)
                {
                case 1: 
                    processPopupForWin(MarsBuddle);//分享、删除、下载
                    break;
                case 2:
                    processSwitchImage(MarsBuddle);//图片预览界面返回
                    break;
                case 3:
                    processDeleteConfirm(MarsBuddle);//删除确认
                    break;
                case 4:
                    processDeleteFresh(MarsBuddle);//刷新
                    break;
                case 5:
                    processDownloadOption(MarsBuddle);//下载选项
                    break;
                default:
                    break;
                }
            }
        }
	}
	
	private void processSwitchImage(Bundle MarsBuddle){
	    // Paths deleted in the viewer are dropped from the bitmap cache and then from the DV or
	    // phone list, one call per path.
	    boolean isDeletefile = MarsBuddle.getBoolean("isDeletefile");
        if(isDeletefile){
            int nPathLen = MarsBuddle.getInt("imgPathLen");
            if(nPathLen != 0)
            {
                ArrayList<String> listString = MarsBuddle.getStringArrayList("imgPath");
                mImgAdapter.removeBitmap(listString);
                if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
                {
                    for(int n = 0;n<listString.size();n++)
                        mFilelistManager.deleteDVFileList(listString.get(n));
                }
                else
                {    
                    for(int n = 0;n<listString.size();n++)
                        mFilelistManager.deletePhotoFileList(listString.get(n));
                }
            }                          
        }
        
        ((ActionCamApp)getApplication()).setPathList(null);
	}	
	
	private void processPopupForWin(Bundle MarsBuddle){
	    // Each case acts on the long-pressed entry; delete (1) leaves mLongPressPos set so
	    // processDeleteConfirm knows it is a single-file delete.
	    int oprateType = MarsBuddle.getInt("oprateType");
        
        switch(oprateType)
        {
        case 1:
            mDeleteFile.confirmDeletefile(this);
            break;
        case 2:
            // The network listener is stopped before sharing, as doOperate does for share mode;
            // onStart registers it again when the activity is next started.
            stopLislenWifi();
            ArrayList<String> listpathShare = new ArrayList<String>();
            listpathShare.add(listPathCon.get(mLongPressPos).strPath);
            HiShareFile.shareImg(this,listpathShare);
            mLongPressPos = -1;
            break;
        case 3:
            ArrayList<String> listPath = new ArrayList<String>();
            listPath.add(listPathCon.get(mLongPressPos).strPath);
            mDownloadFile.downloadExceptionDlg(listPath, mGetLocalPath.getStrSSID(), this);
            mLongPressPos = -1;
            break;
            
        case 4:
            HiFileInfo.fileInfoDialog(this, listPathCon.get(mLongPressPos).strPath);
            mLongPressPos = -1;
            break;
        case 5:
            // Runs only when G.dv.ip differs from G.DEFAULTE_IP; mLongPressPos is kept so the
            // PUSH_FILE_START message can find the entry after a device is chosen.
            if (!G.dv.ip.equals(G.DEFAULTE_IP)) {
                if (G.dmc.getDMRs().size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.do_not_find_any_dmr_devices, Toast.LENGTH_SHORT).show();
                    return ;
                }
                
                // The popup is made once and reused, with this activity as its listener.
                if (dmrListPopup == null) {
                    dmrListPopup = new DMRListPopupWindow(this);
                    dmrListPopup.setListener(this);
                }
                dmrListPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
                        0, 0);
            }
            break;
        }
	}

	private void processDeleteFresh(Bundle MarsBuddle){
	    // The ids come from the application object; each one is removed from the DV list, and an
	    // empty list is reported as a failed delete.
	    ArrayList<Integer> listArrayListID = ((ActionCamApp)getApplication()).getIntArray();
                    
        for(int n = 0; n < listArrayListID.size(); n++) {
            Log.d(TAG, "" + String.valueOf(listArrayListID.get(n)));
            mFilelistManager.deleteDVFileList(listArrayListID.get(n));
        }
        if(listArrayListID.size() > 0){
            Toast.makeText(this,R.string.deletefile_success, Toast.LENGTH_LONG).show();
        } else{
            Toast.makeText(this,R.string.delete_finish_failed, Toast.LENGTH_SHORT).show();
        }

        // Makes the grid reload thumbnails for the shortened list.
        isRefresh = true;
        mImgAdapter.setClearShow(false);
	}
	
    private void processDownloadOption(Bundle MarsBuddle){
        int nDownloadOption = MarsBuddle.getInt("Option");
                
        // Passes the chosen option on to the download dialog together with the current network
        // name.
        mDownloadFile.downloadFileDialg(this, mGetLocalPath.getStrSSID(), nDownloadOption);
    }
    
	private void processDeleteConfirm(Bundle MarsBuddle){
    	// The confirmation is read as a boolean under the "oprateType" key, defaulting to false;
    	// when false nothing is deleted and only mLongPressPos is reset.
    	boolean bConfirm = MarsBuddle.getBoolean("oprateType",false);		    	
    	
    	if(bConfirm){	   
    	    // -1 means the delete came from selection mode, so the screen returns to mode 0 before
    	    // the files are removed.
    	    if(mLongPressPos == -1){
        	    operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
            	tvSelectAll.setVisibility( View.GONE);
            	setTitile();
            	bSelectAll = false;
    	    }
        	if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV){
        	    ArrayList<Integer> arrayListID =  new ArrayList<Integer>();
        	    ArrayList<String> listStrPath;
        	    // getSelectPath fills arrayListID alongside the paths; a single long-pressed entry
        	    // supplies its own path and nPathID, so both lists always have matching lengths.
        	    if(mLongPressPos == -1){
                    listStrPath = mFilelistManager.getSelectPath(mFilebrowserType,false,arrayListID);
        	    } else{
        	        listStrPath = new ArrayList<String>();
        	        listStrPath.add(listPathCon.get(mLongPressPos).strPath);
        	        arrayListID.add(listPathCon.get(mLongPressPos).nPathID);
        	    }
                mDeleteFile.startDeleteDlg(listStrPath,arrayListID,this);
        	}
        	else
        	{
        	    isRefresh = true;
        	    if(mLongPressPos == -1){
            		mFilelistManager.deleteSelectFile(mFilebrowserType);
        	    }
                else{
                    String pathname = listPathCon.get(mLongPressPos).strPath;
                    File fileDelete = new File(pathname);
                    if(fileDelete.exists()){
                        if(!fileDelete.delete()){
                            Log.d(TAG,fileDelete.getAbsolutePath() + " delete failed");
                        }
                    }
                    
                    // The companion file is named by replacing the last four characters:
                    // "/x/IMG1.JPG" becomes "/x/IMG1.THM"; its delete result is not checked.
                    pathname = pathname.substring(0,pathname.length()-4) + ".THM";
                    File fileDelete1 = new File(pathname);
                    fileDelete1.delete();

                    // The bitmap is cleared before the entry is removed, while mLongPressPos still
                    // refers to the deleted item.
                    mImgAdapter.clearAllBitmap(mLongPressPos, 1);
                    listPathCon.remove(mLongPressPos);
                }
       	        mImgAdapter.setClearShow(false);
       	        Toast.makeText(this,R.string.deletefile_success, Toast.LENGTH_LONG).show();
        	}               		    	    		
    	}

    	// Reset on every path through this method, including a cancelled confirmation.
    	mLongPressPos = -1;
    }
	
	private void starListenWifi() {
        // Only DV lists listen, and only one receiver is registered while the field is non-null.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
            if (mWifiDisReceiver == null) {
                mWifiDisReceiver = new WifiDisconnectReceiver(this);
                mWifiDisReceiver
                        .setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {

                            @Override
                            public void onWifiStateChanged(
                                    NetworkInfo.DetailedState detailedState) {
                                Log.d(TAG, "detailedState" + detailedState);
                                switch (detailedState) {
                                case CONNECTED:
                                    // A refresh is asked for only when the network name saved at
                                    // the last disconnect differs from the current one.
                                    if ((mStrSSID != null)
                                            && !mStrSSID.equals(mGetLocalPath
                                                    .getStrSSID())) {
                                        mFilelistManager
                                                .refresh(HiDefine.PREVIEW_SWITCH_TO_WIFI);
                                    }
                                    break;
                                case DISCONNECTED:
                                    // The name is saved before GetLocalPath's copy is cleared, so
                                    // the next CONNECTED event has something to compare against.
                                    mStrSSID = mGetLocalPath.getStrSSID();
                                    Log.d(TAG, "mStrSSID:" + mStrSSID);
                                    mGetLocalPath.setClearSSID();
                                    break;
                                }
                            }
                        });

                IntentFilter wifiFilterDisconnectReceiver = new IntentFilter(
                        WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // Listens for network state changes and for the DV_ISALIVE broadcast on the same
                // receiver.
                wifiFilterDisconnectReceiver
                        .addAction("com.selnelor.dv.DV_ISALIVE_ACTION");
                registerReceiver(mWifiDisReceiver, wifiFilterDisconnectReceiver);
            }
        }
	}

    private void stopLislenWifi() {
        if (mWifiDisReceiver != null) {
            // release runs before unregistering, and the field is cleared so starListenWifi can
            // register a fresh receiver later.
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
    }
	
    private void showMenu() {
        // The file-info entry is always hidden in this menu.
        lineFileInfo.setVisibility(View.GONE);
        // Waits in 100 ms sleeps until the popup reports a non-zero width.
        while(preViewWindow.getWidth() == 0){
            Log.d(TAG,"showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics dispalyMetrix = this.getResources().getDisplayMetrics();
        // Offsets are given in dp and scaled by density: at density 2.0 the popup shifts 148 px
        // left and 26 px down from the menu icon.
        preViewWindow.showAsDropDown(ivModeMenu,-(int)(74*dispalyMetrix.density),
                            (int)(13*dispalyMetrix.density));
    }
    
    private void photoOrDVswitch(){
        // Phone lists offer share and edit but not download; DV lists offer download only; delete
        // is left visible for both.
        if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE){
            lineDownload.setVisibility(View.GONE);
            lineShare.setVisibility(View.VISIBLE);
            lineEdit.setVisibility(View.VISIBLE);
        }else{
            lineDownload.setVisibility(View.VISIBLE);
            lineShare.setVisibility(View.GONE);
            lineEdit.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each menu entry follows the same steps: show the toolbar, set the button label, set
     * operType, clear all selections and the count, redraw, and forget any long-press target; edit
     * hides select-all.
     */
    private void menuEdit(){
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_edit);
        operType = 6;
        tvSelectAll.setVisibility(View.GONE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false); 
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false; 
    }
    
    /**
     * Delete mode shows select-all, unlike share and edit.
     */
    private void menuDelete(){
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_delete);
        operType = 1;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }
    
    /**
     * Share mode hides select-all, since only ".JPG" entries can be picked there.
     */
    private void menuShare(){
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_share);
        operType = 2;
        tvSelectAll.setVisibility(View.GONE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }
    
    /**
     * Download mode shows select-all, like delete.
     */
    private void menuDownload(){
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_download);
        operType = 3;
        tvSelectAll.setVisibility( View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }
    
    /**
     * Returns to mode 0, clears every selection in the manager and forces a redraw; mLongPressPos
     * is left as it is.
     */
    private void UndoOperate(){
        operType = 0;
        findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
        tvSelectAll.setVisibility( View.GONE);
        setTitile();
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        isRefresh = true;
        mImgAdapter.setClearShow(false);
        bSelectAll = false;
        nSelectCount = 0;
    }

	private void doOperate(){
		switch(operType){
		case 1:
			// Delete only asks for confirmation here; operType stays 1 until processDeleteConfirm
			// sees a confirmed result with mLongPressPos at -1.
			mDeleteFile.confirmDeletefile(this);
			break;
		case 2:
			stopLislenWifi();
			// Selected paths are read before the mode is reset below.
			ArrayList<String> listpathShare = mFilelistManager.getSelectPath(mFilebrowserType,false,null);
			HiShareFile.shareImg(this,listpathShare);
			operType = 0;
			findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
			nSelectCount = 0;
			tvSelectAll.setVisibility(View.GONE);
			setTitile();
			bSelectAll = false;
			break;

		case 3:  
		{			
			ArrayList<String> listpath = mFilelistManager.getSelectPath(mFilebrowserType,false,null);
			mDownloadFile.downloadExceptionDlg(listpath,mGetLocalPath.getStrSSID(),this);
			// After the download dialog, a message with what 0 and arg1 0 is posted to priViewHan,
			// and then the screen leaves selection mode.
			Message message = priViewHan.obtainMessage();
			message.what = 0;
			message.arg1 = 0;
			priViewHan.sendMessage(message);
			operType = 0;
			findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
			nSelectCount = 0;
			tvSelectAll.setVisibility( View.GONE);
			setTitile();
		    bSelectAll = false;
		    mImgAdapter.notifyDataSetChanged();
		}
			break;
        case 6: 
            ActionCamApp app = (ActionCamApp) getApplication();
            app.projectManager.allClear();
            // Paths are taken before btnUndo.performClick, because UndoOperate clears every
            // selection in the manager.
            List<String> files = mFilelistManager.getSelectPath(mFilebrowserType,false,null);
            for (String file : files) {
                app.projectManager.makeVideoClip(file);
            }
            // Leaves edit mode through the undo button, which runs UndoOperate, before the editor
            // is started.
            btnUndo.performClick();
            Intent intent = new Intent(this, EditActivity.class);
            startActivity(intent);
            break;
		default :
			break;
		}		
	}
		
	 /**
	  * Receives FileListManager results and the push request, all on the main thread; several
	  * cases cast msg.obj to Boolean to learn whether the operation succeeded.
	  */
	 private Handler priViewHan = new Handler(){
	        // Limit and counter for the delayed SD-state retries below.
	        private static final int MAX_FRESH_COUNT = 3;
	        private int mFreshCount = 0;
	        public void handleMessage(android.os.Message msg){
	            switch(msg.what)
	            {
	                case HiDefine.PREVIEW_GET_REMAINDER_FILE:
	                case HiDefine.PREVIEW_PULL_TO_REFRESH:
	                {
	                    // On success the list is reloaded and bLoadOnce cleared so onScroll's
	                    // growth check runs again; thumbnails are redrawn either way.
	                    if((Boolean)msg.obj){
	                        bLoadOnce = false;
	                        listPathCon = mFilelistManager.getImageUrl(mFilebrowserType);	                        
	                    }                    
	                    isRefresh = true;
	                    mImgAdapter.setClearShow(false);
	                }
	                    break;
	                case HiDefine.PREVIEW_GET_FILE_LIST:
	                {
	                    Log.d(TAG,"HiDefine.PREVIEW_GET_FILE_LIST = 7");
	                    mImgAdapter.notifyDataSetChanged();                               
	                }
	                    break;
	                // A successful state check reloads the list and shows a toast chosen by
	                // mEvent; event 5 also clears the download cache for the current network name.
	                case HiDefine.PREVIEW_GET_SD_STATE:
	                {
	                    if((Boolean)msg.obj)
	                    {
	                        listPathCon = mFilelistManager.getImageUrl(mFilebrowserType);
	                        isRefresh = true;
	                        mImgAdapter.setClearShow(false);
	                        switch(mEvent)
	                        {
		                        case 5:
	                        	    mFilelistManager.clearDownloadCache(mGetLocalPath.getStrSSID());
	                                Toast.makeText(PriviewImageActvity.this,R.string.event_sdcard_not_exist, Toast.LENGTH_LONG).show();
	                                mFreshCount = 0;
		                            break;
		                        case 6:
		                            Toast.makeText(PriviewImageActvity.this,R.string.event_sdcard_error, Toast.LENGTH_LONG).show();
		                            mFreshCount = 0;
		                            break;
		                        default:
		                            break;
	                        }
	                    } else {
	                        // retry a few times while the list is still empty after event 16
	                        if ((16 == mEvent) &&
                                (listPathCon.size() == 0) &&
                                (mFreshCount < MAX_FRESH_COUNT)) {
                                // Example: starting at 0, three failed checks each schedule a
                                // refresh 2000 ms later, raising the count to 1, 2 and 3; a fourth
                                // failure finds 3, which is not below 3, and resets it to 0.
                                postDelayed(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        mFilelistManager.refresh(HiDefine.PREVIEW_GET_SD_STATE);
                                        mFreshCount ++;
                                    }
                                }, 2000);
                            } else {
                                mFreshCount = 0;
                            }
	                    }	                        
	                }	                    
	                    break;
	                case HiDefine.PREVIEW_SWITCH_TO_WIFI:
	                {
	                    if((Boolean)msg.obj){
	                        // Reloads after a network switch and gives the adapter the new network
	                        // name before redrawing.
	                        mFilelistManager.getImageUrl(mFilebrowserType);
	                        isRefresh = true;
	                        bLoadOnce = false;
	                        mImgAdapter.updateSSID();
	                        mImgAdapter.setClearShow(false);
	                    }
	                }
	                    break;
                case HiDefine.PUSH_FILE_START:{
                    // The long-press position must still be inside the current list before it is
                    // used.
                    if (mLongPressPos != -1 && listPathCon != null && 
                        listPathCon.size() > 0 && mLongPressPos < listPathCon.size()) {
                        String currentUrl = listPathCon.get(mLongPressPos).strPath;
                        // ".JPG" entries use the list from getImageUrl with 3, and others the list
                        // from getImageUrl with 2.
                        if (currentUrl.endsWith(".JPG")) {
                            renderVideosOnDMR(mFilelistManager.getImageUrl(mFilebrowserType, listPathCon, 3), currentUrl);
                        } else {
                            renderVideosOnDMR(mFilelistManager.getImageUrl(mFilebrowserType, listPathCon, 2), currentUrl);
                        }
                    }
                    break;
                }
                default:
                    break;

	            }
	        };
	    };
	    
	    /**
	     * Events 5, 6 and 16 are recorded in mEvent for both browser types, but only DV lists free
	     * visible bitmaps and request the state check whose answer reaches the
	     * PREVIEW_GET_SD_STATE case.
	     */
	    class SdcardReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            int event = intent.getIntExtra("event", -1);
	            Log.d(TAG,"event:" + event);
	            switch (event) {
	                case 5:
	                case 6:
	                case 16:
	                    if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV){
	                        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
	                        mFilelistManager.refresh(HiDefine.PREVIEW_GET_SD_STATE);
	                    }
	                    mEvent = event;
	                    break;
	                default:
	                    break;
	            }
	        }
	    }

	    /**
	     * Registered in onStart and unregistered and cleared in onStop.
	     */
	    private SdcardReceiver mSdcardReceiver;

    private void startImageDetail(String strUrl,int position) {
        // A null path does nothing; otherwise the visible bitmaps are freed before another screen
        // opens.
        if (strUrl != null) {
            mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
            if (!strUrl.endsWith(".JPG")) {
                // Non-JPG entries play from the list given by getImageUrl with 2; the start index
                // is the entry's place in that list, or -1 if it is not found.
                ArrayList<String> videoUrlList = mFilelistManager.getImageUrl(
                        mFilebrowserType, listPathCon, 2);
                Intent intent = new Intent(this, DMCVideoControlActivity.class);
                intent.putExtra("start", videoUrlList.indexOf(strUrl));
                intent.putStringArrayListExtra("list", videoUrlList);
                intent.putExtra("isPush", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mImgAdapter.setClearShowNotFresh(false);
            } else { 
                // Images open for a result with the grid position as the index; the full path
                // list, videos included, is handed over through the application object, so indexes
                // match the grid.
                Intent intent = new Intent(this, SwitchImageActivity.class);
                intent.putExtra("CurIndex", position);
                intent.putExtra("PathNum", listPathCon.size());
                ArrayList<String> ListImage = new ArrayList<String>();
                for(int n = 0;n < listPathCon.size();n++)
                {
                    ListImage.add(listPathCon.get(n).strPath);
                }
                intent.putExtra("wifiSSID", mGetLocalPath.getStrSSID());
                
                ((ActionCamApp)this.getApplication()).setPathList(ListImage);
                startActivityForResult(intent, 0);
                mImgAdapter.setClearShowNotFresh(true);
            }
        }
    }



	@Override
	public void onDMRSelected(IRemoteDmrDevice device) {
		// A null device is ignored; otherwise the device is selected and the push is queued to the
		// handler, which finds the file through mLongPressPos.
		if (device != null) {
			G.dmc.selectDMR(device);
			priViewHan.sendEmptyMessage(HiDefine.PUSH_FILE_START);
		}
	}
	
	 private void renderVideosOnDMR(ArrayList<String> URIs, String currentURI) {
	        // ".LRV" and ".MP4" paths go to the video controller with isPush true; any other path
	        // opens the image viewer in push mode with the network name from HiWifiManager.
	        if (currentURI.endsWith(".LRV") || currentURI.endsWith(".MP4")) {
	            Log.i(TAG, "All URI num:" + URIs.size());
	            Log.i(TAG, "Current URI:" + currentURI);
	            Log.i(TAG, "current URI index:"+URIs.indexOf(currentURI));
	            
	            Intent intent = new Intent(PriviewImageActvity.this,DMCVideoControlActivity.class);
	            intent.putExtra("start", URIs.indexOf(currentURI));
	            intent.putStringArrayListExtra("list", URIs);
	            intent.putExtra("isPush", true);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	        } else {
	            Intent intent = new Intent(this, SwitchImageActivity.class);
	            intent.putExtra("CurIndex", URIs.indexOf(currentURI));
	            Log.i(TAG, "intent.putExtra(CurIndex):"+URIs.indexOf(currentURI));
	            intent.putExtra("PathNum", URIs.size());
	            intent.putExtra("wifiSSID", new HiWifiManager(PriviewImageActvity.this).getConnectWifiName());
	            intent.putExtra("pushImage", true);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            ((ActionCamApp)this.getApplication()).setPathList(URIs);
	            // Started without a result, so onActivityResult is not called for it and the path
	            // list stored in the application is left set.
	            startActivity(intent);
	        }
	    }
	    
	private void setTitile(){
	    // The title names the camera gallery for DV lists and the phone gallery otherwise;
	    // UndoOperate and the mode resets call this to restore it.
	    if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV){
	        tvTitle.setText(R.string.camera_gallery);
	    }else{
	        tvTitle.setText(R.string.phone_gallery);
	    }
	}
}
