/*
 * Static helpers for an app that works with a camera over Wi-Fi. They format seconds as a clock
 * string, check that Wi-Fi is on and the camera answers a LED-state query, and play a bundled
 * sound on a background thread. They also add or strip surrounding double quotes, pick a local
 * storage folder, and recognise camera access points by SSID prefix. Utility keeps no state of its
 * own, and isCameraWifi relies on removeDoubleQuote to normalise its input.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.selnelor.dv.R;

import java.io.File;
import java.io.IOException;

public class Utility {
    public static final String TAG = "Utility";

    /**
     * Splits a count of seconds into hours, minutes and seconds; for example 3725 gives 1 hour
     * with remainder 125, then 2 minutes and 5 seconds, so "01:02:05". Hours are not wrapped at
     * 24, so 90000 yields "25:00:00".
     */
    public static String time2String(int time) {
        int hour;
        int min;
        int sec;

        hour = time / 3600;
        time = time % 3600;
        min = time / 60;
        time = time % 60;
        sec = time;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Returns true only when Wi-Fi is enabled and the LED-state query returns non-null. Each
     * failure is logged under the caller's class name rather than TAG.
     */
    public static boolean isDeviceAvailable(Context context) {
        boolean ret = false;
        WifiManager wifiService = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiService.isWifiEnabled()) {
            String tag = context.getClass().getSimpleName();
            Log.e(tag, "isDeviceAvailable() WIFI Disabled");
        } else {
            // The camera counts as reachable only if its CGI answers the LED state query
            if (G.dv.getLedState() == null) {
                String tag = context.getClass().getSimpleName();
                Log.e(tag, "isDeviceAvailable() CGI test failed");
            } else {
                ret = true;
            }
        }
        return ret;
    }

    public static final int SOUND_CAMERA_CLICK = R.raw.sound_camera_click;
    public static final int SOUND_VIDEO_RECORD = R.raw.sound_video_record;
    /**
     * Each call starts a new thread, so the synchronous prepare() does not block the caller. The
     * sound argument is a raw resource id such as SOUND_CAMERA_CLICK, turned into an
     * android.resource URI. The player releases itself when playback completes, or at once if
     * loading fails.
     */
    public static void playSound(final Context context, final int sound) {
        (new Thread() {
            @Override
            public void run() {
                final MediaPlayer mp = new MediaPlayer();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
                String soundURI = String.format("android.resource://%s/%d", context.getPackageName(), sound);
                try {
                    mp.setDataSource(context, Uri.parse(soundURI));
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    mp.release();
                }
            }
        }).start();
    }

    /**
     * Strips one quote from each end only when both ends have one: "abc" in quotes becomes abc,
     * abc is returned unchanged, and null stays null.
     */
    public static String removeDoubleQuote(final String quoted) {
        String unquoted;

        if (quoted == null) {
            unquoted = null;
        } else if (quoted.startsWith("\"") && quoted.endsWith("\"")) {
            unquoted = quoted.substring(1, quoted.length() - 1);
        } else {
            unquoted = quoted;
        }
        return unquoted;
    }

    /**
     * Wraps abc as "abc" but returns already-quoted input as is, so repeated calls never nest
     * quotes; null stays null.
     */
    public static String doubleQuote(final String unquoted) {
        String quoted;

        if (unquoted == null) {
            quoted = null;
        } else if (unquoted.startsWith("\"") && unquoted.endsWith("\"")) {
            quoted = unquoted;
        } else {
            quoted = String.format("\"%s\"", unquoted);
        }
        return quoted;
    }

    /**
     * When external storage is mounted, uses an ActionCam folder there and creates it if missing.
     * A failed mkdir is only logged, and the path is still returned. Otherwise falls back to the
     * app's internal files directory.
     */
    public static File getLocalDataPath(Context context) {
        File path;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File localStorage = Environment.getExternalStorageDirectory();
            path = new File(localStorage, "ActionCam");
            if (!path.exists()) {
                if (!path.mkdir()) {
                    Log.d(TAG, path.getAbsolutePath() + " mkdir() failed");
                }
            }
        } else {
            path = context.getFilesDir();
        }
        Log.i(TAG, path.getAbsolutePath());
        return path;
    }

    /**
     * Quotes are removed first so both quoted and bare SSIDs match the prefix test; a null SSID
     * gives false.
     */
    public static boolean isCameraWifi(final String ssid) {
        boolean ret = false;

        if (ssid != null) {
            String unquote;

            unquote = removeDoubleQuote(ssid);
            // Camera access points are recognised by their SSID prefix
            if (unquote.startsWith("3516A") || unquote.startsWith("himc")) {
                ret = true;
            }
        }

        return ret;
    }
}
