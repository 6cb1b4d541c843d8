/*
 * Talks to the camera over HTTP and UDP and keeps what it learns in public fields. Every request
 * takes one path: a public call hands a CGI name and key/value pairs to send, which builds the URL
 * from the current ip, does a GET through HttpProxy and splits the reply into lines. cgi keeps
 * only replies with result=0, and set reduces that to 0 or -1; text and number then pull values
 * out of the lines, falling back to defaults. Calls that need the camera's error code call send
 * directly. setIP must come before calls aimed at a camera elsewhere, getDeviceAttr before
 * canSleep, and a firmware upload before upgrade.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The camera (G.dv): what the app knows of it, and the calls that talk to it.
 *
 * The camera's protocol, defined here and nowhere else:
 * <ul>
 * <li>Each call but wakeup() is an HTTP GET of
 * {@code http://<ip>/cgi-bin/hi3510/<name>.cgi?<key>=<value>&...} (values URL-encoded), the CGI
 * family that UpgradeManager posts firmware to (fileupload.cgi).</li>
 * <li>The camera answers HTTP 200 with text lines {@code key=value}. Each answer has
 * {@code result=0} when the call was done, else {@code result=-1} and {@code error=<code>}, the
 * camera's error code in hex (0xA3018000 no SD card ... 0xA301800A, as MainActivity lists them).
 * A key that holds a list repeats (getfilelist's {@code file}). Booleans are 1 or 0.</li>
 * <li>wakeup() is the UDP probe 0a0b0c0d to {@code <ip>:10005}, which a sleeping camera still
 * hears.</li>
 * <li>The camera's files are served at {@code http://<ip>/sd/<name>}, its live stream at
 * {@code http://<ip>/livestream/<high|low>}. Files are numbered 1..count from the oldest; an .MP4
 * has an .LRV (low resolution) and a .THM (thumbnail) twin with the same stem, not listed.</li>
 * </ul>
 * <pre>
 * CGI                     parameters                       answer keys
 * getdeviceattr           -                                type, name, softversion, hardversion,
 *                                                          sleep (1 = can sleep)
 * getsettings             -                                every setting key below
 * getsdcardinfo           -                                sdstate, total, used (MB)
 * getbatteryinfo          -                                ac, charging, capacity (0..5)
 * getledstate             -                                ledflicker
 * getfilecount            -                                count
 * getfilelist             start, end (1-based, inclusive)  file (one line each, oldest first)
 * getfileinfo             name                             time (s), create (yyyyMMddHHmmss),
 *                                                          size (bytes)
 * deletefile              name (.MP4 deletes its twins)    -
 * executecommand          cmd (0..13, see executeCommand)  -
 * setvideoinfo            videoresolution, framerate       -
 * setviewfield            fieldofview                      -
 * setvideomode            videomode (PAL, NTSC)            -
 * setaudioencode          audiocodec                       -
 * setlooprecord           looprecord                       -
 * setflip                 imageupsidedown                  -
 * setspotmeter            spotmetering                     -
 * settimeosd              timetag                          -
 * setledstate             ledflicker                       -
 * setbuzzerstate          buzzerprompt                     -
 * setautoshutdown         autoshutdown                     -
 * setscreenautosleep      screenautosleep                  -
 * setscreenbrightness     screenbrightness                 -
 * setpoweronuimode        poweronuimode                    -
 * setbootaction           bootaction                       -
 * setburstinfo            bursttime, burstcount            -
 * settimelapseinfo        timelapseinterval                -
 * settimerinfo            timercountdown                   -
 * setrecordtimelapseinfo  recordtimelapse                  -
 * formatsdcard            -                                -
 * settime                 time (yyyyMMddHHmmss)            -
 * restorefactorysettings  -                                -
 * setwifi                 ssid, password (its own AP)      -
 * setwifitoap             -                                -
 * setwifitosta            ssid, password (home WLAN)       -
 * sleep                   -                                -
 * upgrade                 - (flashes the uploaded .sw)     -
 * </pre>
 */
public class DV {
    private static final String TAG = "DV";

    /**
     * send puts this after the host and adds "<name>.cgi" after it.
     */
    private static final String CGI_PATH = "/cgi-bin/hi3510/";
    private static final int WAKE_PORT = 10005;
    /**
     * Sent unchanged by wakeup; these four bytes are the whole UDP payload.
     */
    private static final byte[] WAKE_PROBE = {0x0a, 0x0b, 0x0c, 0x0d};

