/*
 * Stores and removes DLNA browse results in a local SQLite database, one table per media kind
 * (Folder, Video, Audio, Image, Tuner) plus a Device table. getTableType maps a UPnP item class
 * string to a table type constant, and the private getTableName and getColumnName helpers turn
 * that type and each parsed xpath tag into a table and column name. The create methods turn
 * xpath/value pairs into parameterised SQL packed as {{sql}, args} for the caller, while the
 * insert and delete methods run their statements directly through SqliteDao. Every generated
 * statement binds values through "?" placeholders and scopes rows by device_id, so one device's
 * data can be replaced or dropped without touching another's.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.constant.DLNAConst;
import com.huawei.android.multiscreen.dlna.sdk.constant.DLNAXMLConst;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.xml.ParseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Operation class To implement sql operation and sql generation
 */
public class BrowseResultDao
{

    /**
     * Eagerly created singleton; the private constructor below keeps getIntance the only way to
     * reach the instance methods.
     */
    private static BrowseResultDao instance = new BrowseResultDao();

    private BrowseResultDao()
    {}
    
    /**
     * Get the singleton instance of this DAO
     */
    public static BrowseResultDao getIntance()
    {
        return instance;
    }

    /**
     * According to the item class to obtain the corresponding table type of this item
     */
	public static int getTableType(String itemClass)
	{
		// Returned when itemClass is null or matches no known class, so callers must treat -1 as
		// "no table".
		int restrictedTableType = -1;
		if (itemClass != null)
		{
			// Tuner classes are tested first because "object.item.videoItem.videoBroadcast" also
			// starts with "object.item.videoItem"; checking video first would file broadcast items
			// under VIDEO.
			for (int i = 0; i < DLNAXMLConst.TUNER_CLASS.size(); i++)
			{
				if (itemClass.trim().equals(DLNAXMLConst.TUNER_CLASS.get(i)))
				{
					return TUNER;
				}
			}
			// Prefix match catches subclasses of videoBroadcast that are absent from the
			// exact-match list.
			if(itemClass.trim().startsWith("object.item.videoItem.videoBroadcast"))
			{
				return TUNER;
			}

			for (int i = 0; i < DLNAXMLConst.VIDEO_CLASS.size(); i++)
			{
				if (itemClass.trim().equals(DLNAXMLConst.VIDEO_CLASS.get(i)))
				{
					return VIDEO;
				}
			}
			
			// Generic video fallback; e.g. "object.item.videoItem.movie" yields VIDEO (2) here if
			// the exact list missed it.
			if(itemClass.trim().startsWith("object.item.videoItem"))
			{
				return VIDEO;
			}

			for (int i = 0; i < DLNAXMLConst.AUDIO_CLASS.size(); i++)
			{
				if (itemClass.trim().equals(DLNAXMLConst.AUDIO_CLASS.get(i)))
				{
					return AUDIO;
				}
			}
			
			if(itemClass.trim().startsWith("object.item.audioItem"))
			{
				return AUDIO;
			}

			for (int i = 0; i < DLNAXMLConst.IMAGE_CLASS.size(); i++)
			{
				if (itemClass.trim().equals(DLNAXMLConst.IMAGE_CLASS.get(i)))
				{
					return IMAGE;
				}
			}
			
			if(itemClass.trim().startsWith("object.item.imageItem"))
			{
				return IMAGE;
			}

			for (int i = 0; i < DLNAXMLConst.FOLDER_CLASS.size(); i++)
			{
				if (itemClass.trim().equals(DLNAXMLConst.FOLDER_CLASS.get(i)))
				{
					return FOLDER;
				}
			}
			
			// Every container class, however deep its subclass, maps to the Folder table.
			if(itemClass.trim().startsWith("object.container"))
			{
				return FOLDER;
			}
		}
		return restrictedTableType;
	}	

    /**
     * Table type of folders
     */
    public static final int    FOLDER    = 1;

    /**
     * Table type of videos
     */
    public static final int    VIDEO     = 2;

    /**
     * Table type of audio
     */
    public static final int    AUDIO     = 3;

    /**
     * Table type of images
     */
    public static final int    IMAGE     = 4;

