/*
 * Builds a list of video entries from a cache cursor, reading the media and play-time columns of
 * each row, and always closes the cursor.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A cached video row.
 */
public class DlnaVideoInfo extends DlnaAVInfo {

    /**
     * One DlnaVideoInfo per row; the cursor is closed.
     */
    public static List<DlnaVideoInfo> getVideos(Cursor c) {
        List<DlnaVideoInfo> videos = new ArrayList<DlnaVideoInfo>();
        if (c == null) {
            return videos;
        }
        try {
            // An empty cursor gives an empty list; a failure partway through keeps the rows
            // already read and drops the rest.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                DlnaVideoInfo video = new DlnaVideoInfo();
                video.getInfo(c);
                video.setDlna(true);
                videos.add(video);
            }
        } catch (Exception e) {
            DebugLog.e("DlnaVideoInfo", "getVideos happened Exception");
        } finally {
            c.close();
        }
        return videos;
    }
}