    /** Values of the phone-side settings download_video and preview_video. */
    public static final String DOWNLOAD_VIDEO_BIG = "big";
    public static final String DOWNLOAD_VIDEO_SMALL = "small";
    public static final String PREVIEW_VIDEO_HIGH = "high";
    public static final String PREVIEW_VIDEO_LOW = "low";

    /**
     * Copied from G.DEFAULTE_IP when this object is built; every URL reads ip at the moment of the
     * call, so setIP takes effect on the next request.
     */
    public String ip = G.DEFAULTE_IP;
    public String macAddress;
    /**
     * Volatile because threads share it; no method of this class sets it, sleep() and wakeup()
     * included.
     */
    public volatile boolean isSleeping;
    /** 0 recording, 1 photo timelapse, 2 timer countdown, 3 idle, 4 loop recording, 5 record timelapse. */
    public volatile int workState = 3;
    /** 0 video, 1 photo, 2 burst, 3 timelapse, 4 timer, 5 record timelapse, 6 loop record. */
    public volatile int mode;
    /**
     * Starts with empty strings; getDeviceAttr fills whatever object it is passed, so callers must
     * pass this one to keep it current.
     */
    public Common.DeviceAttr deviceAttr = new Common.DeviceAttr();
    /**
     * Null until getSdCardInfo gets an answer, and null again after a refresh that gets none;
     * readers must check for null.
     */
    public Common.SdCardInfo sdCardInfo;
    /**
     * Follows the same rule as sdCardInfo and is refreshed by getBatteryInfo.
     */
    public Common.BatteryInfo batteryInfo;
    /**
     * A single object that both load methods change in place, so anyone holding it sees every
     * update.
     */
    public Common.Prefer prefer = new Common.Prefer();
    /**
     * False until getDeviceAttr gets an answer; a later call that gets no answer leaves the last
     * value.
     */
    private boolean bCanSleep;

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public String getDefaultIP() {
        // Reads G.DEFAULTE_IP at call time, so it follows later resets there, while ip keeps the
        // value it had when this object was built.
        return G.DEFAULTE_IP;
    }

    /** URL prefix of the camera's files: the prefix plus a listed name is the file's URL. */
    public String getDownloadPath() {
        return "http://" + ip + "/sd/";
    }

    public String getVideoHttpURL() {
        return "http://" + ip + "/livestream/" + prefer.previewVideo;
    }

    public boolean isDownloadBigVideo() {
        // Any other value, null included, means the small video.
        return DOWNLOAD_VIDEO_BIG.equals(prefer.downloadVideo);
    }

    /** Reads the phone-side settings that PhonePreferActivity and MainActivity store. */
    public void loadLocalPreferences(Context context) {
        // Each read falls back to the field's current value, so a key that was never stored keeps
        // the default; mode is stored as an int under "mode".
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mode = pref.getInt("mode", mode);
        prefer.downloadVideo = pref.getString("download_video", prefer.downloadVideo);
        prefer.previewVideo = pref.getString("preview_video", prefer.previewVideo);
        prefer.soundPrompt = pref.getBoolean("sound_prompt", prefer.soundPrompt);
    }

    /** Reads every camera-side setting; on no answer prefer keeps what it had. */
    public void loadRemotePreferences() {
        // A null answer covers both a failed HTTP request and an answer whose result is not 0.
        String[] answer = cgi("getsettings");
        if (answer == null) {
            return;
        }
        Common.Prefer p = prefer;
        p.videoResolution = text(answer, "videoresolution", p.videoResolution);
        p.frameRate = text(answer, "framerate", p.frameRate);
        p.fieldOfView = text(answer, "fieldofview", p.fieldOfView);
        p.videoMode = text(answer, "videomode", p.videoMode);
        p.autoShutdown = text(answer, "autoshutdown", p.autoShutdown);
        p.bootAction = text(answer, "bootaction", p.bootAction);
        // Each flag passes its old value as 1 or 0 for the fallback and compares the result with
        // 1: a missing or non-numeric key keeps the flag, while any other number, such as 2, reads
        // as false.
        p.audioCodec = number(answer, "audiocodec", p.audioCodec ? 1 : 0) == 1;
        p.loopRecord = number(answer, "looprecord", p.loopRecord ? 1 : 0) == 1;
        p.imageUpsidedown = number(answer, "imageupsidedown", p.imageUpsidedown ? 1 : 0) == 1;
        p.spotMetering = number(answer, "spotmetering", p.spotMetering ? 1 : 0) == 1;
        p.timeTag = number(answer, "timetag", p.timeTag ? 1 : 0) == 1;
        p.ledFlicker = number(answer, "ledflicker", p.ledFlicker ? 1 : 0) == 1;
        p.buzzerPrompt = number(answer, "buzzerprompt", p.buzzerPrompt ? 1 : 0) == 1;
        // A number that fails to parse keeps the old value through number's fallback.
        p.screenAutoSleep = number(answer, "screenautosleep", p.screenAutoSleep);
        p.screenBrightness = number(answer, "screenbrightness", p.screenBrightness);
        p.powerOnUiMode = number(answer, "poweronuimode", p.powerOnUiMode);
        p.timelapseInterval = number(answer, "timelapseinterval", p.timelapseInterval);
        p.timerCountDown = number(answer, "timercountdown", p.timerCountDown);
        p.burstTime = number(answer, "bursttime", p.burstTime);
        p.burstCount = number(answer, "burstcount", p.burstCount);
        p.recordTimelapse = number(answer, "recordtimelapse", p.recordTimelapse);
    }

