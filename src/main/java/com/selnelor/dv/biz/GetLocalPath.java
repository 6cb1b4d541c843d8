/*
 * Maps a media path to the local file it should be read from, and looks up media durations.
 * getImagePath returns a path unchanged if it exists on disk or does not contain
 * G.dv.getDownloadPath(). Otherwise it rewrites the path to a cache folder under G.localDataPath,
 * named after the connected Wi-Fi SSID. The SSID is cached in mStrSSID until setClearSSID empties
 * it. The static getFileAttr returns a duration in whole seconds, read from the media itself for
 * other paths and from FileListManager's info map for download-path ones.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GetLocalPath {
    private static final String TAG = "GetLocalPath";
    /**
     * SSID cache shared by getImagePath and getStrSSID; an empty value means not looked up yet, so
     * the next getWifiName call queries HiWifiManager again.
     */
    private String mStrSSID = "";

    private Context mContext;

    public GetLocalPath(Context context)
    {
        mContext = context;
    }

    /**
     * 获取缓存文件的本地路径,返回的路径存在时不缓存,不存在时缓存.
     *
     * @param strUrlImage 文件的网络路径
     * @return 返回文件的本地缓存路径, 返回null失败.
     */
    public String getImagePath(String strUrlImage) {
        // A file that already exists locally is returned as given; only missing files under the
        // download path are redirected into the cache.
        File filelocal = new File(strUrlImage);

        // 本地有就直接用本地的.
        if (filelocal.exists()) {
        } else {
            if (!strUrlImage.contains(G.dv.getDownloadPath())) {
                return strUrlImage;
            }

            // local cache,
            int lastSlashIndex = strUrlImage.lastIndexOf("/");
            // Only the file name after the last slash is kept; a path with no slash keeps the
            // whole string, since lastIndexOf returns -1.
            String strTempPath = strUrlImage.substring(lastSlashIndex + 1);
            String strPath;

            // Without a data directory no cache path can be built, so callers must handle a null
            // result.
            if (G.localDataPath == null) {
                Log.d(TAG, "G.localDataPath is null");
                strPath = null;
                return strPath;
            }

            // /cache/
            strPath = G.localDataPath.getAbsolutePath() + "/cache/";
            filelocal = new File(strPath);

            if (!filelocal.exists()) {
                // A failed mkdirs is only logged, and the path is still built and returned.
                if (!filelocal.mkdirs()) {
                    Log.d(TAG, filelocal.getAbsolutePath() + " mkdirs() failed");
                }
            }

            // Fills mStrSSID so cached files are split per Wi-Fi network; with no SSID the value
            // is empty and the folder part adds only a slash.
            getWifiName();

            // /cache/SSID/
            strPath += (mStrSSID + "/");
            filelocal = new File(strPath);

            if (!filelocal.exists()) {
                if (!filelocal.mkdirs()) {
                    Log.d(TAG, filelocal.getAbsolutePath() + " mkdirs() failed");
                }
            }

            // For example, a missing path ending in /clip.MP4 while on SSID cam01 becomes
            // <localDataPath>/cache/cam01/clip.MP4.
            strUrlImage = strPath + strTempPath;
        }

        return strUrlImage;
    }

    public String getStrSSID() {
        return getWifiName();
    }


    /**
     * Forces the next getWifiName call to query the connected network again instead of reusing the
     * cached SSID.
     */
    public void setClearSSID() {
        mStrSSID = "";
    }

    /**
     * Returns 0 for null, for paths ending in uppercase .JPG, and whenever reading the duration
     * fails.
     */
    public static int getFileAttr(String strUrlImage)
    {
        int nTime = 0;

        if (strUrlImage == null){
            return nTime;
        }

        if (strUrlImage.endsWith(".JPG")){
            return nTime;
        }

        if (!strUrlImage.contains(G.dv.getDownloadPath())){
            try {
                MediaMetadataRetriever mediaMeta = new MediaMetadataRetriever();
                mediaMeta.setDataSource(strUrlImage);
                String strDurtion = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (strDurtion != null) {
                    // The retriever reports milliseconds, so 65432 becomes 65 seconds by integer
                    // division.
                    nTime = Integer.parseInt(strDurtion) / 1000;
                }

                mediaMeta.release();
            }catch (IllegalArgumentException igne){
                igne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (strUrlImage.endsWith(".JPG")){
                return nTime;
            }

            // For download-path files the "time" value is used as it is, without the division by
            // 1000 applied to local media.
            nTime = getDVFileAttr(strUrlImage);
        }

        return nTime;
    }

    /**
     * Has FileListManager fill a fresh map for the path and parses its "time" entry; any
     * exception, including a non-numeric value, leaves the result at 0.
     */
    private static int getDVFileAttr(String strUrlImage)
    {
        int nTime = 0;

        if (strUrlImage == null) {
            return nTime;
        }

        try {
            Map<String, String> mapInfo = new HashMap<String, String>();
            new FileListManager().getFileInfo(strUrlImage, mapInfo);

            if (mapInfo != null) {
                String strDurtion = mapInfo.get("time");
                if (strDurtion != null) {
                    nTime = Integer.parseInt(strDurtion);
                }
                mapInfo.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nTime;
    }

    private String getWifiName() {
        if (mStrSSID == null || mStrSSID.equals("")) {
            mStrSSID = new HiWifiManager(mContext).getConnectWifiName();
            if (mStrSSID == null) {
                mStrSSID = "";
                return "";
            }
            // Removes one character from each end when either end is a quote, so "HomeNet" in
            // quotes becomes HomeNet; a value quoted at only one end also loses its character at
            // the other end.
            if (mStrSSID.endsWith("\"") || mStrSSID.startsWith("\"")){
                mStrSSID = mStrSSID.substring(1, mStrSSID.length()-1);
            }
        }

        return mStrSSID;
    }
}
