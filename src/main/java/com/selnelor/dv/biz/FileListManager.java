/*
 * Keeps two lists of file entries: one for files reported by G.dv, filled in pages of 100 by
 * background threads, and one for files found in the local "download" folder under
 * G.localDataPath. getImageUrl starts the device listing and returns the live list at once, and a
 * Handler message with what = HiDefine.PREVIEW_GET_FILE_LIST reports when the first page is in.
 * Larger listings continue in getAllFileList. refresh compares a fresh count and the newest name
 * with what is cached, and either keeps the list or clears it for a reload. Entries carry a rising
 * nPathID, so selection and removal can look them up by binary search, and writes to the device
 * list take HiDefine.mFileListLock.
 */
package com.selnelor.dv.biz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Map;

public class FileListManager {
    private static final String TAG = "FileListManager";
    /**
     * Values for the fileType argument of getImageUrl(int, ArrayList, int); FILE_ALL is the two
     * other bits combined.
     */
    public static final int FILE_IMAGE = 0x01;
    public static final int FILE_VIDEO = 0x02;
    public static final int FILE_ALL = 0x03;
    /**
     * Page size for each G.dv.getFileList request, and the number of newest entries getImageUrl
     * loads before getAllFileList takes over.
     */
    private final static int PAGE_FILE_COUNT = 100;
    /**
     * Callbacks are given the list index of an entry just before it is removed, so a parallel list
     * of bitmaps can drop the same position.
     */
    public interface FileListManagerListener{
        void onRemoveBitmap(int i);
        void onRemoveAllBitmap();
    }

    private Handler mHandler;
    /**
     * Device entries, newest first; background threads append to it under HiDefine.mFileListLock
     * while callers may hold the same object.
     */
    private ArrayList<HiDefine.PathConnection> mstrDVListFile = new ArrayList<HiDefine.PathConnection>();
    /**
     * Running ID counter for device entries; it only grows, so IDs rise along the list and each ID
     * is at least its entry's index.
     */
    private int mDVPathID;
    /**
     * -1 means the device count is not yet known; getImageUrl then fetches it, and clearFileList
     * resets it to force that again.
     */
    private int mFileCount = -1;
    /**
     * Local entries; nPathID equals the index at load time, and removals keep each ID at or above
     * its index.
     */
    private ArrayList<HiDefine.PathConnection> mstrPhotoListFile = new ArrayList<HiDefine.PathConnection>();
    private String strFilePath = null;
    private Map<String, String> mapFileInfo = null;
    /**
     * Set once the first page has been requested, so repeated getImageUrl calls don't start
     * another fetch.
     */
    private boolean bGetAllFileList = false;
    /**
     * True while no paging thread is working or one has been asked to stop; the paging loop checks
     * it after each page.
     */
    private boolean bStopRunning = true;
    private Thread mGetFilelist = null;
    /**
     * Stored by refresh and used as msg.what of the message that getLastFile sends.
     */
    private int mFreshState = -1;

    private FileListManagerListener mFilelistManagerListen;

