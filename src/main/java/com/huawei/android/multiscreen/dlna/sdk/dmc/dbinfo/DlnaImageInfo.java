/*
 * Represents an image record filled either from a cursor row or from a Parcel, plus client-side
 * flags for rotation, origin and query state. The getImages overloads turn a cursor into a list,
 * fill each object with getInfo, tag it with a dlna flag, then close the cursor. writeToParcel and
 * the Parcel constructor must handle the same fourteen values in the same order, so a new field
 * has to be added to both at the same position. rorate shifts orientation in steps of 90 degrees.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DlnaImageInfo extends DlnaMediaInfo {

    public static final String DESCRIPTION = "description";
    public static final String PICASA_ID = "picasa_id";
    public static final String IS_PRIVATE = "isprivate";
    public static final String DATE_TAKEN = "datetaken";
    public static final String ORIENTATION = "orientation";
    public static final String LONGTIGUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String MINI_THUMB_MAGIC = "mini_thumb_magic";
    public static final String BUCKET_ID = "bucket_id";
    public static final String BUCKET_NAME = "bucket_display_name";
    // 标明这个图片是否从数据库中取的
    private boolean isFromDatabase = false;
    // 标志图片是否可以旋转
    private boolean canRorate = true;
    // 判断这个图片是来至哪里，true 是来至dmr
    private boolean isDmr = false;
    private boolean isQuery;
    /**
     * Starts as an empty string rather than null, and neither getInfo nor the Parcel fills it.
     */
    private String thumbnailsdata = "";
    private String bucketId;
    private String bucketName;
    private String description;
    private String picasaId;
    private int isPrivate;
    private double longitude;
    private double latitude;
    private int dateTaken;
    private int orientation;
    private int miniThumbMagic;
    /**
     * Carried through the Parcel as its last value but not read from the cursor.
     */
    private String tempPath;
    /***
     *  构造方法
     */
    public DlnaImageInfo() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value into the wrong field. A null Parcel leaves all fields at their defaults. Flags
     * outside the fourteen values, such as isDmr, isQuery, canRorate and thumbnailsdata, are not
     * carried and keep their defaults.
     */
    public DlnaImageInfo(Parcel in) {
        if (in != null) {
            bucketId = in.readString();
            bucketName = in.readString();
            dateTaken = in.readInt();
            description = in.readString();
            isPrivate = in.readInt();
            latitude = in.readDouble();
            longitude = in.readDouble();
            miniThumbMagic = in.readInt();
            orientation = in.readInt();
            picasaId = in.readString();
            // Data, name and modify date belong to the parent and are set through its setters.
            setData(in.readString());
            setName(in.readString());
            setModifyDate(in.readString());
            setTempPath(in.readString());
        }
    }

    public boolean isDmr() {
        return isDmr;
    }

    /**
     * @param isDmr
     *            isDmr
     */

    public void setDmr(boolean isDmr) {
        this.isDmr = isDmr;
    }

    public boolean isQuery() {
        return isQuery;
    }

    /**
     * @param isQuery
     *            isQuery
     */

    public void setQuery(boolean isQuery) {
        this.isQuery = isQuery;
    }

    public String getThumbnailsdata() {
        return thumbnailsdata;
    }

    /**
     * @param thumbnailsdata
     *            thumbnailsdata
     */

    public void setThumbnailsdata(String thumbnailsdata) {
        this.thumbnailsdata = thumbnailsdata;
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
     * Returns an empty list for a null or empty cursor. A failure while reading is logged and ends
     * the walk, keeping the images already added, and the cursor is closed in the finally block.
     */
    public static List<DlnaImageInfo> getImages(Cursor c, boolean isDlna) {
        List<DlnaImageInfo> images = new ArrayList<DlnaImageInfo>();
        if (c != null) {
            try {
                c.moveToFirst();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    DlnaImageInfo image = new DlnaImageInfo();
                    image.getInfo(c);
                    image.setDlna(isDlna);
                    images.add(image);
                    c.moveToNext();
                }
            } catch (Exception e) {
                DebugLog.e("DlnaImageInfo", "getImages happened Exception");
            } finally {
                c.close();
            }

        }
        return images;
    }

    /**
     * Performs the same row walk without a try block, so an exception from the cursor or getInfo
     * reaches the caller. close runs only after the walk completes.
     */
    public static List<DlnaImageInfo> getImages(Cursor c, boolean isDlna, Context context) {
        List<DlnaImageInfo> images = new ArrayList<DlnaImageInfo>();
        if (c != null) {
            c.moveToFirst();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                DlnaImageInfo image = new DlnaImageInfo();
                image.getInfo(c);
                image.setDlna(isDlna);
                images.add(image);
                c.moveToNext();
            }
            c.close();
        }

        return images;
    }

    /**
     * Routes to the overload above with dlna set to true.
     */
    public static List<DlnaImageInfo> getImages(Cursor c, Context context) {
        return getImages(c, true, context);
    }

    /**
     * Routes to the try-protected overload with dlna set to true.
     */
    public static List<DlnaImageInfo> getImages(Cursor c) {
        return getImages(c, true);
    }

    public void setFromDatabase(boolean isFromDatabase) {
        this.isFromDatabase = isFromDatabase;
    }

    public boolean isFromDatabase() {
        return isFromDatabase;
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors in the parcelled data.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes values in the order the Parcel constructor reads them, taking data, name and modify
     * date from the inherited getters. A null destination writes nothing.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeString(bucketId);
            dest.writeString(bucketName);
            dest.writeInt(dateTaken);
            dest.writeString(description);
            dest.writeInt(isPrivate);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeInt(miniThumbMagic);
            dest.writeInt(orientation);
            dest.writeString(picasaId);
            dest.writeString(getData());
            dest.writeString(getName());
            dest.writeString(getModifyDate());
            dest.writeString(tempPath);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicasaId() {
        return picasaId;
    }

    public void setPicasaId(String picasaId) {
        this.picasaId = picasaId;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @param n
     *            n
     */
    public void rorate(int n) {
        // Each step adds n times 90 degrees, followed by at most one correction of 360 in either
        // direction. For example, 0 with n = -1 gives -90, then 270. 270 with n = 1 gives 360,
        // which stays 360 because only values above 360 are reduced. 0 with n = 5 gives 450, then
        // 90, while n = 9 from 0 gives 810 and only comes down to 450.
        this.orientation += n * 90;
        if (this.orientation < 0) {
            this.orientation += 360;
        }
        if (this.orientation > 360) {
            this.orientation -= 360;
        }
    }


    /**
     * @param canRorate
     *            canRorate
     */
    public void setCanRorate(boolean canRorate) {
        this.canRorate = canRorate;
    }

    public boolean getCanRorate() {
        return this.canRorate;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(int dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getTempPath() {
        return this.tempPath;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getMiniThumbMagic() {
        return miniThumbMagic;
    }

    public void setMiniThumbMagic(int miniThumbMagic) {
        this.miniThumbMagic = miniThumbMagic;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

	/**
	 * Runs the parent's getInfo first, then reads the image columns of the current row. Missing
	 * text columns give empty strings and missing int columns -1. Missing latitude or longitude
	 * gives negative infinity, so checking for 0 will not detect an absent location.
	 */
	@Override
	public void getInfo(Cursor c) {
		super.getInfo(c);
		if (c != null) {
			description = getStringColumn(DESCRIPTION, c);
			picasaId = getStringColumn(PICASA_ID, c);
			bucketId = getStringColumn(BUCKET_ID, c);
			bucketName = getStringColumn(BUCKET_NAME, c);
			isPrivate = getIntColumn(IS_PRIVATE, c);
			dateTaken = getIntColumn(DATE_TAKEN, c);
			orientation = getIntColumn(ORIENTATION, c);
			longitude = getDoubleColumn(LONGTIGUDE, c);
			latitude = getDoubleColumn(LATITUDE, c);
			deviceId = getIntColumn(DEVICE_ID, c);
		}
	}

}