    /** Fills attr; 0 = ok, -1 = no answer. */
    public int getDeviceAttr(Common.DeviceAttr attr) {
        String[] answer = cgi("getdeviceattr");
        if (answer == null) {
            // When there is no answer, neither attr nor bCanSleep changes.
            return -1;
        }
        attr.type = text(answer, "type", attr.type);
        attr.name = text(answer, "name", attr.name);
        attr.softVersion = text(answer, "softversion", attr.softVersion);
        attr.hardVersion = text(answer, "hardversion", attr.hardVersion);
        // A missing or non-numeric sleep key reads as 0, so the camera is taken as unable to
        // sleep.
        bCanSleep = number(answer, "sleep", 0) == 1;
        return 0;
    }

    /** Refreshes sdCardInfo; null when the camera does not answer. */
    public void getSdCardInfo() {
        String[] answer = cgi("getsdcardinfo");
        Common.SdCardInfo info = null;
        if (answer != null) {
            // A new object on every refresh, so a reader holding the previous one never sees it
            // change.
            info = new Common.SdCardInfo();
            // A reply without sdstate is taken as 3 (error), never as a ready card.
            info.sdState = number(answer, "sdstate", 3);
            info.total = number(answer, "total", 0);
            info.used = number(answer, "used", 0);
        }
        sdCardInfo = info;
    }

    /** Refreshes batteryInfo; null when the camera does not answer. */
    public void getBatteryInfo() {
        String[] answer = cgi("getbatteryinfo");
        Common.BatteryInfo info = null;
        if (answer != null) {
            info = new Common.BatteryInfo();
            info.bAC = number(answer, "ac", 0) == 1;
            info.bCharging = number(answer, "charging", 0) == 1;
            info.capactiy = number(answer, "capacity", 0);
        }
        batteryInfo = info;
    }

    /** The LED state, or null when the camera does not answer (the app's liveness probe). */
    public String getLedState() {
        String[] answer = cgi("getledstate");
        // An answered call that lacks the key yields "", not null, so null alone means the camera
        // did not answer.
        return answer == null ? null : text(answer, "ledflicker", "");
    }

    /** Number of files on the SD card, or -1. */
    public int getFileCount() {
        String[] answer = cgi("getfilecount");
        // -1 covers both no answer and a missing or non-numeric count.
        return answer == null ? -1 : number(answer, "count", -1);
    }

    /** Appends the names of files from..to (1 = oldest) to list, oldest first; returns how many, or -1. */
    public int getFileList(int from, int to, ArrayList<String> list) {
        // Both ends are inclusive and 1-based, so from 1 to 20 on a card of 50 files asks for the
        // 20 oldest; list is not cleared first, so names are added after what it already holds.
        String[] answer = cgi("getfilelist", "start", Integer.toString(from), "end", Integer.toString(to));
        if (answer == null) {
            return -1;
        }
        int count = 0;
        for (String line : answer) {
            // Other lines, result=0 among them, are skipped; the count covers file lines only.
            if (line.startsWith("file=")) {
                // Everything after the first "file=" is kept, so a name that contains '=' comes
                // through whole.
                list.add(line.substring("file=".length()));
                count++;
            }
        }
        return count;
    }

    /** Puts "time" (s), "create" (yyyyMMddHHmmss) and "size" (bytes) of a file into info; 0 = ok. */
    public int getFileInfo(String name, Map<String, String> info) {
        String[] answer = cgi("getfileinfo", "name", name);
        if (answer == null) {
            return -1;
        }
        // Only these three keys are copied; a missing one is left out of info rather than stored
        // as null, and other entries are kept.
        for (String key : new String[] {"time", "create", "size"}) {
            String v = text(answer, key, null);
            if (v != null) {
                info.put(key, v);
            }
        }
        return 0;
    }