    /**
     * Asks the paging thread to stop after its current page and blocks until it ends.
     */
    public void exit(){
        bStopRunning = true;
        try {
            if(mGetFilelist != null) mGetFilelist.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mGetFilelist = null;
    }
    public void setFileListManagerListen(FileListManagerListener fileListManagerlisten){
        mFilelistManagerListen = fileListManagerlisten;
    }
    /**
     * Only paths and selection flags are saved, under indexed keys such as "DVListFile0"; IDs are
     * rebuilt on restore.
     */
    public void onSaveInstanceState(Bundle savedInstanceState){

        savedInstanceState.putInt("fileCount", mFileCount);
        savedInstanceState.putInt("photo_size", mstrPhotoListFile.size());
        savedInstanceState.putInt("DV_size", mstrDVListFile.size());
        savedInstanceState.putBoolean("bGetAllFileList",bGetAllFileList);
        int i;
        for (i = 0; i < mstrPhotoListFile.size(); i++) {
            savedInstanceState.putString("photoListFile" + i, mstrPhotoListFile.get(i).strPath);
            savedInstanceState.putBoolean("photoSelect" + i, mstrPhotoListFile.get(i).bSelect);
        }
        for (i = 0; i < mstrDVListFile.size(); i++) {
            savedInstanceState.putString("DVListFile" + i, mstrDVListFile.get(i).strPath);
            savedInstanceState.putBoolean("DVSelect" + i, mstrDVListFile.get(i).bSelect);
        }
    }
    /**
     * Resumes paging only when fewer entries are loaded than the device count and no paging thread
     * is running.
     */
    private void getRemainderFileList(){
        if(mFileCount > mstrDVListFile.size() && bStopRunning) getAllFileList();
    }
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Requires setHandler to have been called, since getLastFile uses mHandler without a check.
     */
    public void refresh(int nRefreshState) {
        mFreshState = nRefreshState;
        getLastFile();

    }
    /**
     * Stops and joins the paging thread before clearing, so no page is appended after the list is
     * emptied; the listener must be set, as it is called unguarded.
     */
    private void clearFileList(){
        bStopRunning = true;
        try {
            if(mGetFilelist != null) mGetFilelist.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mGetFilelist = null;
        bStopRunning = false;
        mFilelistManagerListen.onRemoveAllBitmap();
        synchronized(HiDefine.mFileListLock) {
        mstrDVListFile.clear();
        }
        // With -1 and the flag cleared, the next getImageUrl(FILE_BROWSER DV) call re-reads the
        // count and the first page.
        mFileCount = -1;
        bGetAllFileList = false;
    }
    /**
     * Restored entries are appended to whatever the lists already hold.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState){
        int i;
        mFileCount = savedInstanceState.getInt("fileCount");
        int nDVSize = savedInstanceState.getInt("DV_size");
        int nPhotoSize = savedInstanceState.getInt("photo_size");
        bGetAllFileList = savedInstanceState.getBoolean("bGetAllFileList");
        HiDefine.PathConnection pathCon;
        for(i = 0; i < nDVSize; i++){
            pathCon = new HiDefine.PathConnection();
            pathCon.bSelect = savedInstanceState.getBoolean("DVSelect" + i);
            pathCon.strPath =savedInstanceState.getString("DVListFile" + i);
            // DV IDs keep counting up from mDVPathID and are never reset, so restored entries stay
            // sorted by ID for binarySearchByPathID.
            pathCon.nPathID = mDVPathID++;
            mstrDVListFile.add(pathCon);
        }
        Log.d(TAG,mstrDVListFile.size()+":");
        for(i = 0; i < nPhotoSize; i++) {
            pathCon = new HiDefine.PathConnection();
            pathCon.bSelect = savedInstanceState.getBoolean("photoSelect" + i);
            pathCon.strPath =savedInstanceState.getString("photoListFile" + i);
            // Index-based IDs match how getImageUrl numbers local files, keeping the list sorted
            // by ID.
            pathCon.nPathID = i;
            mstrPhotoListFile.add(pathCon);
        }
        Log.d(TAG,mstrPhotoListFile.size()+":");
    }

    /**
     * 设置所有文件的选择状态
     * @param bDVorPhoto FILEBROESER_TYPE_DV为DV文件，否则为本地文件
     * @param bSelectStatus true为已选择，false为未选择
     * @return 返回列表中的文件数量
     */
    public int setSelectStatusAll(int bDVorPhoto, boolean bSelectStatus) {
        int i;
        if (bDVorPhoto == HiDefine.FILEBROESER_TYPE_DV) {
            for (i = 0; i < mstrDVListFile.size(); i++) {
                mstrDVListFile.get(i).bSelect = bSelectStatus;
            }
            return mstrDVListFile.size();
        } else {
            Log.d(TAG," mstrPhotoListFile.size() = "+mstrPhotoListFile.size());
            for (i = 0; i < mstrPhotoListFile.size(); i++) {
                mstrPhotoListFile.get(i).bSelect = bSelectStatus;
            }
            return mstrPhotoListFile.size();
        }
    }

    /**
     * The device branch only calls File.deleteOnExit on selected paths and leaves the list as it
     * is; the local branch deletes each file and its companion and removes the entry.
     */
    public void deleteSelectFile(int bDVorPhoto) {
        File file;
        int i;
        if (bDVorPhoto == HiDefine.FILEBROESER_TYPE_DV) {
            // Walking from the end lets remove(i) run without shifting the indices still to be
            // visited.
            for (i = mstrDVListFile.size()-1; i >= 0; i--) {
                if (mstrDVListFile.get(i).bSelect) {
                    file = new File(mstrDVListFile.get(i).strPath);
                    file.deleteOnExit();
                }
            }
        } else {
            Log.d(TAG,"mstrPhotoListFile.size() = "+mstrPhotoListFile.size());
            for (i = mstrPhotoListFile.size()-1; i >= 0; i--) {
                if (mstrPhotoListFile.get(i).bSelect) {
                    file = new File(mstrPhotoListFile.get(i).strPath);
                    if (file.exists()) {
                        if (!file.delete())
                            Log.d(TAG, file.getAbsolutePath() + " delete failed");
                    }
                    // The last four characters are swapped for ".THM", for example "/d/A.JPG"
                    // becomes "/d/A.THM".
                    file = new File(mstrPhotoListFile.get(i).strPath.substring(0,
                            mstrPhotoListFile.get(i).strPath.length() - ".THM".length())
                            + ".THM");
                    if (file.exists()) {
                        if (!file.delete())
                            Log.d(TAG, file.getAbsolutePath() + " delete failed");
                    }
                    // The listener hears the index before remove(i), while it still points at this
                    // entry.
                    if (mFilelistManagerListen != null) mFilelistManagerListen.onRemoveBitmap(i);

                    mstrPhotoListFile.remove(i);
                }
            }
        }
    }

    /**
     * 获取选择的路径列表
     * @param bDVorPhoto FILEBROESER_TYPE_DV为DV文件，否则为本地文件
     * @param bSelectStatus 更新选择后的选择状态
     * @return 返回选择的路径列表
     */
    public ArrayList<String> getSelectPath(int bDVorPhoto, boolean bSelectStatus, ArrayList<Integer> listID) {
        ArrayList<String> listPathCon = new ArrayList<String>();
        int i;
        if (bDVorPhoto == HiDefine.FILEBROESER_TYPE_DV) {
            for (i = 0; i < mstrDVListFile.size(); i++) {
                if (mstrDVListFile.get(i).bSelect) {
                    listPathCon.add(mstrDVListFile.get(i).strPath);
                    if(listID != null) listID.add(mstrDVListFile.get(i).nPathID);
                    // Each collected entry's flag is set to bSelectStatus, so passing false clears
                    // the selection in the same pass; listID, when given, gets the IDs in the same
                    // order as the paths.
                    mstrDVListFile.get(i).bSelect = bSelectStatus;
                }
            }
        } else {
            for (i = 0; i < mstrPhotoListFile.size(); i++) {
                if (mstrPhotoListFile.get(i).bSelect) {
                    listPathCon.add(mstrPhotoListFile.get(i).strPath);
                    if(listID != null) listID.add(mstrPhotoListFile.get(i).nPathID);
                    mstrPhotoListFile.get(i).bSelect = bSelectStatus;
                }
            }
        }
        return listPathCon;
    }

    /**
     * 设置单个文件的选择状态
     * @param nID 文件的nPathID
     * @param bDVorPhoto true为DV文件，false为本地文件
     * @param bSelectStatus true为已选择，false为未选择
     */
    public void setSelectStatus(int nID, boolean bDVorPhoto, boolean bSelectStatus) {
        if (bDVorPhoto) {
            int nIndex = binarySearchByPathID(mstrDVListFile,nID);
            // An ID that is not found is ignored.
            if(nIndex != -1) mstrDVListFile.get(nIndex).bSelect = bSelectStatus;
        } else {
            int nIndex = binarySearchByPathID(mstrPhotoListFile,nID);
            if(nIndex != -1) mstrPhotoListFile.get(nIndex).bSelect = bSelectStatus;
        }
    }

    // 按nPathID二分查找，返回下标，未找到返回-1
    private int binarySearchByPathID(ArrayList<HiDefine.PathConnection> arrayPath, int nID){
        // Because an entry's nPathID is never below its index, the match cannot lie past index
        // nID, so the upper bound is clamped there. For example, local IDs 0..9 with nID 4 start
        // the search at index 4.
        int nIndexMax = arrayPath.size()-1 < nID? arrayPath.size()-1 : nID;
        int nIndexMin = 0;
        if(nIndexMax < 0) return -1;
        // A quick hit when no entries before the target were removed, as then the ID equals its
        // index.
        if(arrayPath.get(nIndexMax).nPathID == nID) return nIndexMax;
        Log.d(TAG,(nID - (arrayPath.get(nIndexMax).nPathID-nID))+ ":"+nID+":"+arrayPath.get(nIndexMax).nPathID);
        while(nIndexMin <= nIndexMax){
            int mid = (nIndexMin+nIndexMax)/2;
            if(arrayPath.get(mid).nPathID == nID) return mid;

            if(arrayPath.get(mid).nPathID < nID)
            {
                nIndexMin = mid+1;
            }else
            {
                nIndexMax = mid-1;
            }
        }
        return -1;
    }

    /**
     * 设置单个文件的选择状态
     *
     * @param strPath        文件的路径
     * @param bDVorPhoto     true为DV文件，false为本地文件
     * @param bSelectStatus  true为已选择，false为未选择
     */
    public void setSelectStatus(String strPath, boolean bDVorPhoto, boolean bSelectStatus) {
        // Only the first entry with an equal path is changed.
        if(strPath == null) return;
        int i;
        if (bDVorPhoto) {
            for (i = 0; i < mstrDVListFile.size(); i++) {
                if (strPath.equals(mstrDVListFile.get(i).strPath)) {
                    mstrDVListFile.get(i).bSelect = bSelectStatus;
                    break;
                }
            }
        } else {
            for (i = 0; i < mstrPhotoListFile.size(); i++) {
                if (strPath.equals(mstrPhotoListFile.get(i).strPath)) {
                    mstrPhotoListFile.get(i).bSelect = bSelectStatus;
                    break;
                }
            }
        }
    }

    /**
     * 获取文件路径列表
     * @param bDVorPhoto FILEBROESER_TYPE_DV为DV文件，否则为本地文件
     * @return 返回文件路径列表
     */
    public ArrayList<HiDefine.PathConnection> getPathList(int bDVorPhoto) {
        // Returns the list object itself, so callers see later appends and removals.
        return (bDVorPhoto == HiDefine.FILEBROESER_TYPE_DV) ? mstrDVListFile : mstrPhotoListFile;
    }

    public static int clearDownloadCache() {
        return clearCache("cache");
    }

    /**
     * Clears the per-SSID subfolder "cache/<SSID>" and drops the byte count.
     */
    public void clearDownloadCache(String StrSSID) {
        clearCache("cache/" + StrSSID);

    }

    /**
     * Removes every entry under <localDataPath>/<strType>, going one level into subfolders, and
     * returns the bytes of the files deleted inside them. Returns -1 when localDataPath is null or
     * the folder can't be listed.
     */
    private static int clearCache(String strType) {
        File file ;
        int nLenght = -1;
        file = G.localDataPath;
        if (file == null)
            return nLenght;

        String strTempPath = file.getAbsolutePath() + "/" + strType;
        File fileRoot = new File(strTempPath);
        // A single empty suffix matches every name in fileFilter, since any name ends with "".
        String[] strFilter = {""};
        fileFilter fFilter = new fileFilter();

        String[] strImageUrl = fileRoot.list(fFilter);
        if (strImageUrl != null) {
            nLenght = 0;
            for (int j = 0; j < strImageUrl.length; j++) {
                fileRoot = new File(strTempPath + "/" + strImageUrl[j]);
                fFilter = new fileFilter(strFilter);
                String[] strFileList = fileRoot.list(fFilter);
                // A null listing means the entry is not a listable folder, so it is deleted
                // directly and its size is not counted.
                if (strFileList == null) {
                    if (fileRoot.exists()) {
                        if (!fileRoot.delete())
                            Log.d(TAG, fileRoot.getAbsolutePath() + " delete failed");
                    }
                    continue;
                }
                for (int i = 0; i < strFileList.length; i++) {
                    file = new File(strTempPath + "/" + strImageUrl[j] + "/" + strFileList[i]);
                    if (file.exists()) {
                        nLenght += file.length();
                        if (!file.delete())
                            Log.d(TAG, file.getAbsolutePath() + " delete failed");
                    }

                }
                // The subfolder is deleted after its files; a delete failure is only logged.
                if (fileRoot.exists()) {
                    if (!fileRoot.delete())
                        Log.d(TAG, fileRoot.getAbsolutePath() + " delete failed");
                }
            }
        }
        return nLenght;
    }

    /**
     * Pages backwards from the oldest entry not yet loaded down to index 1 on a new thread. With
     * mFileCount 250 and 100 loaded, it fetches 51..150, then 1..50, and then stops because nStart
     * is 1.
     */
    private void getAllFileList(){
        if(mFileCount <= 0) return ;
        Log.d(TAG,"getAllFileList:"+mFileCount);
        mGetFilelist = new Thread(){
            @Override public void run() {
                int nFileCount;
                // Number of the newest device file not yet in the list; the device numbers files
                // from 1.
                int nCountIndex = mFileCount - mstrDVListFile.size();
                if(nCountIndex <= 0) return;
                ArrayList<String> strListFile = new ArrayList<String>();
                // Any value above 1 lets the loop run at least once.
                int nStart = 2;
                String strPath = G.dv.getDownloadPath();
                boolean bIsDownloadBigVideo = G.dv.isDownloadBigVideo();
                HiDefine.PathConnection pathCon;
                bStopRunning = false;
                while (nStart > 1) {
                    // Start of a page ending at nCountIndex, clamped to 1 below; the loop ends
                    // after the page that starts at 1.
                    nStart = nCountIndex-PAGE_FILE_COUNT + 1;

                    if (nStart < 1) nStart = 1;
                    nFileCount = G.dv.getFileList(nStart, nCountIndex, strListFile);
                    // A failed page stops paging, and the entries already added stay in the list.
                    if (nFileCount == -1) {
                        Log.d(TAG, "getAllFileList:getFileList is failed");

                        break;
                    }
                    // Entries are appended in reverse so the DV list stays newest-first and
                    // nPathID keeps rising along the list, which binarySearchByPathID relies on.
                    for (int i = nFileCount - 1; i >= 0; i--) {
                        String strImageUrl = strListFile.get(i);

                        // When large videos are not downloaded, the ".MP4" name is turned into its
                        // ".LRV" name of equal length, for example "A.MP4" becomes "A.LRV".
                        if (!bIsDownloadBigVideo && strListFile.get(i).endsWith(".MP4")) {
                            strImageUrl = strListFile.get(i).substring(0, strListFile.get(i).length() - ".LRV".length()) + ".LRV";
                        }
                        pathCon = new HiDefine.PathConnection();
                        pathCon.strPath = strPath + strImageUrl;
                        synchronized(HiDefine.mFileListLock) {
                        pathCon.nPathID = mDVPathID++;
                        mstrDVListFile.add(pathCon);
                        }
                    }
                    strListFile.clear();
                    nCountIndex -= nFileCount;

                    // exit or clearFileList sets the flag, ending the loop after the current page.
                    if(bStopRunning) break;
                }
                // Marks paging idle so getRemainderFileList can start it again.
                bStopRunning = true;
            }
        };
        mGetFilelist.start();


    }
    /**
     * FILE_IMAGE keeps paths ending in upper-case ".JPG", FILE_VIDEO keeps every other path,
     * FILE_ALL keeps all, and any other fileType gives an empty list.
     */
    public ArrayList<String> getImageUrl(int  bDV,ArrayList<HiDefine.PathConnection> listImageUrl, int fileType) {
        ArrayList<String> ListImage = new ArrayList<String>();

        for (int i = 0; i < listImageUrl.size(); i++) {
            String path =listImageUrl.get(i).strPath;
            switch (fileType) {
                case FILE_IMAGE:
                    if (path.endsWith(".JPG")) {
                        ListImage.add(listImageUrl.get(i).strPath );
                    }
                    break;
                case FILE_VIDEO:
                    if (!path.endsWith(".JPG")) {
                        String url = listImageUrl.get(i).strPath;
                        ListImage.add(url);
                    }
                    break;
                case FILE_ALL:
                    ListImage.add(listImageUrl.get(i).strPath );
                    break;
                default:
                    break;
            }
        }

        return ListImage;
    }
    /**
     * The no-argument form accepts every name. The array form accepts names whose lower-cased form
     * ends with one of the suffixes, so the suffixes must be lower case; for example "A.JPG"
     * passes ".jpg".
     */
    static class fileFilter implements FilenameFilter {
        private String[] mtype;
        private boolean bGetDir = false;

        public fileFilter() {
            bGetDir = true;
        }

        public fileFilter(String[] fype) {
            mtype = fype;
        }

        @Override
        public boolean accept(File dir, String name) {
            if(bGetDir) return true;
            boolean bAccpect = true;
            for (int i = 0; i < mtype.length; i++) {
                if (name.toLowerCase().endsWith(mtype[i])) {
                    return bAccpect;
                }
            }
            bAccpect = false;
            return bAccpect;
        }
    }
    /**
     * Device branch: returns the live list at once and fills it on a thread, sending
     * PREVIEW_GET_FILE_LIST when the first page is in. Local branch: rebuilds the list from the
     * download folder before returning.
     */
    public ArrayList<HiDefine.PathConnection> getImageUrl(int  bDV) {
        if (bDV == HiDefine.FILEBROESER_TYPE_DV) {

            if(mFileCount > 0) {
                // No new fetch when a full page or every file is already loaded, or a fetch has
                // already been started.
                if(PAGE_FILE_COUNT <= mstrDVListFile.size() || mstrDVListFile.size() == mFileCount) return mstrDVListFile;
                if(bGetAllFileList) return mstrDVListFile;
                bGetAllFileList = true;
                Log.d(TAG,"mstrDVListFile.size = "+mstrDVListFile.size());

            }

            Thread getListFile = new Thread() {

                @Override
                public void run() {

                    // The count is only fetched while unknown; zero or a failed count sends the
                    // still-empty list so the caller stops waiting.
                    if (mFileCount < 0) {
                        mFileCount = G.dv.getFileCount();
                        if (mFileCount <= 0){
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                                msg.obj = mstrDVListFile;
                                mHandler.sendMessage(msg);
                            }
                            return;
                        }
                    }

                    ArrayList<String> strListFile = new ArrayList<String>();
                    // The first page holds the newest files. With mFileCount 250 it asks for
                    // 151..250; with 40 files nStart is -59 and is clamped to 1.
                    int nStart = mFileCount-PAGE_FILE_COUNT + 1;
                    Log.d(TAG,"nStart:"+nStart);
                    int nFileCount = G.dv.getFileList((nStart <= 0) ? 1 : nStart, mFileCount-mstrDVListFile.size(), strListFile);
                    if (nFileCount == -1) return;
                    Log.d(TAG,"nFileCount:"+nFileCount);

                    String strPath = G.dv.getDownloadPath();
                    for (int i = nFileCount - 1; i >= 0; i--) {
                        String strImageUrl = strListFile.get(i);

                        if (!G.dv.isDownloadBigVideo() && strListFile.get(i).endsWith(".MP4")) {
                            strImageUrl = strListFile.get(i).substring(0, strListFile.get(i).length() - ".LRV".length()) + ".LRV";
                        }
                        HiDefine.PathConnection pathCon = new HiDefine.PathConnection();
                        pathCon.strPath = strPath + strImageUrl;
                        synchronized(HiDefine.mFileListLock) {
                        pathCon.nPathID = mDVPathID++;
                        mstrDVListFile.add(pathCon);
                        }
                    }

                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
                        msg.obj = mstrDVListFile;
                        mHandler.sendMessage(msg);
                        // Only with a handler set, and only when more files remain than one page,
                        // does paging continue for the older files.
                        if (mFileCount > PAGE_FILE_COUNT) getAllFileList();
                    }
                    strListFile.clear();

                }
            };

            getListFile.start();

            return mstrDVListFile;

        } else {
            File file;
            mstrPhotoListFile.clear();
            file = G.localDataPath;
            if (file == null) return mstrPhotoListFile;
            String strTempPath = file.getAbsolutePath() + "/download";
            File fileRoot = new File(strTempPath);
            if (!fileRoot.exists()) {
                if (!fileRoot.mkdir())
                    Log.d(TAG, fileRoot.getAbsolutePath() + " mkdir failed");
            }
            // Suffixes are matched case-insensitively by fileFilter, so "A.JPG" and "a.jpg" both
            // qualify.
            String[] strFilter = {".mp4", ".jpg", ".lrv"};
            fileFilter fFilter = new fileFilter(strFilter);
            String[] strImageUrl = fileRoot.list(fFilter);
            if (strImageUrl == null) return mstrPhotoListFile;

            strTempPath = fileRoot.getAbsolutePath();
            HiDefine.PathConnection pathCon;
            for (int i = 0; i < strImageUrl.length; i++) {
                pathCon = new HiDefine.PathConnection();
                pathCon.strPath = strTempPath + "/" + strImageUrl[i];
                // IDs follow the order of File.list, which the platform does not define.
                pathCon.nPathID = i;
                mstrPhotoListFile.add(pathCon);
            }
        }
        return mstrPhotoListFile;
    }


