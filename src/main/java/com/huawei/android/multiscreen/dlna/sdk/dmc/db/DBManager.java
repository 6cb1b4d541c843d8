package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.database.Cursor;
import android.util.Log;

import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaAudioInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaFolderInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaImageInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaTunerInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaVideoInfo;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.List;

/**
 * Provide all database operation interface.
 *
 */
public class DBManager {

    /**
     * Tag passed to Log and DebugLog for every message from this class.
     */
    private static final String LOG_TAG = "DBManager";

    /**
     * Get image info through image id and device id.
     *
     * @param _id
     *            Media id, not null.
     * @param deviceId
     *            Device id, not null.
     * @return Image Info.
     */
    public static DlnaImageInfo getImageInfoById(int deviceId, int _id) {
        DlnaImageInfo info = null;
        // Both values are bound as string parameters; SQLite's type affinity still lets them match
        // integer columns.
        String sql = "select * from image where device_id=? and _id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), String.valueOf(_id) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        // The cursor is handed over to getImages here and is not closed in this method.
        List<DlnaImageInfo> infoList = DlnaImageInfo.getImages(cursor);
        if (infoList.size() > 0) {
            info = infoList.get(0);
        }

        return info;
    }

    /**
     * Get video info through video id and device id.
     *
     * @param _id
     *            Media id, not null.
     * @param deviceId
     *            Device id, not null.
     * @return Video Info.
     */
    public static DlnaVideoInfo getVideoInfoById(int deviceId, int _id) {
        DlnaVideoInfo info = null;
        String sql = "select * from video where device_id=? and _id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), String.valueOf(_id) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);
        List<DlnaVideoInfo> infoList = DlnaVideoInfo.getVideos(cursor);
        if (!infoList.isEmpty()) {
            info = infoList.get(0);
        }

        return info;
    }

    /**
     * Get audio info through audio id and device id.
     *
     * @param _id
     *            Media id, not null.
     * @param deviceId
     *            Device id, not null.
     * @return Audio Info.
     */
    public static DlnaAudioInfo getAudioInfoById(int deviceId, int _id) {
        DlnaAudioInfo info = null;
        String sql = "select * from audio where device_id=? and _id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), String.valueOf(_id) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);
        List<DlnaAudioInfo> infoList = DlnaAudioInfo.getAudios(cursor);
        if (!infoList.isEmpty()) {
            info = infoList.get(0);
        }

        return info;
    }

    /**
     * Get tuner info through tuner id and device id.
     *
     * @param _id
     *            Media id, not null.
     * @param deviceId
     *            Device id, not null.
     * @return Tuner Info.
     */
    public static DlnaTunerInfo getTunerInfoById(int deviceId, int _id) {
        DlnaTunerInfo info = null;
        String sql = "select * from tuner where device_id=? and _id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), String.valueOf(_id) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);
        List<DlnaTunerInfo> infoList = DlnaTunerInfo.getTuners(cursor);
        if (!infoList.isEmpty()) {
            info = infoList.get(0);
        }

        return info;
    }

    /**
     * Get folder info through folder id and device id.
     *
     * @param _id
     *            Media id, not null.
     * @param deviceId
     *            Device id, not null.
     * @return Folder Info.
     */
    public static DlnaFolderInfo getFolderInfoById(int deviceId, int _id) {
        DlnaFolderInfo info = null;
        String sql = "select * from folder where device_id=? and _id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), String.valueOf(_id) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);
        List<DlnaFolderInfo> infoList = DlnaFolderInfo.getFolders(cursor);
        if (!infoList.isEmpty()) {
            info = infoList.get(0);
        }

        return info;
    }

    /**
     * Get video info list through device id sorted by create date.
     *
     * @param deviceId
     *            Device id.
     * @return Video Info list.
     */
    public static List<DlnaVideoInfo> getVideoByDeviceId(int deviceId) {
        // Newest first. Rows with equal date_created come back in no defined order.
        String sql = "select * from video where device_id=? order by date_created desc";

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        return DlnaVideoInfo.getVideos(cursor);
    }

