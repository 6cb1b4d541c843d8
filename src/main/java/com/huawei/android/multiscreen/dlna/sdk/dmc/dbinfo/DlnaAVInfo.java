/*
 * Adds duration and artist to the cached media fields, reading them from the current cursor row
 * after the inherited columns.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

/**
 * A cached audio, video or tuner row: media with a play time.
 */
public class DlnaAVInfo extends DlnaMediaInfo {

    private String duration;

    private String artist;

    public String getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    @Override
    public void getInfo(Cursor c) {
        // The inherited columns are filled first, then the two play-time columns of this row.
        super.getInfo(c);
        duration = getStringColumn("duration", c);
        artist = getStringColumn("artist", c);
    }
}