    /**
     * Removes only the first entry whose path is equal and leaves the file on disk.
     */
    public void deletePhotoFileList(String strPath) {
        int i;
        for (i = 0; i < mstrPhotoListFile.size(); i++) {
            if (strPath.equals(mstrPhotoListFile.get(i).strPath)) {
                mstrPhotoListFile.remove(i);
                break;
            }
        }
    }

    public void deletePhotoFileList(int nID) {
        int nIndex = binarySearchByPathID(mstrPhotoListFile,nID);
        if(nIndex != -1) mstrPhotoListFile.remove(nIndex);
    }

    /**
     * Decrementing mFileCount keeps it comparable with the next G.dv.getFileCount() in
     * getLastFile, where a mismatch clears and reloads the whole list.
     */
    public void deleteDVFileList(String strPath) {
        Log.d(TAG,strPath);
        for (int i = 0; i < mstrDVListFile.size(); i++) {
            if (strPath.equals(mstrDVListFile.get(i).strPath)) {
                synchronized(HiDefine.mFileListLock) {
                mstrDVListFile.remove(i);
                }
                mFileCount--;
                break;
            }
        }
    }

    public void deleteDVFileList(int nID) {
        int nIndex = binarySearchByPathID(mstrDVListFile,nID);
            if(nIndex != -1){
                // The listener gets the index before the removal, as in deleteSelectFile.
                if(mFilelistManagerListen!=null) mFilelistManagerListen.onRemoveBitmap(nIndex);
                    Log.d(TAG,"删除成功:"+mstrDVListFile.get(nIndex).strPath);
                    synchronized(HiDefine.mFileListLock) {
                    mstrDVListFile.remove(nIndex);
                    }
                    mFileCount--;
            }
    }

