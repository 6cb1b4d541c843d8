/*
 * Shares local image or video files through the system chooser. shareImg first checks the current
 * Wi-Fi. If there is no usable connection, or Utility.isCameraWifi accepts its SSID, it
 * disconnects, removes that network's saved configuration and starts the internet Wi-Fi
 * connection. It then passes the list to the shareImage overloads, which send one file or several
 * as file URIs.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;

import com.selnelor.dv.R;

import java.io.File;
import java.util.ArrayList;

public class HiShareFile {
    /**
     * 分享指定的图片或影片文件.
     *
     * @param strPath 图片或者影片的本地路径.
     */
    private static void shareImage(Context context, String strPath) {
        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        // Case-sensitive check: only an uppercase .JPG suffix is sent as an image, and every other
        // path is typed video/mp4.
        if (strPath.endsWith(HiDefine.FILE_SUFIX_JPG)) {
            imageIntent.setType("image/jpg");
            imageIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_image));
        } else {
            imageIntent.setType("video/mp4");
            imageIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_video));
        }

        File file = new File(strPath);
        Uri uri = Uri.fromFile(file);
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(imageIntent, context.getString(R.string.action_share)));
    }

    /**
     * 分享指定的图片文件列表.
     *
     * @param strPath 待分享的文件路径
     */
    private static void shareImage(Context context, ArrayList<String> strPath) {
        // Exactly one path uses the single-file form; any other count, including an empty list,
        // uses ACTION_SEND_MULTIPLE.
        if (strPath.size() == 1) {
            shareImage(context, strPath.get(0));

        } else {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int n = 0; n < strPath.size(); n++) {
                File file = new File(strPath.get(n));
                Uri uri = Uri.fromFile(file);
                uris.add(uri);
            }
            Intent imagesIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            imagesIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The multiple share is always typed image/jpg, whatever the files are.
            imagesIntent.setType("image/jpg");
            context.startActivity(Intent.createChooser(imagesIntent, context.getString(R.string.action_share)));
        }
    }
    /**
     * 分享已经下载下来的图片或者视频文件.
     */
    public static void shareImg(Context context, ArrayList<String> strListImgUrl) {
        HiWifiManager mHiwifiManager = new HiWifiManager(context);
        WifiInfo wifiInfo = mHiwifiManager.getConnectWifiInfo();

        boolean bDisconnectWifi = false;
        // The checks run in order, so getIpAddress and getSSID are called only on a non-null
        // wifiInfo; an IP of 0 means no address is assigned.
        if (wifiInfo == null) {
            bDisconnectWifi = true;
        } else if (wifiInfo.getIpAddress() == 0) {
            bDisconnectWifi = true;
        } else if (wifiInfo.getSSID() == null) {
            bDisconnectWifi = true;
        } else if (Utility.isCameraWifi(wifiInfo.getSSID())) {
            // 已经连接了相机的 WIFI.
            bDisconnectWifi = true;
        }

        if (bDisconnectWifi) {
            // 断开dv wifi连接.
            mHiwifiManager.disconnectWifi();
            // With no connection info there is no SSID to clear, so only the disconnect and
            // reconnect run.
            if (wifiInfo != null) {
                mHiwifiManager.clearConfigure(wifiInfo.getSSID());
            }
            // 重新连接internet wifi.
            mHiwifiManager.connectStartInternet();
        }

        // Sharing starts right after the reconnect call, without waiting for the connection here.
        shareImage(context, strListImgUrl);
    }

}
