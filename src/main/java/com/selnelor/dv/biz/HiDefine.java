/*
 * Holds constants shared across the app: dialog and action type codes, Wi-Fi status and operation
 * codes, folder names, file suffixes, message codes and two shared lock objects. Values are unique
 * only within a group. For example, DOWNLOAD, TYPE_DOWNLOAD and HIDE_TOOLBAR are all 3, so a code
 * must be compared only with constants of its own group.
 */
package com.selnelor.dv.biz;

public class HiDefine {
    /*
     * FILE MANAGER SPACE AREA.
     */
    public final static int DLG_POPUP_FOR_WINDOW = 1;
    public final static int DLG_SWITCH_IMAGE = 2;
    public final static int DLG_FOR_DELETE_CONFIRM = 3;
    public final static int DLG_FOR_PROGRESS_PATH_LIST = 4;
    public final static int DLG_FOR_DOWNLOAD_EXCEPTION = 5;

    /**
     * Action type codes; 0 stands for no action.
     */
    public final static int TYPE_NO_NULL = 0;
    public final static int TYPE_DELETE = 1;
    public final static int TYPE_SHARE = 2;
    public final static int TYPE_DOWNLOAD = 3;
    public final static int TYPE_FILEINFO = 4;
    public final static int TYPE_DLNA_PUSH = 5;
    public final static int TYPE_EDIT = 6;

    /**
     * Progress kinds passed as the progressType extra to DlgForProcessActivity by HiDeleteFile and
     * HiDownloadFile.
     */
    public final static int PROGRESS_DELETE = 1;
    public final static int PROGRESS_DOWNLOAD = 2;

    public final static int WIFI_NO_ERROR = 0;
    /**
     * As int these hex values are -1, -2 and -3, so they stay distinct from WIFI_NO_ERROR and from
     * each other.
     */
    public final static int WIFI_NO_CONFIG = 0xffffffff;
    public final static int WIFI_NO_SCAN = 0xfffffffe;
    public final static int WIFI_NO_SSID = 0xfffffffd;

    public final static int NOT_DV = 1;
    public final static int NOT_CONNECT = 2;

    public final static int WIFI_UNDO = 1;
    public final static int WIFI_CONNECT = 2;
    public final static int WIFI_FORGET = 3;
    public final static int WIFI_REVERIFY = 4;


    /**
     * Folder names under G.localDataPath; HiDownloadFile builds <localDataPath>/download/ from
     * DOWNLOAD_PATH, while GetLocalPath writes its cache folder name as a literal.
     */
    public final static String DOWNLOAD_PATH = "download";
    public final static String DOWNLOAD_APK_PATH = "apk";
    public final static String CHACH_PATH = "cache";

    /**
     * Not final, so these browser type values can be reassigned at run time, and every reader sees
     * the change.
     */
    public  static int FILEBROESER_TYPE_PHONE = 1;
    public  static int FILEBROESER_TYPE_DV = 2;

    /**
     * path entry with its id and selection state.
     */
    public static class PathConnection {
        /**
         * bSelect starts false and nPathID starts at 0 until they are set.
         */
        public String strPath;
        public boolean bSelect = false;
        public int nPathID;
    }

    public final static String DV_NETWORK_PREFIX = "3516A";
    public final static String DV_NETWORK_PREFIX2 = "himc";

    /*
     * camera firmware on the mirror server (TipActivity): the server's folder URL, the softVersion
     * prefixes of the two sensor builds, and the SharedPreferences keys of the mirror's version
     * and file for each.
     */
    public final static String MIRROR_PATH = System.getProperty("actioncam.server", "http://203.0.113.10:8041") + "/firmware/";
    public final static String DV_VERSION_PRE_SUFFIX_imx117 = "HiCam3516AV2";
    public final static String DV_VERSION_PRE_SUFFIX_mn34220 = "HiCam3516AV1";
    public final static String DV_MIRROR_VERSION_imx117 = "dv_mirror_version_imx117";
    public final static String DV_MIRROR_VERSION_mn34220 = "dv_mirror_version_mn34220";
    public final static String DV_MIRROR_FILE_imx117 = "dv_mirror_file_imx117";
    public final static String DV_MIRROR_FILE_mn34220 = "dv_mirror_file_mn34220";

    /*
     * view space area.
     */
    public final static int DOUBLE_CLICK_TIME = 350;
    public final static int MENU_SHOW_TIME = 10;

    public final static int SHORT_CLICK = 1;
    public final static int LONG_CLICK = 2;

    public final static int ERROR_TOUCH_MOVE = 10;

    /*
    * widget control  the enum definition.
    */
    public final static int SELECT_STATUS_IMG_ID = 2;    // for select item img id.
    public final static int SHOW_PICTURE_IMG_ID = 3;
    public final static int SELECT_MASK_LAYER_ID = 4;
    public final static int PLAY_ICON_ID = 5;
    /**
     * VIDEO_TIME_TEXT_ID takes 1, below the other widget ids 2 to 5, so all five ids stay
     * distinct.
     */
    public final static int VIDEO_TIME_TEXT_ID = 1;

    /*
     * popup menu
     */
    public final static int POPUP_MENU = 1;
    public final static int BROWSER_MENU = 0;

    /*
    * download operation.
    */
    public final static int DOWNLOAD = 3;
    public final static int DOWNLOAD_CONNECT_TIMEOUT = 5000;    // 5000 ms, 5 s.
    public final static int DOWNLOAD_READ_TIMEOUT = 6000;

    /*
    * media type.
    */
    public final static String FILE_SUFIX_JPG = ".JPG";
    /**
     * Suffixes are uppercase and are matched with case-sensitive endsWith, as in HiShareFile, so a
     * path ending in .jpg does not match.
     */
    public final static String FILE_SUFIX_MP4 = ".MP4";
    public final static String FILE_SUFIX_LRV = ".LRV";
    public final static String FILE_SUFFIX_THM = ".THM";

    /*
    * for net link status
    */

    public final static int INTERNET_LINK = 1;
    public final static int  DV_DEVICE_LINK = 2;

    public final static int OPERATE_WIFI_DISCONNECT = 1;
    public final static int OPERATE_WIFI_CONNECT = 2;

    /*
    * the object define area
    */
    public final static Object mBmpAbsLock = new Object();
    /**
     * Being static and final, every synchronized block on mBmpAbsLock or on mFileListLock anywhere
     * in the app locks the same object.
     */
    public final static Object mFileListLock = new Object();

    public final static int PUSH_FILE_START = 990;

    public final static int HIDE_TOOLBAR = 3;

    /*
     * for pull to refresh.
     */
    public final static int REFRESH_HEAD = 2;

    /*
    * options for files that already exist locally.
    */
    public final static int RELOAD_OP = 1;
    /**
     * Choices for files already present locally; HiDownloadFile downloads only the missing files
     * for SKIP_OP and the whole list for RELOAD_OP or RENAME_OP.
     */
    public final static int RENAME_OP = 2;
    public final static int SKIP_OP = 3;

    /*
     * preview activity.
     */
    public final static int PREVIEW_GET_REMAINDER_FILE = 5;
    /**
     * Preview message codes skip 9, so 5 to 8 and 10 are in use.
     */
    public final static int PREVIEW_PULL_TO_REFRESH = 6;
    public final static int PREVIEW_GET_FILE_LIST = 7;
    public final static int PREVIEW_GET_SD_STATE = 8;
    public final static int PREVIEW_SWITCH_TO_WIFI = 10;

    public final static int NEXT_PAGE = 2;
    public final static int BACK_PAGE = 1;

}
