package com.huawei.android.multiscreen.dlna.sdk.constant;

import java.util.HashMap;
import java.util.Map;

/** 
 * Common DLNA Definitions/constant
 * 
 */
public final class DLNAConst
{
    public static final int COMPRESS_RATE = 60;

    public static final String THUMBNAILS_IMAGE_CACHEFILE_PREFIX = "Thumbnails_";

    public static final String FULL_IMAGE_CACHEFILE_PREFIX = "FullImage_";

    public static final String ABNORMAL_FILENAME_SUFFIX = "too_long_name";

    public static final String DLNA_VIDEO_TYPES = "mp4;3gp";

    public static final String JPEG_SUFFIX = ".jpg";

    public static final Map<String, String> FOLDER_MAP = new HashMap<String, String>();

    public static final Map<String, String> AUDIO_MAP = new HashMap<String, String>();

    public static final Map<String, String> VIDEO_MAP = new HashMap<String, String>();

    public static final Map<String, String> IMAGE_MAP = new HashMap<String, String>();

    public static final Map<String, String> TUNER_MAP = new HashMap<String, String>();

    public static final int DATABASE_LOAD_THRESHOLD = 56;

    public static final int DATABASE_PAGINATION_SIZE = 100;

    public static final int DATABASE_LOAD_THRESHOLD_LOCAL = 84;

    public static final int DATABASE_PAGINATION_SIZE_LOCAL = 100;

    public static final long THUMBNAIL_FETCH_RETRY_WAIT_MAX_DELAY = 200;

    public static final int THUMBNAIL_FETCH_RETRY_COUNT_THRESHOLD = 6;

    /**
     * Do Not Edit Begin
     */
    public static final long SIZE_KB = 1024;

    public static final long SIZE_MB = 1024 * 1024;

    public static final long CLEAR_CACHE_THRESHOLD_KB = 150 * 1024;

    public static final byte ALL_TABLE_CHANGE_EVENT = 0x1F;

    public static final byte FOLDER_TABLE_CHANGE_EVENT = 1;

    public static final byte IMAGE_TABLE_CHANGE_EVENT = 2;

    public static final byte VIDEO_TABLE_CHANGE_EVENT = 4;

    public static final byte AUDIO_TABLE_CHANGE_EVENT = 8;

    public static final byte TUNER_TABLE_CHANGE_EVENT = 0x10;

    public static final String DIDL_LITE_START = "<DIDL-Lite";

    public static final String DIDL_LITE_END = "</DIDL-Lite>";

    public static final int FULL_ALPHA = 255;

    public static final int HALF_ALPHA = 128;

    /**
     * Do Not Edit End
     */

    static
    {
        /**
         * Folder
         */
        FOLDER_MAP.put("id", "folder_id");
        FOLDER_MAP.put("dc:title", "_display_name");
        FOLDER_MAP.put("parentID", "parent_id");

        /**
         * Audio
         */
        AUDIO_MAP.put("id", "item_id");
        AUDIO_MAP.put("res", "_data");
        AUDIO_MAP.put("size", "_size");
        AUDIO_MAP.put("protocolInfo", "mime_type");
        AUDIO_MAP.put("validityStart", "date_added");
        AUDIO_MAP.put("validityEnd", "date_modified");
        AUDIO_MAP.put("dc:title", "title");
        AUDIO_MAP.put("dc:date", "date_created");
        AUDIO_MAP.put("duration", "duration");
        AUDIO_MAP.put("upnp:artist", "artist");
        AUDIO_MAP.put("upnp:producer", "composer");
        AUDIO_MAP.put("upnp:album", "album_id");
        AUDIO_MAP.put("upnp:originalTrackNumber", "track");
        AUDIO_MAP.put("upnp:bookmarkID", "bookmark");
        AUDIO_MAP.put("parentID", "parent_id");
        AUDIO_MAP.put("refID", "ref_id");
        AUDIO_MAP.put("upnp:albumArtURI", "albumart_uri");
        AUDIO_MAP.put("upnp:class", "upnp_class");

        /**
         * Video
         */
        VIDEO_MAP.put("id", "item_id");
        VIDEO_MAP.put("res", "_data");
        VIDEO_MAP.put("size", "_size");
        VIDEO_MAP.put("protocolInfo", "mime_type");
        VIDEO_MAP.put("validityStart", "date_added");
        VIDEO_MAP.put("validityEnd", "date_modified");
        VIDEO_MAP.put("dc:title", "title");
        VIDEO_MAP.put("dc:date", "date_created");
        VIDEO_MAP.put("duration", "duration");
        VIDEO_MAP.put("upnp:artist", "artist");
        VIDEO_MAP.put("upnp:album", "album");
        VIDEO_MAP.put("resolution", "resolution");
        VIDEO_MAP.put("dc:description", "description");
        VIDEO_MAP.put("dc:language", "language");
        VIDEO_MAP.put("upnp:bookmarkID", "bookmark");
        VIDEO_MAP.put("parentID", "parent_id");
        VIDEO_MAP.put("refID", "ref_id");
        VIDEO_MAP.put("upnp:albumArtURI", "albumart_uri");
        VIDEO_MAP.put("upnp:class", "upnp_class");

        /**
         * Image
         */
        IMAGE_MAP.put("id", "item_id");
        IMAGE_MAP.put("res", "_data");
        IMAGE_MAP.put("size", "_size");
        IMAGE_MAP.put("protocolInfo", "mime_type");
        IMAGE_MAP.put("validityStart", "date_added");
        IMAGE_MAP.put("validityEnd", "date_modified");
        IMAGE_MAP.put("dc:title", "title");
        IMAGE_MAP.put("dc:date", "date_created");
        IMAGE_MAP.put("dc:description", "description");
        IMAGE_MAP.put("parentID", "parent_id");
        IMAGE_MAP.put("refID", "ref_id");
        IMAGE_MAP.put("upnp:albumArtURI", "albumart_uri");
        IMAGE_MAP.put("upnp:class", "upnp_class");

        TUNER_MAP.put("id", "item_id");
        TUNER_MAP.put("parentID", "parent_id");
        TUNER_MAP.put("dc:title", "title");
        TUNER_MAP.put("upnp:class", "upnp_class");
        TUNER_MAP.put("upnp:channelNr", "channel_nr");
        TUNER_MAP.put("upnp:channelName", "channel_name");
        TUNER_MAP.put("upnp:channelID", "channel_id");
        TUNER_MAP.put("upnp:recordable", "recordable");
        TUNER_MAP.put("upnp:price", "price");
        TUNER_MAP.put("protocolInfo", "mime_type");
        TUNER_MAP.put("contentSource", "contentsource");
        TUNER_MAP.put("programRating", "program_rating");
        TUNER_MAP.put("res", "_data");
        TUNER_MAP.put("upnp:icon", "albumart_uri");
        TUNER_MAP.put("type", "channelid_type");
        TUNER_MAP.put("iptvContentID", "iptv_contentid");
        TUNER_MAP.put("iptvUserID", "iptv_userid");
    }
}