    /**
     * Get audio info list through device id sorted by create date.
     *
     * @param deviceId
     *            Device id.
     * @return Audio Info list.
     */
    public static List<DlnaAudioInfo> getAudioByDeviceId(int deviceId) {
        String sql = "select * from audio where device_id=? order by date_created desc";

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * Get image info list through device id sorted by create date.
     *
     * @param deviceId
     *            Device id.
     * @return Image Info list.
     */
    public static List<DlnaImageInfo> getImagesByDeviceId(int deviceId) {
        String sql = "select * from image where device_id=? order by date_created desc";

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        return DlnaImageInfo.getImages(cursor);
    }

    /**
     * Get tuner info list through device id sorted by channel number.
     *
     * @param deviceId
     *            Device id.
     * @return Tuner Info list.
     */
    public static List<DlnaTunerInfo> getTunerByDeviceId(int deviceId) {
        // Tuners are ordered by channel number rather than by date, unlike the other media lists.
        String sql = "select * from tuner where device_id=? order by channel_nr asc";

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * Get image & video info list through device id sorted by create date.
     *
     * @param deviceId
     *            Device id.
     * @return Image & Video Info list.
     */
    public static List<DlnaMediaInfo> getImageAndVideoByDeviceId(int deviceId) {
        StringBuffer sql = new StringBuffer();

        sql.append("select item_id, _data, _size, _display_name, mime_type, title, date_created,");
        sql.append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,");
        sql.append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,duration,");
        sql.append("artist,album,resolution,tags,category,language,mini_thumb_data,bookmark,NULL as picasa_id, ");
        sql.append("NULL as orientation ");
        sql.append("from video ");
        sql.append("where device_id=? ");
        // UNION, not UNION ALL, drops rows that are identical in every selected column. The list
        // can therefore be shorter than getTotalImageAndVideoByDeviceId.
        sql.append("union ");
        sql.append("select item_id, _data, _size, _display_name, mime_type, title, date_created,");
        sql.append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,");
        sql.append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,");
        sql.append("NULL as duration,NULL as artist,NULL as album,NULL as resolution,NULL as tags,NULL as category,");
        sql.append("NULL as language,NULL as mini_thumb_data,NULL as bookmark, picasa_id,orientation ");
        sql.append("from image ");
        sql.append("where device_id=? ");
        // The ORDER BY sorts the whole union, not only the image SELECT it follows.
        sql.append("order by date_created desc");

        // One value for each '?' in the order they appear: the first for video, the second for
        // image.
        String[] sqlArgs = new String[] { String.valueOf(deviceId), String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql.toString(), sqlArgs);

        return DlnaMediaInfo.getImagesAndVideos(cursor);
    }

    /**
     * Get all images.
     *
     * @return Image Info list.
     */
    public static List<DlnaImageInfo> getAllImages() {
        String sql = "select * from image";

        Cursor cursor = SqliteDao.query(sql, null);

        return DlnaImageInfo.getImages(cursor);
    }

    /**
     * Get all audios.
     *
     * @return Audio Info list.
     */
    public static List<DlnaAudioInfo> getAllAudios() {
        String sql = "select * from audio";

        Cursor cursor = SqliteDao.query(sql, null);

        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * Get all videos.
     *
     * @return Video Info list.
     */
    public static List<DlnaVideoInfo> getAllVideos() {
        String sql = "select * from video";

        Cursor cursor = SqliteDao.query(sql, null);

        return DlnaVideoInfo.getVideos(cursor);
    }

    /**
     * Get all Tuner.
     *
     * @return Tuner Info list.
     */
    public static List<DlnaTunerInfo> getAllTuners() {
        String sql = "select * from tuner";

        Cursor cursor = SqliteDao.query(sql, null);

        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * Get all images and videos.
     *
     * @return List<DlnaMediaInfo>
     */
    public static List<DlnaMediaInfo> getAllImagesAndVideos() {
        Log.i(LOG_TAG, "getAllImagesAndVideos");

        StringBuffer sql = new StringBuffer();

        sql.append("select item_id, _data, _size, _display_name, mime_type, title, date_created,");
        sql.append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,");
        sql.append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,duration,");
        sql.append("artist,album,resolution,tags,category,language,mini_thumb_data,bookmark,NULL as picasa_id, ");
        sql.append("NULL as orientation ");
        sql.append("from video ");
        sql.append("union ");
        sql.append("select item_id, _data, _size, _display_name, mime_type, title, date_created,");
        sql.append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,");
        sql.append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,");
        sql.append("NULL as duration,NULL as artist,NULL as album,NULL as resolution,NULL as tags,NULL as category,");
        sql.append("NULL as language,NULL as mini_thumb_data,NULL as bookmark, picasa_id,orientation ");
        sql.append("from image ");
        sql.append("order by date_created desc");

        // Logs the full statement at info level on every call.
        Log.i(LOG_TAG, sql.toString());

        Cursor cursor = SqliteDao.query(sql.toString(), null);

        return DlnaMediaInfo.getImagesAndVideos(cursor);
    }

    /**
     * Get video info list through device id and start index and limit sorted by
     * id.
     *
     * @param deviceId
     *            Device id.
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Video Info list.
     */
    public static List<DlnaVideoInfo> getVideoByDeviceIdWithPagination(int deviceId, int start, int limit) {
        // start and limit are ints concatenated into the statement, so they cannot be bound as
        // parameters here.
        String sql = "select * from video where device_id=? order by _id asc LIMIT " + start + "," + limit;

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        return DlnaVideoInfo.getVideos(cursor);
    }

    /**
     * Get audio info list through device id and start index and limit sorted by
     * id.
     *
     * @param deviceId
     *            Device id.
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Audio Info list.
     */
    public static List<DlnaAudioInfo> getAudioByDeviceIdWithPagination(int deviceId, int start, int limit) {
        String sql = "select * from audio where device_id=? order by _id asc LIMIT " + start + "," + limit;

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * Get image info list through device id and start index and limit sorted by
     * id.
     *
     * @param deviceId
     *            Device id.
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Image Info list.
     */
    public static List<DlnaImageInfo> getImagesByDeviceIdWithPagination(int deviceId, int start, int limit) {
        String sql = "select * from image where device_id=? order by _id asc LIMIT " + start + "," + limit;

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        return DlnaImageInfo.getImages(cursor);
    }

    /**
     * Get tuner info list through device id and start index and limit sorted by
     * channel number.
     *
     * @param deviceId
     *            Device id.
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Tuner Info list.
     */
    public static List<DlnaTunerInfo> getTunerByDeviceIdWithPagination(int deviceId, int start, int limit) {

        String sql = "select * from tuner where device_id=? order by channel_nr asc LIMIT " + start + "," + limit;

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * Get image & video info list through device id and start index and limit
     * sorted by create date.
     *
     * @param deviceId
     *            Device id.
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Image & Video Info list.
     */
    public static List<DlnaMediaInfo> getImageAndVideoByDeviceIdWithPagination(int deviceId, int start, int limit) {
        StringBuffer sql = new StringBuffer();

        sql.append("select _id, item_id, _data, _size, _display_name, mime_type, title, date_created,");
        sql.append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,");
        sql.append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,duration,");
        sql.append("artist,album,resolution,tags,category,language,mini_thumb_data,bookmark,NULL as picasa_id, ");
        sql.append("NULL as orientation ");
        sql.append("from video ");
        sql.append("where device_id=? ");
        sql.append("union ");
        sql.append("select _id, item_id, _data, _size, _display_name, mime_type, title, date_created,");
        sql.append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,");
        sql.append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,");
        sql.append("NULL as duration,NULL as artist,NULL as album,NULL as resolution,NULL as tags,NULL as category,");
        sql.append("NULL as language,NULL as mini_thumb_data,NULL as bookmark, picasa_id,orientation ");
        sql.append("from image ");
        sql.append("where device_id=? ");
        // LIMIT applies to the merged, date-sorted result. A page can therefore mix images and
        // videos in any ratio.
        sql.append("order by date_created desc LIMIT ");
        sql.append(String.valueOf(start) + "," + limit);

        // Bound in order: the first value to the video WHERE clause, the second to the image WHERE
        // clause.
        String[] sqlArgs = new String[] { String.valueOf(deviceId), String.valueOf(deviceId) };

        Cursor cursor = SqliteDao.query(sql.toString(), sqlArgs);

        return DlnaMediaInfo.getImagesAndVideos(cursor);
    }

    /**
     * Get audio info list through start index and limit sorted by id.
     *
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Audio Info list.
     */
    public static List<DlnaAudioInfo> getAudioWithPagination(int start, int limit) {
        String sql = "select * from audio order by _id asc LIMIT " + start + "," + limit;

        Cursor cursor = SqliteDao.query(sql, null);

        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * Get video info list through start index and limit sorted by id.
     *
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Video Info list.
     */
    public static List<DlnaVideoInfo> getVideoWithPagination(int start, int limit) {
        String sql = "select * from video order by _id asc LIMIT " + start + "," + limit;

        Cursor cursor = SqliteDao.query(sql, null);

        return DlnaVideoInfo.getVideos(cursor);
    }

    /**
     * Get image info list through start index and limit sorted by id.
     *
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Image Info list.
     */
    public static List<DlnaImageInfo> getImagesWithPagination(int start, int limit) {
        String sql = "select * from image order by _id asc LIMIT " + start + "," + limit;

        Cursor cursor = SqliteDao.query(sql, null);

        return DlnaImageInfo.getImages(cursor);
    }

    /**
     * Get tuner info list through start index and limit sorted by channel
     * number.
     *
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Tuner Info list.
     */
    public static List<DlnaTunerInfo> getTunerWithPagination(int start, int limit) {
        // SQLite table names are not case sensitive, so "Tuner" names the same table as "tuner"
        // elsewhere.
        String sql = "select * from Tuner order by channel_nr asc LIMIT " + start + "," + limit;

        Cursor cursor = SqliteDao.query(sql, null);

        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * Get image & video info list through start index and limit sorted by
     * create date.
     *
     * @param start
     *            start index, equals or larger than zero.
     * @param limit
     *            size limit, equals or larger than zero.
     * @return Image & Video Info list.
     */
    public static List<DlnaMediaInfo> getImageAndVideoWithPagination(int start, int limit) {
        StringBuffer sql = new StringBuffer();

        sql.append("select _id, item_id, _data, _size, _display_name, mime_type, title, date_created,");
        sql.append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,");
        sql.append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,duration,");
        sql.append("artist,album,resolution,tags,category,language,mini_thumb_data,bookmark,NULL as picasa_id, ");
        sql.append("NULL as orientation ");
        sql.append("from video ");
        sql.append("union ");
        sql.append("select _id, item_id, _data, _size, _display_name, mime_type, title, date_created,");
        sql.append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,");
        sql.append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,");
        sql.append("NULL as duration,NULL as artist,NULL as album,NULL as resolution,NULL as tags,NULL as category,");
        sql.append("NULL as language,NULL as mini_thumb_data,NULL as bookmark, picasa_id,orientation ");
        sql.append("from image ");
        sql.append("order by date_created desc LIMIT ");
        sql.append(String.valueOf(start) + "," + limit);

        Cursor cursor = SqliteDao.query(sql.toString(), null);

        return DlnaMediaInfo.getImagesAndVideos(cursor);
    }

    /**
     * Get total video count by device id.
     *
     * @param deviceId
     *            Device id.
     * @return total video count by device id.
     */
    public static int getTotalVideoByDeviceId(int deviceId) {
        String sql = "select count(_id) from video where device_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        int count = 0;

        Cursor cursor = null;

        try {
            cursor = SqliteDao.query(sql, sqlArgs);

            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();

            count = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            // Closes the cursor on every path, including the early return of 0 and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Get total audio count by device id.
     *
     * @param deviceId
     *            Device id.
     * @return total audio count by device id.
     */
    public static int getTotalAudioByDeviceId(int deviceId) {
        String sql = "select count(_id) from audio where device_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        int count = 0;
        Cursor cursor = null;
        try {
            cursor = SqliteDao.query(sql, sqlArgs);

            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();

            count = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Get total image count by device id.
     *
     * @param deviceId
     *            Device id.
     * @return total image count by device id.
     */
    public static int getTotalImageByDeviceId(int deviceId) {
        Cursor cursor = null;

        String sql = "select count(_id) from image where device_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        int ret = 0;
        try {
            cursor = SqliteDao.query(sql, sqlArgs);

            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();

            ret = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Get total tuner count by device id.
     *
     * @param deviceId
     *            Device id.
     * @return total tuner count by device id.
     */
    public static int getTotalTunerByDeviceId(int deviceId) {
        Cursor cursor = null;

        String sql = "select count(_id) from tuner where device_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId) };

        int ret = 0;
        try {
            cursor = SqliteDao.query(sql, sqlArgs);

            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();

            ret = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Get total video & image count by device id.
     *
     * @param deviceId
     *            Device id.
     * @return total video & image count by device id.
     */
    public static int getTotalImageAndVideoByDeviceId(int deviceId) {
        // If either count fails, it contributes 0 and the sum still comes back with no error.
        int ret = getTotalImageByDeviceId(deviceId);

        ret = ret + getTotalVideoByDeviceId(deviceId);

        return ret;
    }

    /**
     * Get total video count.
     *
     * @return total all video count.
     */
    public static int getTotalVideo() {
        String sql = "select count(_id) from video ";

        int count = 0;

        Cursor cursor = null;

        try {
            cursor = SqliteDao.query(sql, null);

            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();

            count = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Get total audio count.
     *
     * @return total all audio count.
     */
    public static int getTotalAudio() {
        String sql = "select count(_id) from audio ";

        int count = 0;

        Cursor cursor = null;

        try {
            cursor = SqliteDao.query(sql, null);

            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();

            count = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Get total image count.
     *
     * @return total all image count.
     */
    public static int getTotalImage() {
        Cursor cursor = null;

        String sql = "select count(_id) from image";

        int ret = 0;
        try {
            cursor = SqliteDao.query(sql, null);

            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();

            ret = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Get total tuner count.
     *
     * @return total all tuner count.
     */
    public static int getTotalTuner() {
        Cursor cursor = null;

        String sql = "select count(_id) from tuner";

        int ret = 0;
        try {
            cursor = SqliteDao.query(sql, null);

            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();

            ret = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Get total video & image count.
     *
     * @return total video & image count.
     */
    public static int getTotalImageAndVideo() {
        int ret = getTotalImage();

        ret = ret + getTotalVideo();

        return ret;
    }

    /**
     * Get folder info through folder id and device id.
     *
     * @param deviceId
     *            Device id.
     * @param folderId
     *            Folder id.
     * @return Folder info.
     */
    public static DlnaFolderInfo getFolderInfoByFolderId(int deviceId, String folderId) {
        DlnaFolderInfo info = null;
        String sql = "select * from folder where device_id=? and folder_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), folderId };

        Cursor cursor = SqliteDao.query(sql, sqlArgs);

        List<DlnaFolderInfo> infoList = DlnaFolderInfo.getFolders(cursor);
        if (!infoList.isEmpty()) {
            info = infoList.get(0);
        }

        return info;
    }

    /**
     * Get folder info list through device id and folder id.
     *
     * @param deviceId
     *            Device id.
     * @param folderId
     *            Folder id.
     * @return Folder info list.
     */
    public static List<DlnaFolderInfo> getFolderChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        String sql_folder = "select * from folder where device_id=? and parent_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), folderId };

        Cursor cursor = SqliteDao.query(sql_folder, sqlArgs);

        List<DlnaFolderInfo> folderList = DlnaFolderInfo.getFolders(cursor);

        return folderList;
    }

    /**
     * Get image info list through device id and folder id.
     *
     * @param deviceId
     *            Device id.
     * @param folderId
     *            Folder id.
     * @return Image info list.
     */
    public static List<DlnaImageInfo> getImageChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        String sql_image = "select * from image where device_id=? and parent_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), folderId };

        Cursor cursor = SqliteDao.query(sql_image, sqlArgs);

        List<DlnaImageInfo> imageList = DlnaImageInfo.getImages(cursor);

        return imageList;
    }

    /**
     * Get audio info list through device id and folder id.
     *
     * @param deviceId
     *            Device id.
     * @param folderId
     *            Folder id.
     * @return Audio info list.
     */
    public static List<DlnaAudioInfo> getAudioChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        String sql_audio = "select * from audio where device_id=? and parent_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), folderId };

        Cursor cursor = SqliteDao.query(sql_audio, sqlArgs);

        List<DlnaAudioInfo> audioList = DlnaAudioInfo.getAudios(cursor);

        return audioList;
    }

    /**
     * Get video info list through device id and folder id.
     *
     * @param deviceId
     *            Device id.
     * @param folderId
     *            Folder id.
     * @return Video info list.
     */
    public static List<DlnaVideoInfo> getVideoChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        String sql_video = "select * from video where device_id=? and parent_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), folderId };

        Cursor cursor = SqliteDao.query(sql_video, sqlArgs);

        List<DlnaVideoInfo> videoList = DlnaVideoInfo.getVideos(cursor);

        return videoList;
    }

    /**
     * Get tuner info list through device id and folder id.
     *
     * @param deviceId
     *            Device id.
     * @param folderId
     *            Folder id.
     * @return Tuner info list.
     */
    public static List<DlnaTunerInfo> getTunerChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        String sql_video = "select * from tuner where device_id=? and parent_id=?";

        String[] sqlArgs = new String[] { String.valueOf(deviceId), folderId };

        Cursor cursor = SqliteDao.query(sql_video, sqlArgs);

        List<DlnaTunerInfo> tunerList = DlnaTunerInfo.getTuners(cursor);

        return tunerList;
    }

    /**
     * Get the count of folders, images, audios and videos under a folder
     * through device id and folder id.
     *
     * @param deviceId
     *            Device id.
     * @param folderId
     *            Folder id.
     * @return Child count.
     */
    public static int getTotalFolderByDeviceIdAndFolderId(int deviceId, String folderId) {
        String sql_folder = "select count(_id) from folder where device_id=? and parent_id=?";

        String sql_image = "select count(_id) from image where device_id=? and parent_id=?";

        String sql_audio = "select count(_id) from audio where device_id=? and parent_id=?";

        String sql_video = "select count(_id) from video where device_id=? and parent_id=?";

        // The same two arguments are bound to each of the four statements.
        String[] sqlArgs = new String[] { String.valueOf(deviceId), folderId };

        Cursor cursor = null;

        int count = 0;

        // Each cursor is closed before the variable is reused for the next query.
        try {
            cursor = SqliteDao.query(sql_folder, sqlArgs);
            // A null cursor adds nothing, and counting continues with the next table.
            if (cursor != null) {
                cursor.moveToFirst();

                count += cursor.getInt(0);
                cursor.close();
            }

            cursor = SqliteDao.query(sql_image, sqlArgs);
            if (cursor != null) {
                cursor.moveToFirst();

                count += cursor.getInt(0);
                cursor.close();
            }

            cursor = SqliteDao.query(sql_audio, sqlArgs);
            if (cursor != null) {
                cursor.moveToFirst();

                count += cursor.getInt(0);
                cursor.close();
            }

            cursor = SqliteDao.query(sql_video, sqlArgs);

            if (cursor != null) {
                cursor.moveToFirst();

                count += cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        }

        return count;
    }

    /**
     * Get media cursor through device id, media type and query key word.
     *
     * @param deviceID
     *            Device id, equals to -1 means no device filter.
     * @param mType
     *            Type media info, Video, Audio, Image or Tuner.
     * @param mQuery
     *            search key word.
     * @return Media cursor.
     */
    public static Cursor getMediasBySearchQuery(int deviceID, String mType, String mQuery) {
        StringBuffer sql = new StringBuffer();
        String[] sqlArgs = null;

        if (!"".equals(mQuery)) {
            sql.append("select * from " + mType + " where ");
            // deviceID is an int placed straight into the statement. The only bound value is the
            // title pattern.
            if (-1 != deviceID) {
                sql.append("device_id=" + deviceID + " and ");
            }
            sql.append("title like ?");
            // In Java source this yields escape '\' in SQL, so a backslash in the pattern makes
            // the next % or _ literal. getFormatLike relies on that.
            sql.append(" escape '\\'");
            // The keyword is wrapped in % so it matches anywhere in the title. For example, "a_b"
            // becomes "%a\_b%", which matches "xa_by" but not "xacby". In SQLite, LIKE ignores
            // case for ASCII letters.
            sqlArgs = new String[] { "%" + getFormatLike(mQuery) + "%" };
        }

        return SqliteDao.query(sql.toString(), sqlArgs);
    }

    /**
     * Get media cursor through media type and query key word.
     *
     * @param mType
     *            Type media info, Video, Audio, Image or Tuner.
     * @param mQuery
     *            search key word.
     * @return Media cursor.
     */
    public static Cursor getMediasBySearchQuery(String mType, String mQuery) {
        StringBuffer sql = new StringBuffer();
        String[] sqlArgs = null;

        if (!"".equals(mQuery)) {
            sql.append("select * from " + mType + " where ");
            sql.append("title like ?");
            sql.append(" escape '\\'");
            sqlArgs = new String[] { "%" + getFormatLike(mQuery) + "%" };
        }

        return SqliteDao.query(sql.toString(), sqlArgs);
    }

    /**
     * Escape search param key word.
     *
     * @param s
     *            param key word.
     * @return The keyword after escape.
     */
    private static String getFormatLike(String s) {
        return s == null ? null : s.replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Get video info list through device id and key word.
     *
     * @param deviceID
     *            Device id, equals to -1 means no device filter.
     * @param mQuery
     *            The search keyword
     * @return video info list.
     */
    public static List<DlnaVideoInfo> getVideoBySearchQuery(int deviceID, String mQuery) {
        return DlnaVideoInfo.getVideos(getMediasBySearchQuery(deviceID, "Video", mQuery));
    }

    /**
     * Get audio info list through device id and key word.
     *
     * @param deviceID
     *            Device id, equals to -1 means no device filter.
     * @param mQuery
     *            The search keyword
     * @return audio info list.
     */
    public static List<DlnaAudioInfo> getAudioBySearchQuery(int deviceID, String mQuery) {
        return DlnaAudioInfo.getAudios(getMediasBySearchQuery(deviceID, "Audio", mQuery));
    }

    /**
     * Get image info list through device id and key word.
     *
     * @param deviceID
     *            Device id, equals to -1 means no device filter.
     * @param mQuery
     *            The search keyword
     * @return image info list.
     */
    public static List<DlnaImageInfo> getImageBySearchQuery(int deviceID, String mQuery) {
        return DlnaImageInfo.getImages(getMediasBySearchQuery(deviceID, "Image", mQuery));
    }

    /**
     * Get tuner info list through device id and key word.
     *
     * @param deviceID
     *            Device id, equals to -1 means no device filter.
     * @param mQuery
     *            The search keyword
     * @return tuner info list.
     */
    public static List<DlnaTunerInfo> getTunerBySearchQuery(int deviceID, String mQuery) {
        return DlnaTunerInfo.getTuners(getMediasBySearchQuery(deviceID, "Tuner", mQuery));
    }

    /**
     * Get video info list through key word.
     *
     * @param mQuery
     *            The search keyword
     * @return video info list.
     */
    public static List<DlnaVideoInfo> getVideoBySearchQuery(String mQuery) {
        return DlnaVideoInfo.getVideos(getMediasBySearchQuery("Video", mQuery));
    }

    /**
     * Get audio info list through key word.
     *
     * @param mQuery
     *            The search keyword
     * @return audio info list.
     */
    public static List<DlnaAudioInfo> getAudioBySearchQuery(String mQuery) {
        return DlnaAudioInfo.getAudios(getMediasBySearchQuery("Audio", mQuery));
    }

    /**
     * Get image info list through key word.
     *
     * @param mQuery
     *            The search keyword
     * @return image info list.
     */
    public static List<DlnaImageInfo> getImageBySearchQuery(String mQuery) {
        return DlnaImageInfo.getImages(getMediasBySearchQuery("Image", mQuery));
    }

    /**
     * Get tuner info list through key word.
     *
     * @param mQuery
     *            The search keyword
     * @return tuner info list.
     */
    public static List<DlnaTunerInfo> getTunerBySearchQuery(String mQuery) {
        return DlnaTunerInfo.getTuners(getMediasBySearchQuery("Tuner", mQuery));
    }
}