    public int deleteFile(String name) {
        // The camera also removes the .LRV and .THM twins of an .MP4; the result is 0 for result=0
        // and -1 for anything else.
        return set("deletefile", "name", name);
    }

    /**
     * Shooting commands: 0/1 start/stop record, 2 photo, 3 burst, 4/5 start/stop timelapse, 6/7
     * start/stop timer, 8/9 start/stop record (sensor type "117"), 10/11 start/stop loop record,
     * 12/13 start/stop record timelapse. returnCode -1 is a failure, with the camera's errorCode.
     */
    public Common.Result executeCommand(int cmd) {
        Common.Result result = new Common.Result();
        // Uses send rather than cgi so that a result=-1 reply keeps its error line; cgi would turn
        // it into null and lose the code.
        String[] answer = send("executecommand", "cmd", Integer.toString(cmd));
        fillResult(answer, result);
        return result;
    }

    public int setVideoInfo(String resolution, int frameRate) {
        // The frame rate goes as a decimal string, so 30 becomes "30"; the resolution is sent as
        // given, URL-encoded.
        return set("setvideoinfo", "videoresolution", resolution, "framerate", Integer.toString(frameRate));
    }

    public int setViewField(int fieldOfView) {
        return set("setviewfield", "fieldofview", Integer.toString(fieldOfView));
    }

    public int setVideoMode(String videoMode) {
        return set("setvideomode", "videomode", videoMode);
    }

    public int setAudioEncode(boolean on) {
        // Booleans go over the wire as "1" or "0" through flag.
        return set("setaudioencode", "audiocodec", flag(on));
    }

    public int setLoopRecord(boolean on) {
        return set("setlooprecord", "looprecord", flag(on));
    }

    public int setFlip(boolean on) {
        return set("setflip", "imageupsidedown", flag(on));
    }

    public int setSpotMeter(boolean on) {
        return set("setspotmeter", "spotmetering", flag(on));
    }

    public int setTimeOsd(boolean on) {
        return set("settimeosd", "timetag", flag(on));
    }

    public int setLedState(boolean on) {
        return set("setledstate", "ledflicker", flag(on));
    }

    public int setBuzzerState(boolean on) {
        return set("setbuzzerstate", "buzzerprompt", flag(on));
    }

    public int setAutoShutdown(int value) {
        return set("setautoshutdown", "autoshutdown", Integer.toString(value));
    }

    public int setScreenAutoSleep(int value) {
        return set("setscreenautosleep", "screenautosleep", Integer.toString(value));
    }

    public int setScreenBrightness(int value) {
        return set("setscreenbrightness", "screenbrightness", Integer.toString(value));
    }

    public int setPowerOnUiMode(int value) {
        return set("setpoweronuimode", "poweronuimode", Integer.toString(value));
    }

    public int setBootAction(String value) {
        return set("setbootaction", "bootaction", value);
    }

    public int setBurstInfo(int time, int count) {
        return set("setburstinfo", "bursttime", Integer.toString(time), "burstcount", Integer.toString(count));
    }

    public int setTimelapseInfo(int interval) {
        return set("settimelapseinfo", "timelapseinterval", Integer.toString(interval));
    }

    public int setTimerInfo(int countDown) {
        return set("settimerinfo", "timercountdown", Integer.toString(countDown));
    }

    public int setRecordTimelapseInfo(int interval) {
        return set("setrecordtimelapseinfo", "recordtimelapse", Integer.toString(interval));
    }

    /** Formats the SD card (deleting every file); result, when given, gets the camera's codes. */
    public int formatSdCard(Common.Result result) {
        // Calling send directly keeps the error line of a failed format for fillResult.
        String[] answer = send("formatsdcard");
        // When the caller passes no result, a throwaway one is used, and the return value alone
        // reports success.
        Common.Result r = result != null ? result : new Common.Result();
        fillResult(answer, r);
        return r.returnCode == 0 ? 0 : -1;
    }

    /** Sets the camera's clock to the phone's. */
    public int setPhoneTime2Camera() {
        // Locale.US keeps the digits ASCII whatever the phone's locale; the time is in the phone's
        // time zone, as 14 digits from year to second.
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return set("settime", "time", now);
    }

    public int restoreFactorySettings() {
        return set("restorefactorysettings");
    }

