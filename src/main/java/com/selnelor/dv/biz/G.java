/*
 * Static holders shared across the app: the camera object, the DLNA controller, the local data
 * folder and a loader that runs its native libraries once.
 */
package com.selnelor.dv.biz;

import android.content.Context;

import com.selnelor.dv.dlna.DMC;

import java.io.File;

/**
 * The app's global state: the camera, the DLNA controller and the local data folder.
 */
public class G {
    /** The camera's address on its own access point; DeviceManageActivity.guessDeviceIP resets it. */
    public static String DEFAULTE_IP = "192.168.1.1";

    /**
     * Built while G initializes, after DEFAULTE_IP above, so dv.ip takes that default; later
     * changes to DEFAULTE_IP do not reach dv.ip.
     */
    public static DV dv = new DV();

    /** Built on the thread that first uses G (ActionCamApp.onCreate: the main thread), for its Handler. */
    public static DMC dmc = new DMC();

    /** Root of download/, cache/<SSID>/ and upgrade/; null until initFileDataPath. */
    public static File localDataPath;

    /**
     * Native libraries to load. The player (HiCamPlayer) and the DLNA stack are Java stand-ins in
     * this build, so there are none.
     */
    private static final String[] NATIVE_LIBRARIES = {};
    private static boolean bLibrariesLoaded = false;

    public static void initFileDataPath(Context context) {
        // Must run before anything reads localDataPath.
        localDataPath = Utility.getLocalDataPath(context);
    }

    public static synchronized void loadLibrarys() {
        // The flag, checked under the class lock, makes loading happen only once; with an empty
        // list the call just sets the flag.
        if (!bLibrariesLoaded) {
            for (String library : NATIVE_LIBRARIES) {
                System.loadLibrary(library);
            }
            bLibrariesLoaded = true;
        }
    }
}
