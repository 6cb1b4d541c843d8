/*
 * Base for the records read from cursors: getInfo copies the _id and device_id columns of the
 * current row into id and deviceId, and subclasses extend it by reading their own columns through
 * the typed helpers. Each helper looks a column up by name and returns a sentinel instead of
 * throwing when the cursor is null, the column is absent or the read fails. The sentinel is -1 for
 * int and long, an empty string for text, and negative infinity for double.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

public class DlnaBaseInfo implements BaseColumns {

    public static final String DEVICE_ID = "device_id";

    protected int id;

    /**
     * Log tag shared by all four column helpers when a read fails.
     */
    private String TAG = "DLNAInfo#getStringColumn#Exception";
    
    protected int deviceId;

    protected boolean dlna;

    public DlnaBaseInfo() {
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }
    
    public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
     * @return dlna
     */

    public final boolean isDlna() {
        return dlna;
    }
    /***
     * 
     * @param dlna dlna
     */

    public final void setDlna(boolean dlna) {
        this.dlna = dlna;
    }
    /***
     * @param column column
     * @param c c
     * @return IntColumn
     */

    protected int getIntColumn(String column, Cursor c) {
        // Only the int and long helpers skip a closed cursor; the string and double helpers go on
        // and rely on their catch block.
        if (c != null && !c.isClosed()) {
            try {
                int i = c.getColumnIndex(column);
                // getColumnIndex returns -1 for an unknown column, so a missing column and a
                // failed read both give -1. Callers cannot tell either case from a stored value of
                // -1.
                return i >= 0 ? c.getInt(i) : -1;
            } catch (Exception e) {
                DebugLog.e(TAG, "getIntColumn happened Exception");
            }
        }
        return -1;
    }

    /***
     * @param column column
     * @param c c
     * @return LongColumn
     */

    protected long getLongColumn(String column, Cursor c) {
        if (c != null && !c.isClosed()) {
            try {
                int i = c.getColumnIndex(column);
                return i >= 0 ? c.getLong(i) : -1;
            } catch (Exception e) {
                DebugLog.e(TAG, "getLongColumn happened Exception");
            }
        }
        return -1;
    }

    /***
     * 
     * @param column column
     * @param c c
     * @return StringColumn
     */
    
    protected String getStringColumn(String column, Cursor c) {
        if (c != null) {
            try {
                int i = c.getColumnIndex(column);
                return i >= 0 ? c.getString(i) : "";
            } catch (Exception e) {
                DebugLog.e(TAG, "getStringColumn hapened Exception");
            }
        }
        return "";
    }

    /***
     * @param column column
     * @param c c
     * @return DoubleColumn
     */
    
    protected double getDoubleColumn(String column, Cursor c) {
        if (c != null) {
            try {
                int i = c.getColumnIndex(column);
                return i >= 0 ? c.getDouble(i) : Double.NEGATIVE_INFINITY;
            } catch (Exception e) {
                DebugLog.e(TAG, "getDoubleColumn happened Exception");
            }
        }

        return Double.NEGATIVE_INFINITY;
    }

    /***
     * 
     * @param c c
     */
    
    protected void getInfo(Cursor c) {
        // When either column is missing, id or deviceId becomes -1, not 0.
        this.id = getIntColumn(BaseColumns._ID, c);
        this.deviceId = getIntColumn(DEVICE_ID, c);
    }

}
