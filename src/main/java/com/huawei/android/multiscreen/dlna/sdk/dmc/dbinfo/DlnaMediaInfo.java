/*
 * Maps one row of the browse cache into an object and turns whole cursors into lists. getInfo
 * reads columns by name after the base class has read its own, and subclasses extend it the same
 * way. getImagesAndVideos walks a cursor, picks a subclass for each row from upnp_class, fills it,
 * calls setDlna(true) and always closes the cursor.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A cached media row (image, audio, video or tuner table) of a remote server.
 */
public class DlnaMediaInfo extends DlnaBaseInfo {

    /**
     * getInfo in this class leaves width and height untouched; they change only through the
     * setters or in code that writes these protected fields.
     */
    protected int width;

    protected int height;

    private String data;

    private String name;

    private String modifyDate;

    private String addDate;

    private String createdDate;

    private String itemId;

    private String parentId;

    private String mimeType;

    private long size;

    private String title;

    private String albumArtUri;

    private String upnpClass;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getItemId() {
        return itemId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public String getUpnpClass() {
        return upnpClass;
    }

    @Override
    public void getInfo(Cursor c) {
        super.getInfo(c);
        data = getStringColumn("_data", c);
        name = getStringColumn("_display_name", c);
        modifyDate = getStringColumn("date_modified", c);
        addDate = getStringColumn("date_added", c);
        createdDate = getStringColumn("date_created", c);
        itemId = getStringColumn("item_id", c);
        parentId = getStringColumn("parent_id", c);
        mimeType = getStringColumn("mime_type", c);
        size = getLongColumn("_size", c);
        title = getStringColumn("title", c);
        albumArtUri = getStringColumn("albumart_uri", c);
        upnpClass = getStringColumn("upnp_class", c);
    }

    /**
     * Rows of a union of the image and video tables; each becomes a DlnaImageInfo or a
     * DlnaVideoInfo by its UPnP class. The cursor is closed.
     */
    public static List<DlnaMediaInfo> getImagesAndVideos(Cursor c) {
        List<DlnaMediaInfo> medias = new ArrayList<DlnaMediaInfo>();
        if (c == null) {
            return medias;
        }
        try {
            // Looked up once rather than per row; it is -1 when the query did not select
            // upnp_class, and then every row becomes a DlnaVideoInfo.
            int classIndex = c.getColumnIndex("upnp_class");
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list comes back.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String upnpClass = classIndex >= 0 ? c.getString(classIndex) : null;
                // Prefix match, so a subclass such as object.item.imageItem.photo counts as an
                // image; anything else, including a null class or an audio class, becomes a video
                // entry.
                DlnaMediaInfo media = (upnpClass != null && upnpClass.startsWith("object.item.imageItem"))
                        ? new DlnaImageInfo() : new DlnaVideoInfo();
                media.getInfo(c);
                media.setDlna(true);
                medias.add(media);
            }
        } catch (Exception e) {
            DebugLog.e("DlnaMediaInfo", "getImagesAndVideos happened Exception");
        } finally {
            // Closed on every path after a non-null cursor is passed, so callers must not touch
            // the cursor afterwards.
            c.close();
        }
        return medias;
    }
}
