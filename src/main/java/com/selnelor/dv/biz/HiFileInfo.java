/*
 * Gathers a file's name, path, modification time and size, and shows them in FileInfoActivity. For
 * paths containing the download path, the time and size come from FileListManager's info map and
 * are normalised by formatDateTime and stringToLong. For other paths they come from the local
 * File. The size is then scaled to B, KB, MB or GB for display.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selnelor.dv.R;
import com.selnelor.dv.dlg.FileInfoActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HiFileInfo {
    private static final String TAG = "HiFileInfo";
    public static void fileInfoDialog(Context context, String strPath) {
        if (strPath == null || context == null)
            return;

        Intent infoIntent = new Intent(context, FileInfoActivity.class);

        // 文件名称,
        String strTempPath = strPath.substring(strPath.lastIndexOf("/") + 1);

        infoIntent.putExtra("Filename",
                String.format(context.getString(R.string.filename), strTempPath));
        // 存储路径
        infoIntent.putExtra("StoragePath",
                String.format(context.getString(R.string.storage_path), strPath));


        long lFileSize = 0;
        String str_time = "";

        if (strPath.contains((G.dv.getDownloadPath())))
        {
            try {
                Map<String, String> mapInfo = new HashMap<String, String>();
                new FileListManager().getFileInfo(strPath, mapInfo);

                // A missing create entry becomes an empty string through formatDateTime.
                str_time = mapInfo.get("create");
                str_time = formatDateTime(str_time);

                String strDurtion = mapInfo.get("size");
                if (strDurtion != null) {
                    // int tops out at 2147483647, which has ten digits, so nine or fewer digits
                    // always fit; a value such as 4294967296 has ten digits and goes to
                    // stringToLong.
                    if (strDurtion.length() >= 10) // 10 位以上可能超出 int 范围
                    {
                        Log.d(TAG, strDurtion);
                        lFileSize = stringToLong(strDurtion);
                    } else {
                        lFileSize = Integer.parseInt(strDurtion);
                    }
                }

                mapInfo.clear();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        else {
            File file = new File(strPath);
            Date date = new Date(file.lastModified());
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            str_time = sDateFormat.format(date);
            // length and lastModified return 0 for a missing file, giving a size of 0 B.
            lFileSize = file.length();
        }

        // 修改时间
        infoIntent.putExtra("ModifyTime",
                String.format(context.getString(R.string.ibmodifyTime), str_time));
        // 文件大小
        if (lFileSize < 1024) {
            infoIntent
                    .putExtra(
                            "FileSize",
                            String.format(
                                    context.getString(R.string.filesize_bytes),
                                    lFileSize) + " B");
        } else if (lFileSize < 1024 * 1024) {
            // Each step divides by 1024 once more per unit: 1536 bytes gives 1536 / 1024 = 1.5 KB.
            float fKB = ((float) lFileSize / 1024F);
            infoIntent.putExtra(
                    "FileSize",
                    String.format(context.getString(R.string.filesize), fKB)
                            + " KB");
        } else if (lFileSize < (1024 * 1024 * 1024)) {
            // 1024 * 1024 * 1024 is 1073741824 and still fits in an int, so comparing it with the
            // long size is exact.
            float fMB = ((float) lFileSize / 1024F / 1024F);
            infoIntent.putExtra(
                    "FileSize",
                    String.format(context.getString(R.string.filesize), fMB)
                            + " MB");
        } else {
            float fGB = ((float) lFileSize / 1024F / 1024F / 1024F);
            infoIntent
                    .putExtra(
                            "FileSize",
                            String.format(
                                    context.getString(R.string.filesize), fGB)
                                    + " GB");
        }

        context.startActivity(infoIntent);
    }

    /**
     * 文件日期时间的显示格式转换.
     *
     * @param strDatetime 从设备获取的时间.
     *
     * @return 转换后的时间
     */
    private static String formatDateTime(String strDatetime) {
        String result = strDatetime;
        if (strDatetime == null) {
            return "";
        }

        // Values that already contain / and : are taken as formatted. Any other value must be 14
        // characters long to match yyyyMMddHHmmss, or it is returned unchanged.
        if (strDatetime.contains("/") && strDatetime.contains(":")) {
            return strDatetime;
        }

        if (strDatetime.length() != 14) {
            return result;
        }

        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        try {
            Date date = oldFormat.parse(strDatetime);
            if (date != null) {
                result = newFormat.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the value digit by digit, so for 123 lData goes 1, 12, 123; it expects only decimal
     * digits and no sign.
     */
    private static long stringToLong(String strData) {
        long lData = 0;
        for (int n = 0; n < strData.length(); n++) {
            lData *= 10;

            lData += (strData.charAt(n) - '0');
        }

        return lData;
    }
}
