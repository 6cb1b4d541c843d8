/*
 * Builds lists of audio entries from a database cursor, one object per row, each filled by the
 * inherited getInfo and tagged with the caller's dlna flag.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DlnaAudioInfo extends DlnaAVInfo {

    @Override
    public void getInfo(Cursor c) {
        super.getInfo(c);
    }

    /**
     * Walks from the first row until after the last, so an empty cursor gives an empty list. A
     * failure mid-walk is logged, and the rows read so far are returned. A non-null cursor is
     * always closed in the finally block, so callers must not reuse it.
     */
    public static List<DlnaAudioInfo> getAudios(Cursor c, boolean isDlna) {
        List<DlnaAudioInfo> audios = new ArrayList<DlnaAudioInfo>();
        try {
            if (c != null) {
                c.moveToFirst();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    DlnaAudioInfo audio = new DlnaAudioInfo();
                    audio.getInfo(c);
                    audio.setDlna(isDlna);
                    audios.add(audio);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            DebugLog.e("DlnaAudioInfo", "getAudios happened Exception");
        } finally {
            if(null != c) {
            	c.close();
            }
        }

        return audios;
    }

    public static List<DlnaAudioInfo> getAudios(Cursor c) {
        return getAudios(c, true);
    }
}
