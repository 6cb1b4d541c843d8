/*
 * Finds firmware files (*.sw) in the app's upgrade directory and sends a chosen one to the camera
 * as a hand-built multipart HTTP POST over a raw socket. Progress and the outcome are reported
 * through an UploadListener on the calling thread. A cancel flag, set from another thread through
 * stopUpload, ends the send loop early. Static helpers fetch the server's info.json, list the
 * names it holds, and download, track and cancel package downloads through the system
 * DownloadManager into the same upgrade directory. They also compare the APK build date with the
 * server's and launch the installer for a downloaded APK.
 */
package com.selnelor.dv.updateapp;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firmware and APK upgrade helpers
 *
 */
public class UpgradeManager{
	private static final String TAG = "UpgradeManager";
	
	/**
	 * The system property actioncam.server, if set, replaces the default host. Every server path
	 * is appended after the trailing "/firmware/".
	 */
	private static final String SERVER_BASE_URL = System.getProperty("actioncam.server", "http://203.0.113.10:8041") + "/firmware/";
	private static final String SERVER_INFO_FILE = "info.json";
	
	public interface UploadListener{
		void onUploading(int total, int progress);
		void onUploadSuccess();
		void onUploadFailed();
		void onUploadCanceled();
	}
	
	private UploadListener mUploadListener;
	
	/**
	 * Reset at the start of every upload and set by stopUpload from another thread. While it is
	 * true, the send loop stops and no success or failure callback is made.
	 */
	private boolean bCancelUpload = false;
	
	public void setUploadListener(UploadListener listener){
		mUploadListener = listener;
	}
	
	public void stopUpload(){
		bCancelUpload = true;
	}
	
