/*
 * Maps folder rows from a cursor to objects holding display name, parent id, folder id and operate
 * type, and reads a single parent id from a query result. Both static readers consume the cursor
 * and close it in a finally block. Mount path, data and last-modified time are not read from the
 * cursor here and change only through their setters.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DlnaFolderInfo  extends DlnaBaseInfo{
    public static final String DISPLAY_NAME = "_display_name";
    public static final String PARENT_ID = "parent_id";
    public static final String FOLDER_ID = "folder_id";
    public static final String OPERATE_TYPE = "operateType";
    
    private String name;
    
    private int operateType;
    
    private String mount_path = null;
    
    private String data;
    
    private String lastmodifiedtime;

    private String parentId;
    
    private String folderId;

	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public int getOperateType() {
    	return operateType;
	}
    
    public void setOperateType(int operatetype) {
    	this.operateType = operatetype;
	}
    
    

    public String getMount_path() {
		return mount_path;
	}

	public void setMount_path(String mount_path) {
		this.mount_path = mount_path;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getLastmodifiedtime() {
		return lastmodifiedtime;
	}

	public void setLastmodifiedtime(String lastmodifiedtime) {
		this.lastmodifiedtime = lastmodifiedtime;
	}

	public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Performs the same assignment as the inherited setter.
     */
    @Override
    public void setDeviceId(int deviceId) {
    	this.deviceId = deviceId;
    }

    /**
     * Reads parent_id from the first row only. Returns null when the cursor is null, the column is
     * missing or the read throws, whereas getInfo turns a missing column into an empty string. The
     * cursor is closed in every non-null case.
     */
    public static String getParentFolderId(Cursor c) {
        String parentId = null;
        
        if (c != null) {
            try {
                c.moveToFirst();
                int i = c.getColumnIndex(PARENT_ID);
                if (i >= 0){
                    parentId = c.getString(i);
                }
            } catch (Exception e) {
                DebugLog.e("DlnaFolderInfo", "getParentFolderId happened Exception");
            } finally {
            	c.close();
            }
        }
        
        return parentId;
    }
    /**
     * Runs after the parent has filled id and deviceId, then fills the folder columns. Missing
     * text columns become empty strings, and a missing operateType becomes -1.
     */
    @Override
    public void getInfo(Cursor c) {
        super.getInfo(c);
        if (c != null) {
            name = getStringColumn(DISPLAY_NAME, c);
            parentId = getStringColumn(PARENT_ID, c);
            folderId = getStringColumn(FOLDER_ID, c);
            operateType = getIntColumn(OPERATE_TYPE, c);
        }
    }
    /**
     * Every folder is marked dlna true, and no overload lets the caller choose otherwise. An
     * exception is logged and ends the walk, keeping the folders already added; the cursor is
     * closed in finally.
     */
    public static List<DlnaFolderInfo> getFolders(Cursor c) {
        List<DlnaFolderInfo> folders = new ArrayList<DlnaFolderInfo>();
        
        if (c != null) {
            try {
                c.moveToFirst();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    DlnaFolderInfo folder = new DlnaFolderInfo();
                    folder.getInfo(c);
                    folder.setDlna(true);
                    folders.add(folder);
                    c.moveToNext();
                }
            } catch (Exception e) {
                DebugLog.e("DlnaFolderInfo", "getFolders happened Exception");
            } finally {
                c.close();
            }
        }
        
        return folders;
    }

    
}