    /** Renames the camera's own access point and sets its password (empty = open). */
    public int setWifiSsidPassword(String ssid, String password) {
        // send URL-encodes the values, so a password with '&' or spaces arrives intact; an empty
        // one goes as "password=".
        return set("setwifi", "ssid", ssid, "password", password);
    }

    /** The camera leaves the home WLAN and opens its own access point again. */
    public int setWifiToAp() {
        return set("setwifitoap");
    }

    /** The camera joins the home WLAN ssid as a station. */
    public int setWifiToSta(String ssid, String password) {
        return set("setwifitosta", "ssid", ssid, "password", password);
    }

    /**
     * The answer is discarded and isSleeping is left for the caller to set.
     */
    public void sleep() {
        set("sleep");
    }

    /** Sends the wake probe; the caller confirms the wake by polling getLedState(). */
    public void wakeup() {
        // Uses a fresh socket on every call and closes it in finally, whether or not the send
        // worked.
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.send(new DatagramPacket(WAKE_PROBE, WAKE_PROBE.length, new InetSocketAddress(ip, WAKE_PORT)));
        } catch (Exception e) {
            // Any failure, such as an unknown host or no network, is only logged and no exception
            // escapes; UDP brings no reply either way.
            Log.d(TAG, "wakeup: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /** Whether the camera said (in its device attributes) that it can sleep and be woken. */
    public boolean canSleep() {
        return bCanSleep;
    }

    /** Flashes the firmware just uploaded to fileupload.cgi. */
    public int upgrade() {
        // Run this only after the upload has finished; it returns 0 only when the camera answers
        // result=0.
        return set("upgrade");
    }

    private int set(String cgi, String... keyValues) {
        // Collapses the answer to 0 or -1 and drops the camera's error code; callers that need the
        // code use send and fillResult.
        return cgi(cgi, keyValues) != null ? 0 : -1;
    }

    /** The answer's lines when the camera did the call (result=0), else null. */
    private String[] cgi(String cgi, String... keyValues) {
        String[] a = send(cgi, keyValues);
        // A missing or non-numeric result key counts as a failure, because the fallback is -1.
        return (a != null && number(a, "result", -1) == 0) ? a : null;
    }

    /** The answer's lines, or null when the camera does not answer with HTTP 200. */
    private String[] send(String cgi, String... keyValues) {
        StringBuilder url = new StringBuilder("http://").append(ip).append(CGI_PATH).append(cgi).append(".cgi");
        try {
            // Arguments are read as key/value pairs; an odd trailing key has no value, and the i +
            // 1 bound drops it.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Only values are encoded and keys go as written; URLEncoder turns a space into
                // '+', so "my cam" is sent as my+cam.
                url.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this branch does not run in practice; if it
            // did, the call would count as unanswered.
            return null;
        }
        HttpResult r = HttpProxy.doHttpGetForContent(url.toString());
        // Any status other than 200, or a 200 with no body, is treated as no answer, and the
        // status is logged.
        if (r.statusCode != HttpResult.HTTP_OK || r.content == null) {
            Log.d(TAG, cgi + " failed: " + r.statusCode);
            return null;
        }
        // The optional \r handles both CRLF and LF line ends, and split drops trailing empty
        // lines.
        return r.content.split("\r?\n");
    }

    private static void fillResult(String[] answer, Common.Result result) {
        // returnCode is 0 only when an answer came and its result key parses to 0.
        result.returnCode = answer == null ? -1 : (number(answer, "result", -1) == 0 ? 0 : -1);
        String error = answer == null ? null : text(answer, "error", null);
        try {
            // Long.decode accepts the 0x prefix, and codes above Integer.MAX_VALUE are parsed as a
            // long and then narrowed, so 0xA3018000 becomes -1560182784; with no error line the
            // code is 0.
            result.errorCode = error == null ? 0 : (int) (long) Long.decode(error);
        } catch (NumberFormatException e) {
            // A non-numeric error line also leaves errorCode at 0.
            result.errorCode = 0;
        }
    }

    private static String text(String[] answer, String key, String def) {
        for (String line : answer) {
            // Matching on the key plus '=' keeps "time" from catching a "timetag=1" line; the
            // first matching line wins, and a bare "key=" gives "".
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return def;
    }

    private static int number(String[] answer, String key, int def) {
        try {
            // The default is turned into text so that a missing key parses back to it; trim drops
            // surrounding spaces, so "count= 12 " gives 12, while "abc" gives def.
            return Integer.parseInt(text(answer, key, Integer.toString(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }
}