	/**
	 * get all the local firmwares
	 * @param context
	 * @return names of the local firmware files
	 */
	public static String[] getLocalAllFirmware(Context context){
		String strFirmwarePath = getUpgradePath(context);
		File firmwareDir = new File(strFirmwarePath);
		
		// Only names ending in ".sw" are kept. File.list returns bare names, not full paths.
		return firmwareDir.list(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".sw");
			}
		});
	}
	
	/**
	 * get the matched firmwares by chip num
	 * @param context
	 * @param chip chip name contained in the firmware file name
	 * @return names of the matched firmware files
	 */
	public static String[] getLocalFirmwareByChip(Context context, final String chip){
		String strFirmwarePath = getUpgradePath(context);
		File firmwareDir = new File(strFirmwarePath);
		
		return firmwareDir.list(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".sw") && filename.contains(chip);
			}
		});
	}
	
	/**
	 * get the matched firmware by file name prefix
	 * @param context
	 * @param prefix
	 * @return names of the matched firmware files
	 */
	public static String[] getLocalFirmwareByPrefix(Context context, final String prefix){
		String strFirmwarePath = getUpgradePath(context);
		File firmwareDir = new File(strFirmwarePath);
		
		return firmwareDir.list(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(prefix) && filename.endsWith(".sw");
			}
		});
	}
	
	/**
	 * get the upgrade dir, ending with '/'
	 * and will make the dir if not exist
	 * @param context
	 * @return path of the upgrade dir
	 */
	public static String getUpgradePath(Context context){
		File appDataDir = Utility.getLocalDataPath(context);
		// The trailing '/' lets callers append a file name directly, as exists, download and the
		// activity do.
		String strFirmwarePath = appDataDir.getAbsolutePath() + "/upgrade/";
		
		File firmwareDir = new File(strFirmwarePath);
		if(!firmwareDir.exists()){
			firmwareDir.mkdirs();
		}
		return strFirmwarePath;
	}
	
	/**
	 * test the upgrade package is exist
	 * @param context
	 * @param filename
	 * @return true if upgrade package is exist, false otherwise
	 */
	public static boolean exists(Context context, String filename){
		String pathname = getUpgradePath(context) + filename;
		File file = new File(pathname);
		return file.exists();
	}
	
	/**
	 * check if server have the latest apk
	 * @return true if server have the latest, false otherwise
	 */
	public static boolean serverHaveLatestAPK(Context context, String serverApkName){
		// Returns true when the server's build date is strictly later than the local one. It also
		// returns true when anything fails, since `after` starts as true and every exception is
		// caught.
		String localApkBuildDate = "";
		boolean after = true;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			
			String versionName = packageInfo.versionName;
			int minusPos = versionName.indexOf('-');
			if(minusPos > 0){
				// The local date is taken as the last eight characters of versionName, in yyyyMMdd
				// form, and only when a '-' appears after the first character. Otherwise it stays
				// empty, the parse below fails, and the method reports true.
				localApkBuildDate = versionName.substring(versionName.length()-8);
			}
			
			ApkInfo apkInfo = ApkInfo.getApkInfoFromName(serverApkName);
			String remoteApkBuildDate = apkInfo.buildDate;
			
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Date localApkDate = format.parse(localApkBuildDate);
			Date serverApkDate = format.parse(remoteApkBuildDate);
			
			// A server build from the same day as the local one counts as not newer, so the method
			// returns false.
			after = serverApkDate.after(localApkDate);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return after;
	}
	
	/**
	 * get list of firmware that matched to a specified device.
	 * matched by :
	 * (1) device name
	 * (2) soft version
	 * 
	 * @param deviceAttr
	 * @return list of firmware, sorted
	 */
	public static String[] getMatchedFirmware(Context context, Common.DeviceAttr deviceAttr){
		String[] packages;
		if(deviceAttr.softVersion.startsWith("HiCam")){
			// "HiCam" is five characters, so this takes the next four. For example, "HiCamXY12_v1"
			// gives "XY12", and every .sw file whose name contains "XY12" matches. softVersion
			// needs at least nine characters here.
			String chip = deviceAttr.softVersion.substring(5, 9);
			packages = getLocalFirmwareByChip(context, chip);
		}else if(deviceAttr.name.startsWith("himc")){
			// The prefix is the name stored in G.dv.deviceAttr plus '_'. For example, "himc01"
			// matches "himc01_a.sw" but not "himc012.sw".
			packages = getLocalFirmwareByPrefix(context, G.dv.deviceAttr.name + "_");
		}else{
			packages = getLocalAllFirmware(context);
		}
		// The result is sorted by name so the list order stays stable between scans.
		Arrays.sort(packages);
		return packages;
	}
	
	/**
	 * upload the firmware to the device
	 * 
	 * @param deviceIP
	 * @param pathname
	 */
	public void uploadFirmware(String deviceIP, String pathname){
		// Blocks until the socket is closed, so it must run off the UI thread. Exactly one of
		// onUploadSuccess or onUploadFailed is called, unless the upload was cancelled.
		Socket socket = null;
		OutputStream os = null;
		BufferedInputStream input = null;
		InputStream is = null;
		
		long fileLength = 0L;
		long written = 0L;
		boolean uploaded = false;
		boolean failureReported = false;
		
		// The flag is cleared here, so a stopUpload call made before this point has no effect on
		// the new upload.
		bCancelUpload = false;
		try {
			File file = new File(pathname);
			if(!file.exists() || !file.isFile() || !file.canRead()){
				Log.d(TAG, "uploadFirmware() file is wrong");
				
				if(null != mUploadListener){
					mUploadListener.onUploadFailed();
				}
				// This marks the failure as already reported, so the finally block does not send a
				// second onUploadFailed.
				failureReported = true;
				return ;
			}
			Log.d(TAG, "upload file " + pathname);
			fileLength = file.length();
			
			socket = new Socket(deviceIP, 80);
			is = new FileInputStream(file);
			// Reads, including the wait for the device's reply below, give up after 6 seconds with
			// an exception.
			socket.setSoTimeout(6000);
			os = socket.getOutputStream();
			
			// ---- BEGIN: multipart upload request for the camera.
			String BOUNDARY = UUID.randomUUID().toString();
		    StringBuilder topHeadSb = new StringBuilder();
		    topHeadSb.append("POST /cgi-bin/hi3510/fileupload.cgi HTTP/1.1\r\n");
		    topHeadSb.append("Charset: utf-8\r\n");
		    topHeadSb.append("connection: keep-alive\r\n");
		    topHeadSb.append("Content-Type: multipart/form-data;boundary=" + BOUNDARY+ "\r\n");
		    topHeadSb.append("User-Agent: " + Build.MODEL + "\r\n");
		    topHeadSb.append("Host: " + G.dv.ip + "\r\n");
		    topHeadSb.append("Accept-Encoding: gzip\r\n");
		    
		    StringBuilder sbuilder = new StringBuilder();
		    sbuilder.append("name=\"sd\"; filename=\"" + file.getName() + "\"\r\n");
		    sbuilder.append( "--"+ BOUNDARY + "\r\n\r\n");
		
		    StringBuilder sEndBuilder = new StringBuilder();
		    sEndBuilder.append("\r\n--" + BOUNDARY  + "--\r\n");
		    // The length counts the part header, the file bytes and the closing boundary, using
		    // the StringBuilder lengths. The UUID boundary is 36 characters, so the part header is
		    // 66 characters plus the file name, and the end marker is 44. For a 1000-byte file
		    // named a.sw that gives 70 + 1000 + 44 = 1114.
		    String ContentLength = "Content-Length:"
				      + (sbuilder.length() + fileLength+ sEndBuilder.length())
				      + "\r\n\r\n";
		    topHeadSb.append(ContentLength);
		    topHeadSb.append(sbuilder);
           	os.write(topHeadSb.toString().getBytes());
            // ---- END: multipart upload request for the camera.
			        
			int count;
			byte[] buffer = new byte[1024];
			// The flag is checked before each read, and each chunk is written and then reported. A
			// 2500-byte file read in full 1024-byte chunks gives onUploading(2500, 1024), (2500,
			// 2048), (2500, 2500). Lengths are cast to int for the callback.
			while(!bCancelUpload && -1 != (count = is.read(buffer))){
				os.write(buffer, 0, count);
				written += count;
				if(null != mUploadListener){
					mUploadListener.onUploading((int)fileLength, (int)written);
				}
			}
			
			// The return still runs the finally block. With the flag set there, neither callback
			// fires.
			if(bCancelUpload){
				return ;
			}
			os.write(sEndBuilder.toString().getBytes());
			// From here on, the upload counts as sent. A timeout or error while reading the reply
			// does not change that.
			uploaded = true;
			
			input = new BufferedInputStream((socket.getInputStream()));
			// Drains the device's reply until it closes the connection or the 6-second timeout
			// throws. Either way, success is decided in the finally block.
			while (-1 != input.read(buffer)) {
				Log.d(TAG, buffer.toString());
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}finally {
			try {
				if (input != null) {
					input.close();
				}
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Success needs both the end boundary written and every byte of the file sent. After
			// onUploadSuccess, G.dv.upgrade() is called on this same thread. Any other ending
			// reports a failure, unless it was a cancel or already reported.
			if(uploaded && written == fileLength){
				if(null != mUploadListener){
					mUploadListener.onUploadSuccess();
				}
				
				// ask the device to start upgrading
				G.dv.upgrade();
			}else if(!bCancelUpload && !failureReported){
				if(null != mUploadListener){
					mUploadListener.onUploadFailed();
				}
			}
		}
	}
	
	/**
	 * get the info.json file from server
	 * @return content of info.json, or null on failure
	 */
	public static final String getServerInfo(){
		String packagesInfo = null;
		
		// Returns the body only on HTTP_OK, and null for any other status.
		HttpResult httpResult = HttpProxy.doHttpGetForContent(SERVER_BASE_URL + SERVER_INFO_FILE);
		if(httpResult.statusCode == HttpResult.HTTP_OK){
			packagesInfo = httpResult.content;
		}else{
			Log.d(TAG, "getServerInfo() failed");
		}
		return packagesInfo;
	}
	
	/**
	 * Expects a JSON array of objects, each with a "name". If an entry has no name or the text is
	 * not valid JSON, the exception is caught and the names gathered so far are returned, which
	 * may be an empty list.
	 */
	public static List<String> parseServerFileList(String serverInfo){
		List<String> fileList = new ArrayList<String>();
		
		try {
			JSONArray array = new JSONArray(serverInfo);
			if(null != array && array.length() > 0){
				for(int i=0; i<array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					String fileName = obj.getString("name");
					if(null != fileName){
						fileList.add(fileName);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return fileList;
	}
	
	/**
	 * download the upgrade package from sever,
	 * and save the file to upgrade dir,
	 * return the download id. 
	 * 
	 * @param context
	 * @param filename the download file(from SERVER_BASE_URL)
	 * @return download id
	 */
	public static long download(Context context, String filename){
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		String httpAddress = SERVER_BASE_URL + filename;
		Log.d(TAG, "download() from " + httpAddress);
		Uri uri = Uri.parse(httpAddress);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		
		// The file is stored under the same name as on the server. Any older copy is deleted
		// before the request is queued.
		String savePath = getUpgradePath(context) + filename;
		File saveFile = new File(savePath);
		Log.d(TAG, "download() to " + savePath);
		if(saveFile.exists()){
			saveFile.delete();
		}
		
		request.setDestinationUri(Uri.fromFile(saveFile));
		// The returned id is what getDownloadProgress and cancelDownload take.
		long reference = downloadManager.enqueue(request);
		Log.d(TAG, "download() id: " + reference);
		
		return reference;
	}
	
	/**
	 * get downloading progress by download id,
	 * return as below,
	 * int[] prog=new int[2], 0: current progress, 1: total progress
	 * 
	 * @param context
	 * @param downloadId download id, see download
	 * @return download progress of the download id
	 */
	public static int[] getDownloadProgress(Context context, long downloadId){
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = null;
		// When no row matches the id, this {0, 100} is returned unchanged. Otherwise it holds
		// bytes so far and total bytes, for example {512, 2048}. DownloadManager reports the total
		// as -1 until it is known.
		int[] ret = {0, 100};
		try{
			c =	downloadManager.query(query);
			if(null != c && c.moveToFirst()){
				ret[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				ret[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			}
		}finally{
			if(null != c){
				c.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * cancel downloading task by download id
	 * 
	 * @param context
	 * @param downloadId download id, see download
	 * @return the number of downloads removed
	 */
	public static int cancelDownload(Context context, long downloadId){
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		return downloadManager.remove(downloadId);
	}
	
	/**
	 * install the downloaded APK
	 * 
	 * @param context
	 * @param fileUri
	 */
	public static void installAPK(Context context, Uri fileUri){
		String ext = fileUri.getEncodedPath();
		
		// Only paths ending in ".apk" are handed to the installer. Any other URI is ignored
		// without notice.
		if(ext.endsWith(".apk")){
			Intent activityIntent = new Intent(Intent.ACTION_VIEW);
			activityIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
			// NEW_TASK is needed because the context may not be an Activity. A missing installer
			// is logged, not thrown.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
				context.startActivity(activityIntent);
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
			}
		}
	}

}
