/*
 * A progress dialog that works through a list of file paths on a worker thread. In delete mode it
 * removes each file through G.dv. In download mode it fetches each file over HTTP into a local
 * download folder and brings its thumbnail along. The path list is taken from the application
 * object, and the intent's progressType chooses the branch. Worker threads post message codes to
 * handler, which updates the UI on the main thread and ends the dialog. The cancel button and the
 * back key set bUndoOperate, which the loops check between items and between read chunks.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DlgForProcessActivity extends Activity {

	private Button btnCancel;
	private TextView tvTitle;
	private TextView tvMessage;
	private ProgressBar mDownloadProcess;
	
	/**
	 * Filled in findView from the application object; each worker thread reads it by index and
	 * clears it when its loop ends.
	 */
	private ArrayList<String> mListStrPath;
	private static final String TAG = "DlgForProcessActivity";
	
	/**
	 * Codes for handler messages; arg1 and arg2 carry counts or percentages, depending on the
	 * code.
	 */
	private static final int DELETE_PROCESS = 0;
	private static final int DELETE_FINISH = 1;
	
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_CANCEL = 3;
	private static final int DOWNLOAD_TOTAL_PROCESS = 4;
	private static final int DOWNLOAD_PROCESS = 5;
	
	private int mProgressType;
	/**
	 * Task IDs in the same order as mListStrPath, so that index n names the same file in both
	 * lists.
	 */
	private ArrayList<Integer> mListID;
	/**
	 * IDs whose delete call returned 0; they are handed back to the caller through the application
	 * object.
	 */
	private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();
	private boolean bDeleteSuccess = false;
	private String strSSID;
	
	private int mOption;
	/**
	 * Set on cancel and polled by both worker loops, so the current file or chunk finishes before
	 * the loop stops.
	 */
	private boolean bUndoOperate = false;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		findView();

		// Touches outside the dialog are ignored, so only cancel or back can end the operation.
		setFinishOnTouchOutside(false);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitPropram();
			}
		});
	}
	
	/**
	 * Always asks the worker to stop, but finishes at once only for downloads. A delete keeps the
	 * dialog open until its loop posts DELETE_FINISH, so the result is still set.
	 */
	private boolean exitPropram(){
		bUndoOperate = true;
		if (mProgressType == HiDefine.PROGRESS_DOWNLOAD) {
			finish();
			return true;
		}
		return false;
	}
	
	private void findView()
	{
		 tvTitle = (TextView) findViewById(R.id.tvDialogTitle);  
		 tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
		 btnCancel = (Button) findViewById(R.id.btnDialogCancel);
		 mDownloadProcess = (ProgressBar) findViewById(R.id.download_progressbar);
		 
		 
		 Intent intent = getIntent();
		 // The list reference is taken and then cleared on the application, so this dialog is the
		 // only holder of the list.
		 mListStrPath = ((ActionCamApp)getApplication()).getPathList();  
		 ((ActionCamApp)getApplication()).setPathList(null);
		 strSSID = intent.getStringExtra("SSID");
    
		 // With no progressType extra, the dialog runs in delete mode.
		 mProgressType = intent.getIntExtra("progressType", HiDefine.PROGRESS_DELETE);
		 switch (mProgressType) {
			case HiDefine.PROGRESS_DELETE:
				
				// May be null, in which case a success only sets bDeleteSuccess instead of
				// collecting IDs.
				mListID = intent.getIntegerArrayListExtra("nTaskIDArray");	
				tvTitle.setText(R.string.deletefile_tip);
				mListDeleteID.clear();
				bDeleteSuccess = false;
				mDownloadProcess.setVisibility(View.GONE);
				findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
				
				StartDeleteThread();
				break;

			case HiDefine.PROGRESS_DOWNLOAD:
				findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
				mOption = intent.getIntExtra("option", HiDefine.RELOAD_OP);
				mDownloadProcess.setVisibility(View.VISIBLE);
				tvTitle.setText(R.string.download_title);
				startDownlaod();
				break;

			default:
				break;
		}
	}
	
	private void StartDeleteThread(){
	    	Thread deleteFileHandle = new Thread(){
				@Override
				public void run() {
					for (int n = 0; n < mListStrPath.size(); n++) {
						try {
							Message message = handler.obtainMessage();
							message.what = DELETE_PROCESS;
							message.arg1 = n + 1;
							handler.sendMessage(message);
							String strpathFile = mListStrPath.get(n);
							// The last four characters are swapped, so "DCIM/A001.LRV" becomes
							// "DCIM/A001.MP4"; the delete call then targets the MP4 name.
							if (strpathFile.endsWith(".LRV")) {
								strpathFile =strpathFile.substring(0, strpathFile.length() - ".MP4".length())+".MP4";
							}
							// When the path contains the download path, that many leading
							// characters are dropped, which leaves a relative path when the
							// download path is a prefix.
							if (strpathFile.contains(G.dv.getDownloadPath())) {
								strpathFile = strpathFile.substring(G.dv.getDownloadPath().length());
							}
							int deleteFileSuccess = G.dv.deleteFile(strpathFile);
							// A return of 0 counts as success; any other value leaves both the ID
							// list and the flag unchanged.
							if (deleteFileSuccess == 0) {
								if (mListID != null) {
									mListDeleteID.add(mListID.get(n));
								}else {
									bDeleteSuccess = true;
								}
							}
							if (bUndoOperate) {
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Sent after a cancel as well, with the full list size, so the caller always
					// receives a result.
					Message message = handler.obtainMessage();
					message.what = DELETE_FINISH;
					message.arg1 = mListStrPath.size();
					handler.sendMessage(message);
					mListStrPath.clear();
				}
			};
			deleteFileHandle.start();
	    	
	    }
		
		/**
		 * Built during the activity's construction on the main thread, so handleMessage can touch
		 * views.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {

				String strText;
				switch (msg.what) {
				case DELETE_PROCESS:
					strText = String.format(
							getString(R.string.deletefile_msg2), msg.arg1,
							mListStrPath.size());
					tvMessage.setText(strText);
					break;

				case DELETE_FINISH:
					setReturnForResult(msg.arg1);
					finish();
					break;

				case DOWNLOAD_FINISH:
					// arg1 is the number of successes and arg2 the total. A single-file download
					// shows a success or a failure toast; larger batches show both counts in one
					// formatted message.
					if(msg.arg2 == 1){
						if (msg.arg1 == 1) {
							Toast.makeText(DlgForProcessActivity.this, getString(R.string.download_finish2), Toast.LENGTH_SHORT)
							.show();
						}
						else {
							Toast.makeText(DlgForProcessActivity.this, getString(R.string.download_finish_failed), Toast.LENGTH_SHORT)
						.show();	
						}
					}else {
						Toast.makeText(DlgForProcessActivity.this, String.format(getString(R.string.download_finish), msg.arg1, msg.arg2), Toast.LENGTH_SHORT)
						.show();
					}
					finish();
					break;
					
				case DOWNLOAD_CANCEL:
					Toast.makeText(DlgForProcessActivity.this, getString(R.string.download_cancel), Toast.LENGTH_SHORT)
					.show();
					finish();
					break;
					
				case DOWNLOAD_TOTAL_PROCESS:
					// With several files the message shows the 1-based index and the total; a
					// single file gets a fixed message.
					if(mListStrPath.size() != 1){
						strText = String.format(
							getString(R.string.download_tip), msg.arg1,
							mListStrPath.size());
					}else {
						strText = String.format(
							getString(R.string.download_message));
					}
					tvMessage.setText(strText);
					break;

				case DOWNLOAD_PROCESS:
					mDownloadProcess.setProgress(msg.arg1); 
					break;

				default:
					break;
				}

			};

		};
		
		/**
		 * The result carries type 4, the path count and the success flag. The deleted-ID list goes
		 * through the application object instead of the intent.
		 */
		private void setReturnForResult(int nPathLen){
			Intent intent = new Intent();
			intent.putExtra("dlgType", 4);
			intent.putExtra("imgPathLen", nPathLen);
			((ActionCamApp)getApplication()).setIntArray(mListDeleteID);
			intent.putExtra("bDeleteSuccess", bDeleteSuccess);
			setResult(RESULT_OK, intent);
		}
	
		/**
		 * With strLocal null the main file is fetched: progress is reported and a free name is
		 * chosen under RENAME_OP. Otherwise a thumbnail is fetched and stored at strLocal. Data
		 * goes first to a ".TMP" file beside the target. The method returns false when no local
		 * data path exists, the connection fails before the temp file is made, or the byte count
		 * does not match the length.
		 */
		private boolean downloadImage(String imageUrl, String strLocal) {
			HttpURLConnection con = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			File imageFile = null;
			
			int lastSlashIndex = imageUrl.lastIndexOf("/");
			String imageName = imageUrl.substring(lastSlashIndex + 1);
			String LocalFileName = null;
			if (G.localDataPath != null) {
				LocalFileName = G.localDataPath.getAbsolutePath();
			}
			if (LocalFileName == null) {
				return false;
			}
			// The download folder is created on demand; the file name is the last URL segment.
			LocalFileName = LocalFileName + "/download/";
			(new File(LocalFileName)).mkdirs();
			LocalFileName = LocalFileName + imageName;
			long nFileLenght = 0;
			long nProcess = 0;
			Message message;
			if(strLocal == null){
				message = handler.obtainMessage();
				message.what = DOWNLOAD_PROCESS;
				message.arg1 = 0;
				handler.sendMessage(message);	
			}
			
			try {
				con = (HttpURLConnection) new URL(imageUrl)
						.openConnection();
				con.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
				con.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
				con.setDoInput(true);
				con.setDoOutput(true);
				bis = new BufferedInputStream(con.getInputStream());
				String strTempPath =  LocalFileName + ".TMP";
				imageFile = new File(strTempPath);
				bos = new BufferedOutputStream(new FileOutputStream(imageFile));
				byte[] b = new byte[1024];
				int length;
				int nCurProcess = 0;
				
				// -1 when the header is missing or not a number, which turns off the percentage
				// reports and the early stop.
				nFileLenght = parseLength(con.getHeaderField("Content-Length"));
				Log.d(TAG, "nFileLenght:" + nFileLenght);
				while ((length = bis.read(b)) != -1) {
					bos.write(b, 0, length);
					bos.flush();
					nProcess = nProcess + length;
					if(strLocal == null && nFileLenght > 0){
						// For example, 512 of 2048 bytes gives 25. A message is sent only when the
						// whole percent changes, so at most about 100 updates go out per file.
						int curProcess = (int)((1.0f * nProcess/nFileLenght) *100.f);
						
						if (curProcess != nCurProcess) {
							message = handler.obtainMessage();
							message.what = DOWNLOAD_PROCESS;
							message.arg1 = curProcess;
							handler.sendMessage(message);
							nCurProcess = curProcess;
						} 
					}
					// Stops once the announced length has arrived, even if the stream has not yet
					// ended.
					if(nFileLenght > 0 && nProcess >= nFileLenght){
						Log.d(TAG, "nProcess:" + nProcess);
						break;
					}
										
					if (bUndoOperate) {
						Log.d(TAG, "bUndoOperate:" + bUndoOperate);
						break;
					}
				}
				// With no known length, the received count is taken as the length, so a complete
				// read passes the check below. A cancel leaves it at -1, so the file is discarded.
				if (nFileLenght < 0 && !bUndoOperate) {
					nFileLenght = nProcess;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.d(TAG, "MalformedURLException");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d(TAG, "FileNotFoundException");
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "IOException");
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
					Log.d(TAG, "IOException close");
				}
			}
			if (imageFile == null) {
				return false;
			} else if (nProcess != nFileLenght || nFileLenght == 0) {
				if(imageFile.exists()){
					if (!imageFile.delete()) {
						Log.d(TAG, imageFile.getAbsolutePath()+" delete failed");	
					}	
				}
				Log.d(TAG, "nFileLenght:" + nFileLenght + ":imageFile.length():"+imageFile.length() + ":nProcess:" + nProcess);
				return false;
			}
			
			switch (mOption) {
			case HiDefine.RENAME_OP:
			
				// For example, if "download/A001.MP4" exists, A001_1.MP4, A001_2.MP4 and so on are
				// tried up to _99, and the last name tried is used. mRenameCount keeps the suffix
				// number so the thumbnail can match it.
				int lastPointIndex = LocalFileName.lastIndexOf(".");
				String suffixName =  LocalFileName.substring(lastPointIndex);
				String strUrlRename = LocalFileName.substring(0, lastPointIndex) + "_";
				String strUrlImage = strLocal != null ? strLocal : LocalFileName;
				if (strLocal == null) {
					mRenameCount = 0;
					if (new File(strUrlImage).exists()) {
						for (int n = 1; n < 100; n++) {
							strUrlImage = strUrlRename + n + suffixName;
							mRenameCount = n;
							if (!new File(strUrlImage).exists()) {
								break;
							}
						}
					}
				}
				
				if (!imageFile.renameTo(new File(strUrlImage))) {
					Log.d(TAG, imageFile.getAbsolutePath()+" renameTo() failed");	
				}
				break;
				
			default:
				
				// Outside RENAME_OP the temp file takes the plain local name, and strLocal is
				// ignored.
				if (!imageFile.renameTo(new File(LocalFileName))) {
					Log.d(TAG, imageFile.getAbsolutePath()+" renameTo() failed");	
				}
				break;
			}
			
			return true;
		}		
		private static long parseLength(String strLength) {
			if (strLength == null) {
				return -1;
			}
			try {
				return Long.parseLong(strLength.trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		/**
		 * For each path the index is posted and the file downloaded. After a success, its
		 * thumbnail path is made by replacing the last four characters with ".THM". The cached
		 * copy under cache/<SSID>/ is copied into the download folder first; the thumbnail is
		 * downloaded only when the copy fails. Under RENAME_OP it takes the same suffix as its
		 * file, for example A001_2.THM.
		 */
		private void startDownlaod(){
	    	Thread downloadFileHandle = new Thread(){
				@Override
				public void run() {
					int nDownload = 0;
					int nSuccess = 0;
					Message message;
					
					for (int n = 0; n < mListStrPath.size(); n++) {
						
						message = handler.obtainMessage();
						message.what = DOWNLOAD_TOTAL_PROCESS;
						message.arg1 = n + 1;
						handler.sendMessage(message);
						
						String strpathFile = mListStrPath.get(n);
						
						boolean bSuccess = downloadImage(strpathFile, null);
						nDownload++;
						if (bSuccess) {
							nSuccess++;
							String downImagePath = strpathFile.substring(0, strpathFile.length() - ".THM".length())+".THM";
							String imageName = downImagePath.substring(downImagePath.lastIndexOf("/") + 1);
							String strCacheImage = G.localDataPath.getAbsolutePath()+"/cache"+ "/"+strSSID+"/"+imageName.substring(0, imageName.length() - ".THM".length())+".THM";
							String strPath;
							
							if (mOption == HiDefine.RENAME_OP) {
								if(mRenameCount == 0){
									strPath = G.localDataPath.getAbsolutePath()+"/download/"+imageName;
								}else {
									strPath = G.localDataPath.getAbsolutePath()+"/download/"+imageName.substring(0, imageName.length()-4)+"_"+mRenameCount+".THM";
								}
								
							}else {
								strPath = G.localDataPath.getAbsolutePath() + "/download/" + imageName.substring(0, imageName.length()-".THM".length())+".THM";
							}
							Log.d(strCacheImage, strPath);
							
							if (!copyFile(strCacheImage, strPath)) {
								downloadImage(downImagePath, strPath);
							}
							// Reset so that a file which needs no rename does not take the
							// previous file's suffix.
							mRenameCount = 0;
						}
						if (bUndoOperate) {
							break;
						}
					}
					
					// Only a batch that ran to the end without a cancel posts the finish message;
					// on cancel the dialog has already finished.
					if(nDownload == mListStrPath.size() && !bUndoOperate){
						message = handler.obtainMessage();
						message.what = DOWNLOAD_FINISH;
						message.arg1 = nSuccess;
						message.arg2 = mListStrPath.size();
						handler.sendMessage(message);
					}
					
					mListStrPath.clear();
				}
			};
			downloadFileHandle.start();
	    	
	    }
		
		//cache-->download
		private int mRenameCount;
		/**
		 * Returns false when the source is missing or any exception occurs. The data is copied in
		 * 1 KB chunks, and both streams are closed in every case.
		 */
		private boolean copyFile(String oldPath, String newPath) {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (!oldfile.exists()) {
				return false;
			}
			InputStream inStream = null;
			FileOutputStream fos = null;
			try { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fos = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fos.write(buffer, 0, byteread);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(!exitPropram()){
					return false;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
}