    /**
     * Message obj true means the list was cleared and must be reloaded; false means the cached
     * list still matches. A changed or failed count always clears.
     */
    private void getLastFile() {
        Thread getListFile = new Thread() {

            @Override
            public void run() {
                int nFileCount = G.dv.getFileCount();

                Message msg = mHandler.obtainMessage();
                msg.what = mFreshState;
                if (nFileCount < 0) {
                    clearFileList();
                    msg.obj = true;
                    mHandler.sendMessage(msg);
                    return;
                } else if (mFileCount != nFileCount) {
                    msg.obj = true;
                    clearFileList();
                    mHandler.sendMessage(msg);
                    return;

                }

                ArrayList<String> strListFile = new ArrayList<String>();

                if (mFileCount > 0) {
                    // Requests just the newest file, numbered mFileCount, to compare with the
                    // first cached entry.
                    G.dv.getFileList(mFileCount , mFileCount , strListFile);

                    // When the request does not yield exactly one name, or nothing is cached, no
                    // message is sent.
                    if (strListFile.size() == 1 && mstrDVListFile.size() > 0) {
                        boolean bIsDownloadBigVideo = G.dv.isDownloadBigVideo();
                        // With ".LRV" names cached, the ".MP4" name is compared without its last
                        // three characters, for example "A." against "/d/A.LRV".
                        if (!bIsDownloadBigVideo && strListFile.get(0).endsWith(".MP4") &&
                                mstrDVListFile.get(0).strPath.contains(strListFile.get(0).substring(0,
                                        strListFile.get(0).length() - 3))) {
                            msg.obj = false;
                            getRemainderFileList();
                            mHandler.sendMessage(msg);
                        } else if (mstrDVListFile.get(0).strPath.contains(strListFile.get(0))) {
                            msg.obj = false;
                            getRemainderFileList();
                            mHandler.sendMessage(msg);
                        } else {
                            msg.obj = true;
                            clearFileList();
                            mHandler.sendMessage(msg);
                        }
                    }

                } else {
                    // Reached when both counts are 0, so nothing needs loading and
                    // getRemainderFileList does nothing.
                    msg.obj = false;
                    getRemainderFileList();
                    mHandler.sendMessage(msg);
                }

            }
        };
        getListFile.start();
    }

