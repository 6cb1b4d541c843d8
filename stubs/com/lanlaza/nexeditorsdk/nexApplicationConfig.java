// Stand-in for the editor SDK's start-up (com.lanlaza.nexeditorsdk.nexApplicationConfig). The
// stand-in engine has no native library or assets to load: start-up only gives the media-info
// service its cache folder.
package com.lanlaza.nexeditorsdk;

import android.content.Context;

import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

import java.io.File;

public class nexApplicationConfig {
    public static void createApp(Context context) {
        MediaInfo.setCacheDir(new File(context.getCacheDir(), "mediainfo"));
    }

    /** The stand-in takes no licence key. */
    public static void init(Context context, String key) {
    }

    /** Nothing loads in the background, so the runnable runs at once. */
    public static void waitForLoading(Context context, Runnable onLoaded) {
        onLoaded.run();
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void releaseApp() {
        MediaInfo.setCacheDir(null);
    }
}