    /**
     * Table type of the tuner
     */
	public static final int		TUNER	  = 5;

	/**
	 * Log tag for the error messages in this class.
	 */
	private static final String TAG = "BrowseResultDao";

    /**
     * @param ret parsed sql statements and their arguments
     */
    public void insertData(ParseResult ret) {
        if (ret != null) {
            java.util.List<String> sqls    = ret.getSqls();
            java.util.List<String[]> values = ret.getValues();
            // Statements and argument arrays are paired by index, so a null list or a size
            // mismatch makes the whole batch be skipped without any log or exception.
            if (sqls == null || values == null || sqls.size() != values.size()) {
            }
            else {
                SqliteDao.batchExecInsert(sqls, values);
            }
        }
    }
    
    /**
     * according to the optional return DeviceData specific Sql statement
     * @param xpathAndValueList   list of the media information
     * @param tableType   tableType of database
     * @param deviceID      the device ID
     * @return the specific Sql statement
     */
    public String[][] createDelDataForLastChangeSql(List<String[]> xpathAndValueList, int tableType, int deviceID) {
        // Returns null for an empty list, an unknown table type, a list with no non-blank item_id,
        // or any exception; callers must check for null.
        if (xpathAndValueList == null || xpathAndValueList.isEmpty()) {
            return null;
        }
        String tableName = getTableName(tableType);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        try
        {
            String id     = null;
            int length    = xpathAndValueList.size();
            List<String> sqlArgsList = new ArrayList<String>();
            // Walks the pairs until the first one whose tag maps to the item_id column; blank or
            // unmapped pairs are skipped, and the first match ends the search.
            for (int i = 0; i < length; i++ )
            {
                String xpathAndValue[] = xpathAndValueList.get(i);
                String xpath     = xpathAndValue[0];
                String columnName = getColumnName(xpath,tableType);
                String columnValue = xpathAndValue[1];

                if (columnName == null || columnValue == null || columnName.trim().equals("")
                        || columnValue.trim().equals(""))
                {
                    continue;
                }
                if (columnName.equals("item_id"))
                {
                    id = columnValue;
                    break;
                }
            }
            if (id == null)
            {
                return null;
            }

            StringBuffer sqlBuffer = new StringBuffer();
            // Example: tableType VIDEO, deviceID 7, item id "abc" gives {{"delete from Video where
            // device_id = ? and item_id = ?"}, {"7", "abc"}}, with args in placeholder order.
            sqlBuffer.append("delete from " + tableName + " where device_id = ? and item_id = ?");
            sqlArgsList.add(String.valueOf(deviceID));
            sqlArgsList.add(id);
            
            String sql = sqlBuffer.toString();
            String[] sqlArgs = new String[sqlArgsList.size()];
            String[] sqlArgValues = sqlArgsList.toArray(sqlArgs);
            return new String[][]{{sql},sqlArgValues};
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "BrowseResultDao.createDelDataForLastChangeSql exception ", e);
        }
        return null;
    }    

    /**
     * according to the optional return DeviceData specific Sql statement
     * @param xpathAndValueList   list of the media information
     * @param tableType   tableType of database
     * @param deviceID      the device ID
     * @return the specific Sql statement
     */
    public String[][] createInsertDataSql(List<String[]> xpathAndValueList, int tableType, int deviceID) {
        // Same result shape as the delete builder: element [0][0] is the SQL, element [1] the bind
        // arguments in placeholder order.
        if(xpathAndValueList==null || xpathAndValueList.size() == 0)
        {
            return null;
        }        
        String tableName = getTableName(tableType);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        try
        {
 
            List<String> sqlArgsList = new ArrayList<String>();
            StringBuffer columnBuffer = new StringBuffer();
            StringBuffer valueBuffer = new StringBuffer();
            // Each mapped pair adds "column," and "?," to the two buffers; device_id is always
            // appended at the last index, which closes the trailing comma whether or not the last
            // pair was kept.
            for(int i = 0;i<xpathAndValueList.size();i++)
            {
                String xpath     = xpathAndValueList.get(i)[0];
                String columnValue = xpathAndValueList.get(i)[1];
                String columnName = getColumnName(xpath,tableType);

                // Pairs with an unmapped tag or blank value are dropped; e.g.
                // [("dc:title","Song"), ("res","")] with title mapped to "title" and deviceID 7
                // gives "(title,device_id) values(?,?)" with args {"Song","7"}.
                if (columnName == null || columnValue == null || columnName.trim().equals("")
                        || columnValue.trim().equals(""))
                {   
                    if(i == xpathAndValueList.size()-1)
                    {
                        columnBuffer.append("device_id");
                        valueBuffer.append("?");
                        sqlArgsList.add(String.valueOf(deviceID));
                    }
                    continue;
                }
                else if(xpath.trim().equals("refID") && !TextUtils.isEmpty(columnValue))
                {
                    return null;
                }
                else
                {
                    columnBuffer.append(columnName);
                    valueBuffer.append("?");
                    sqlArgsList.add(columnValue);
                    
                    columnBuffer.append(",");
                    valueBuffer.append(",");    
                }
                
                if(i == xpathAndValueList.size()-1)
                {
                    columnBuffer.append("device_id");
                    valueBuffer.append("?");
                    sqlArgsList.add(String.valueOf(deviceID));
                }
            }
            // On any normal loop exit the device_id column has been added, so both buffers are
            // non-empty here.
            if(columnBuffer.length()>0 && valueBuffer.length()>0)
            {
                StringBuffer sqlBuffer = new StringBuffer();
                sqlBuffer.append("insert into " + tableName + " (");
                sqlBuffer.append(columnBuffer.toString());
                sqlBuffer.append(")");
                sqlBuffer.append(" values(");
                sqlBuffer.append(valueBuffer.toString());
                sqlBuffer.append(" )");
                
                String sql = sqlBuffer.toString();
                String[] sqlArgs = new String[sqlArgsList.size()];
                String[] sqlArgValues = sqlArgsList.toArray(sqlArgs);
                return new String[][]{{sql},sqlArgValues};
            }
        }
        catch (Exception e)
        {
            // A pair array shorter than two elements throws here and is logged; the method then
            // returns null.
            DebugLog.e(TAG, "BrowseResultDao.createInsertDataSql exception ", e);
        }
        return null;
    }
    
    /**
     * Delete the device
     * @param deviceID   the device ID
     */
    public void deleteDeviceData(int deviceID) {
    	
        try
        {
            List<String>    sqlList = new ArrayList<String>();
            List<String[]>  sqlArgsList = new ArrayList<String[]>();
            // One argument array is shared by all six statements since each binds only device_id.
            String[]        sqlArgs    = new String[] { String.valueOf(deviceID) };
            
            // Media tables are cleared before the Device row, and all six statements go to
            // SqliteDao as one batch.
            sqlList.add("delete from Image where device_id=?");
            sqlArgsList.add(sqlArgs);
            
            sqlList.add("delete from Video where device_id=?");
            sqlArgsList.add(sqlArgs);
            
            sqlList.add("delete from Audio where device_id=?");
            sqlArgsList.add(sqlArgs);
            
            sqlList.add("delete from Tuner where device_id=?");
            sqlArgsList.add(sqlArgs);
            
            sqlList.add("delete from Folder where device_id=?");
            sqlArgsList.add(sqlArgs);
            
            sqlList.add("delete from Device where device_id=?");
            sqlArgsList.add(sqlArgs);
            
            SqliteDao.batchExecSQL(sqlList, sqlArgsList);
        }
        catch (Exception e)
        {
            // Failures are logged and swallowed, so the caller cannot tell whether the rows were
            // removed.
            DebugLog.e(TAG, "BrowseResultDao.deleteFolder exception ", e);
        }
    }
    
    /**
     * delete the device's data of the given EMediaInfoType
     * @param deviceID   the device id
     * @param type   the media type
     */
    public void deleteDeviceDataPartial(int deviceID,EMediaInfoType type) {

        try
        {

            List<String> sqlList = new ArrayList<String>();
            List<String[]> sqlArgsList = new ArrayList<String[]>();
            
            // Unlike deleteDeviceData, Folder and Device rows are left in place; only the media
            // tables named by type are cleared.
            String[]        sqlArgs    = new String[] { String.valueOf(deviceID) };
            
            // A null type throws inside the try and is only logged.
            switch (type)
            {
                case IMAGE:
                    sqlList.add("delete from Image where device_id=?");
                    sqlArgsList.add(sqlArgs);
                    break;
                case AUDIO:
                    sqlList.add("delete from Audio where device_id=?");
                    sqlArgsList.add(sqlArgs);
                    break;
                case VIDEO:
                    sqlList.add("delete from Video where device_id=?");
                    sqlArgsList.add(sqlArgs);
                    break;
				case TUNER:
					sqlList.add("delete from Tuner where device_id=?");
					sqlArgsList.add(sqlArgs);
					break;
                // IMAGE_VIDEO clears both tables in the same batch, Video first.
                case IMAGE_VIDEO:
                    sqlList.add("delete from Video where device_id=?");
                    sqlArgsList.add(sqlArgs);
                    sqlList.add("delete from Image where device_id=?");
                    sqlArgsList.add(sqlArgs);
                    break;
                // Any other type leaves the lists empty and an empty batch is still handed to
                // SqliteDao.
                default:
                    break;
            }
            SqliteDao.batchExecSQL(sqlList, sqlArgsList);
            sqlArgsList.clear();
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "BrowseResultDao.deleteDeviceDataPartial exception ", e);
        }
    
    }

    /**
     * delete the listed items of the given EMediaInfoType from the device's data
     * @param deviceID   the device id
     * @param type   the media type
     * @param delList   ids of the items to delete
     */
    public void deleteDeviceDataFromLastDel(int deviceID,EMediaInfoType type,List<String> delList) {

        // A null list returns at once with nothing executed.
        if(delList == null)
        {
            return;
        }
        try
        {

            List<String> sqlList = new ArrayList<String>();
            List<String[]> sqlArgsList = new ArrayList<String[]>();

            // ret[0][0] is the "( ?,... )" placeholder group and ret[1] starts with deviceID,
            // matching the "device_id=? and item_id in" order used in every case below.
            String[][] ret = getSqlFromLastDelList(deviceID,delList);
            switch (type)
            {
                case IMAGE:
                    // Example: deviceID 7, delList {"a","b"} gives "delete from Image where
                    // device_id=? and item_id in ( ?,? )" with args {"7","a","b"}.
                    sqlList.add("delete from Image where device_id=? and item_id in " + ret[0][0]);
                    sqlArgsList.add(ret[1]);
                    break;
                case AUDIO:
                    sqlList.add("delete from Audio where device_id=? and item_id in " + ret[0][0]);
                    sqlArgsList.add(ret[1]);
                    break;
                case VIDEO:
                    sqlList.add("delete from Video where device_id=? and item_id in " + ret[0][0]);
                    sqlArgsList.add(ret[1]);
                    break;
                case TUNER:
                    sqlList.add("delete from Tuner where device_id=? and item_id in " + ret[0][0]);
                    sqlArgsList.add(ret[1]);
                    break;
                case IMAGE_VIDEO:
                    sqlList.add("delete from Video where device_id=? and item_id in " + ret[0][0]);
                    sqlArgsList.add(ret[1]);
                    sqlList.add("delete from Image where device_id=? and item_id in " + ret[0][0]);
                    sqlArgsList.add(ret[1]);
                    break;
                default:
                    break;
            }
            SqliteDao.batchExecSQL(sqlList, sqlArgsList);
            sqlArgsList.clear();
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "BrowseResultDao.deleteDeviceDataPartial exception ", e);
        }

    }

    /**
     * Builds one "?" per id, plus the argument array led by deviceID; e.g. three ids give "( ?,?,?
     * )" and {deviceID, id1, id2, id3}.
     */
    private String[][] getSqlFromLastDelList(int deviceID,List<String> idList)
    {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("( ");
        for(int i = 0;i<idList.size();i++)
        {
            // The last id closes the group with "? )" and every earlier one adds "?,", so the
            // placeholder count equals idList.size().
            if(i == idList.size()-1)
            {
                sqlBuffer.append("? )");
                break;
            }
            else
            {
                sqlBuffer.append("?,");
            }
        }
        List<String> sqlArgsList = new ArrayList<String>();
        // deviceID must be first because every statement built from this result binds device_id
        // before the item_id list.
        sqlArgsList.add(String.valueOf(deviceID));
        sqlArgsList.addAll(idList);
        String sql = sqlBuffer.toString();
        String[] sqlArgs = new String[sqlArgsList.size()];
        String[] sqlArgValues = sqlArgsList.toArray(sqlArgs);
        return new String[][]{{sql},sqlArgValues};
    }

    /**
     * @param deviceID      the device ID
     * @param deviceName    the device Name
     * @param udn           the device UDN
     * @return int          the devicePId
     */
    public int insertDevice(int deviceID,String deviceName,int deviceType,String udn,int deviceProduct) {
    	// deviceType and deviceProduct are stored but not logged.
    	DebugLog.d("BrowseResultDao", "BrowseResultDao.insertDevice deviceNetID" + "=" + deviceID + ",deviceName" + "="
                + deviceName + ",udn" + "=" + udn);
        
        // Stays -1 if any step throws, so -1 signals failure to the caller.
        int devicePId = -1;
        try
        {
            // Folder and Device rows for this id are cleared first so re-adding a device replaces
            // its record; the Video, Audio, Image and Tuner tables are left untouched here.
            String sql = "delete from Folder where device_id=?";
            SqliteDao.delete(sql, new String[] { String.valueOf(deviceID) });
            
            sql = "delete from Device where device_id=?";
            SqliteDao.delete(sql, new String[] { String.valueOf(deviceID) });
            
            sql = "insert into Device (_display_name,device_id,device_type,udn,device_product) values(?,?,?,?,?)";
            // Argument order must match the column list: name, id, type, udn, product, with the
            // numbers bound as strings.
            String[] sqlArgs = new String[] {deviceName, String.valueOf(deviceID),String.valueOf(deviceType),udn,String.valueOf(deviceProduct) };
            long pid = SqliteDao.insert(sql, sqlArgs);
            // The long returned by SqliteDao.insert is narrowed to int.
            devicePId = Long.valueOf(pid).intValue();
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "BrowseResultDao.insertDevice exception ", e);
         
        }
        return devicePId;
    }

    /**
     * According to the type of tableType value reflects the name of the corresponding table name
     * @param tableType value
     * @return Table name corresponding to the type of
     */
    private String getTableName(int tableType) {
        // Stays null for any type outside 1 to 5; callers test it with TextUtils.isEmpty and
        // return null.
        String tableName = null;
        switch (tableType)
        {

            case FOLDER:
                tableName = "Folder";
                break;
            case VIDEO:
                tableName = "Video";
                break;
            case AUDIO:
                tableName = "Audio";
                break;
            case IMAGE:
                tableName = "Image";
                break;
			case TUNER:
				tableName = "Tuner";
				break;
            default:

        }
        return tableName;
    }

    /**
     * Maps a tag name to the column name of the table of the given type
     * @param tagName tag name to look up
     * @param tableType type of the table
     * @return column name corresponding to the tag
     */
    private String getColumnName(String tagName,int tableType) {
        // Null for an empty tag, an unknown table type, or a tag absent from that type's map;
        // callers skip such pairs.
        String columnName = null;
        try
        {   
            if(TextUtils.isEmpty(tagName))
            {
                return null;
            }
            // Each table type has its own tag-to-column map in DLNAConst, so the same tag can map
            // to different columns per table.
            switch (tableType)
            {
                case FOLDER:
                    columnName = DLNAConst.FOLDER_MAP.get(tagName);
                    break;
                case VIDEO:
                    columnName = DLNAConst.VIDEO_MAP.get(tagName);  
                    break;
                case AUDIO:
                    columnName = DLNAConst.AUDIO_MAP.get(tagName);
                    break;
                case IMAGE:
                    columnName = DLNAConst.IMAGE_MAP.get(tagName);
                    break;
				case TUNER:
					// Control then falls into the default branch, which only breaks, so the
					// looked-up value is kept.
					columnName	 = DLNAConst.TUNER_MAP.get(tagName);
     
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // A failing map lookup is logged and returns null, which callers treat like an
            // unmapped tag.
            DebugLog.e(TAG, "BrowseResultDao.getColumnName exception ", e);
        }
        return columnName;
    }
    
    

}