    /**
     * The path must contain the device download path, and its characters after that prefix length
     * are taken as the device-side name. ".THM" and ".LRV" names are turned into the ".MP4" name,
     * for example "A.LRV" becomes "A.MP4".
     */
    public void getFileInfo(String strPath, Map<String, String> mapInf) {
        if (strPath == null) return;
        String strTempPath = G.dv.getDownloadPath();
        if (strTempPath == null) return;
        if (!strPath.contains(strTempPath)) return;

        strFilePath = strPath.substring(strTempPath.length());
        if (strFilePath == null) return;
        if (strFilePath.endsWith(".THM") || strFilePath.endsWith(".LRV")) {
            strFilePath = strFilePath.substring(0, strFilePath.length() - ".MP4".length()) + ".MP4";
        }

        Log.i(TAG, strPath);

        // The name and map pass to the worker thread through fields, so they must be set before it
        // starts.
        mapFileInfo = mapInf;
        Thread fileInfohandle = new Thread() {
            @Override
            public void run() {
                getFileInfoThread(mapFileInfo);
            }
        };

        fileInfohandle.start();
        // Joining makes this call block until G.dv.getFileInfo has filled mapInf.
        try {
            fileInfohandle.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void getFileInfoThread(Map<String, String> mapInfo) {

        Log.d(TAG, strFilePath);
        G.dv.getFileInfo(strFilePath, mapInfo);
    }
}
