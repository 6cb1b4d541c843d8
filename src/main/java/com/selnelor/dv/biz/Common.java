/*
 * Plain public-field holders that DV fills from the camera's key=value answers and from
 * SharedPreferences; callers read and write the fields directly, with no checks.
 */
package com.selnelor.dv.biz;

/**
 * Data holders filled from the camera's answers (see DV).
 */
public class Common {

    /** What the camera says about itself: sensor type ("117" = imx117, else mn34220), name and versions. */
    public static class DeviceAttr {
        /**
         * The "" defaults let DV keep an empty string when the camera leaves out a key, so readers
         * need not check for null.
         */
        public String type = "";
        public String name = "";
        public String softVersion = "";
        public String hardVersion = "";
    }

    /** Result of a camera command: returnCode -1 is a failure, errorCode then holds the camera's error. */
    public static class Result {
        /**
         * Both are 0 in a new object; DV.fillResult sets both, with errorCode 0 when no error line
         * came back.
         */
        public int returnCode;
        public int errorCode;
    }

    /** SD card: sdState 0 ok, 1 full, 2 no card, 3 error; total and used in MB. */
    public static class SdCardInfo {
        /**
         * DV builds a fresh object on every refresh and uses 3 for sdState when the key is
         * missing.
         */
        public int sdState;
        public int total;
        public int used;
    }

    /** Battery: on mains (bAC), charging, and capacity as a level from 0 to 5. */
    public static class BatteryInfo {
        public boolean bAC;
        public boolean bCharging;
        public int capactiy;
    }

    /** Camera-side settings (read from the camera) and phone-side settings (default SharedPreferences). */
    public static class Prefer {
        /**
         * These camera-side defaults stand until DV.loadRemotePreferences gets an answer, and any
         * key the camera leaves out keeps its current value.
         */
        public String videoResolution = "1080P";
        public String frameRate = "30";
        public String fieldOfView = "170";
        public String videoMode = "NTSC";
        public String autoShutdown = "0";
        public String bootAction = "0";
        public boolean audioCodec = true;
        public boolean loopRecord;
        public boolean imageUpsidedown;
        public boolean spotMetering;
        public boolean timeTag;
        public boolean ledFlicker = true;
        public boolean buzzerPrompt = true;
        public int screenAutoSleep;
        public int screenBrightness;
        public int powerOnUiMode;
        public int timelapseInterval = 3;
        public int timerCountDown = 3;
        public int burstTime = 1;
        public int burstCount = 3;
        public int recordTimelapse = 1;

        /**
         * The last five fields live only on the phone; DV.loadLocalPreferences reads them and
         * falls back to these values.
         */
        public String downloadVideo = DV.DOWNLOAD_VIDEO_SMALL;
        public String previewVideo = DV.PREVIEW_VIDEO_LOW;
        public String wifiSSID = "";
        public String dvName = "";
        public boolean soundPrompt = true;
    }
}
