/*
 * Maps TV channel rows from a cursor to objects carrying channel number, id and name, price,
 * recordability, content source, rating and IPTV identifiers, on top of what the parent's getInfo
 * reads. The getTuners overloads walk the cursor row by row, tag each entry with a dlna flag and
 * then close the cursor.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DlnaTunerInfo extends DlnaAVInfo {
    private static final String TAG = "DlnaTunerInfo";
    
    public static final String CHANNEL_NR = "channel_nr";
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_ID = "channel_id";
    public static final String RECORDABLE = "recordable";
    public static final String PRICE = "price";
    public static final String CONTENTSOURCE = "contentsource";
    public static final String PROGRAM_RATING = "program_rating";
    public static final String CHANNELID_TYPE = "channelid_type";
    public static final String IPTV_USERID = "iptv_userid";
    public static final String IPTV_CONTENTID = "iptv_contentid";

    /**
     * Holds -1 when channel_nr is absent from the row.
     */
    private int channelNr;
    private String channelId;
    private String price;
    private boolean recordable;
    private int contentSource;
    private String programRating;
    private String channelID_type;
    private String iptvUserid;
    private String iptvContentid;

    public DlnaTunerInfo() {
    }

    /**
     * Runs the parent's getInfo first, then reads the channel columns; missing text columns become
     * empty strings and missing int columns -1. channel_name is stored through the inherited
     * setName rather than a field of this class.
     */
    @Override
    public void getInfo(Cursor c) {
        super.getInfo(c);
        if (c != null) {
            channelNr = getIntColumn(CHANNEL_NR, c);
            setName(getStringColumn(CHANNEL_NAME, c));
            channelId = getStringColumn(CHANNEL_ID, c);
            // recordable is true only for the exact text "1"; "0", "true", an empty string or a
            // missing column all give false.
            recordable = "1".equals(getStringColumn(RECORDABLE, c)) ? true : false;
            price = getStringColumn(PRICE, c);
            contentSource = getIntColumn(CONTENTSOURCE, c);
            programRating = getStringColumn(PROGRAM_RATING, c);
            channelID_type = getStringColumn(CHANNELID_TYPE, c);
            iptvUserid = getStringColumn(IPTV_USERID, c);
            iptvContentid = getStringColumn(IPTV_CONTENTID, c);
        }
    }

    public void setChannelNr(int nr) {
        channelNr = nr;
    }

    public int getChannelNr() {
        return channelNr;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The boxed Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setRecordable(Boolean recordable) {
        this.recordable = recordable;
    }

    public boolean getRecordable() {
        return recordable;
    }

    public void setContentSource(int contentSource) {
        this.contentSource = contentSource;
    }

    public int getContentSource() {
        return contentSource;
    }

    public void setProgramRating(String progRating) {
        this.programRating = progRating;
    }

    public String getProgramRating() {
        return programRating;
    }

    public void setChannelIdType(String channelid_type) {
        this.channelID_type = channelid_type;
    }

    public String getChannelIdType() {
        return channelID_type;
    }

    public void setIPTVContentID(String contentid) {
        this.iptvContentid = contentid;
    }

    public String getIPTVContentID() {
        return iptvContentid;
    }

    public void setIPTVUserID(String userid) {
        this.iptvUserid = userid;
    }

    public String getIPTVUserID() {
        return iptvUserid;
    }

    /**
     * These overrides read and write the inherited width and height fields directly.
     */
    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getWidth() {
        return width;
    }
    
    /**
     * Performs the same walk as the two-argument overload, so an empty cursor gives an empty list.
     */
    public static List<DlnaTunerInfo> getTuners(Cursor c, boolean isDlna, Context context) {
        List<DlnaTunerInfo> tuners = new ArrayList<DlnaTunerInfo>();
        if (c != null) {
            try {
                c.moveToFirst();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    DlnaTunerInfo tuner = new DlnaTunerInfo();
                    tuner.getInfo(c);
                    tuner.setDlna(isDlna);
                    tuners.add(tuner);
                    c.moveToNext();
                }
            } catch (Exception e) {
                c.close();
            } finally{
                c.close();
            }
            
        }
        return tuners;
    }

    /**
     * Starts at the first row and adds one tuner per row until after the last, so an empty cursor
     * gives an empty list. An exception ends the walk without any log, and the tuners built so far
     * are returned. close is called in the catch block and again in finally.
     */
    public static List<DlnaTunerInfo> getTuners(Cursor c, boolean isDlna) {
        List<DlnaTunerInfo> tuners = new ArrayList<DlnaTunerInfo>();
        if (c != null) {
            try {
                c.moveToFirst();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    DlnaTunerInfo tuner = new DlnaTunerInfo();
                    tuner.getInfo(c);
                    tuner.setDlna(isDlna);
                    tuners.add(tuner);
                    c.moveToNext();
                }
            } catch (Exception e) {
                c.close();
            } finally{
                c.close();
            }
            
        }
        return tuners;
    }

    /**
     * Defaults dlna to true and goes through the Context overload.
     */
    public static List<DlnaTunerInfo> getTuners(Cursor c, Context context) {
        return getTuners(c, true, context);
    }

    /**
     * Defaults dlna to true.
     */
    public static List<DlnaTunerInfo> getTuners(Cursor c) {
        return getTuners(c, true);
    }

}
