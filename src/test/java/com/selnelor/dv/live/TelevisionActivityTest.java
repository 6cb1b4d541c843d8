/*
 * Drives the TV screen through a full power cycle under Robolectric. The phone joins the camera's
 * Wi-Fi and the camera is picked in the device list, then the screen is built straight from an
 * intent. Playback is read by reflection from the activity's private player field. The first power
 * press must put the camera to sleep and stop the stream, and a full pause-to-resume cycle must
 * not wake it. A second press must wake the camera and restart the stream.
 */
package com.selnelor.dv.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TelevisionActivityTest {
    @Rule
    public final TestRule run = AppRun.rule();

    /**
     * A null player counts as not playing, so this can be asked at any point in the test.
     */
    private static boolean playing(TelevisionActivity tv) {
        HiCamPlayer player = ReflectionHelpers.getField(tv, "player");
        return player != null && player.isPlaying();
    }

    @Test
    public void theTvScreenShowsTheLiveStreamAndWakesTheCameraLeftAsleepOnReturn() throws Exception {
        AppRun.phoneOnWifi(AppRun.CAMERA_SSID);
        AppRun.scan(AppRun.CAMERA_SSID);
        DeviceManageActivity deviceManage = AppRun.startApp();
        AppRun.clickItem(deviceManage.findViewById(R.id.gvDeviceList), AppRun.CAMERA_SSID);
        // nothing in the app starts the TV screen: the system starts it by its name
        ActivityController<TelevisionActivity> controller = Robolectric.buildActivity(TelevisionActivity.class,
                new Intent(AppRun.context(), TelevisionActivity.class)).setup();
        TelevisionActivity tv = controller.get();
        // Robolectric creates no real surface, so the test fires the surface callback itself
        // before it expects playback.
        AppRun.surfaceCreated(tv.findViewById(R.id.surfaceView));
        assertTrue(playing(tv));

        AppRun.click(tv, R.id.imagePower);
        // Sleep is reached asynchronously, so the loop polls up to 50 rounds of 100 ms settles,
        // about 5 s in all.
        for (int i = 0; i < 50 && !AppRun.camera.isSleeping(); i++) {
            AppRun.settle(100);
        }
        assertTrue(AppRun.camera.isSleeping());
        assertFalse(playing(tv));
        // the user leaves the screen and comes back: the camera is still asleep
        controller.pause().stop().restart().start().resume();
        AppRun.settle(500);
        assertFalse(playing(tv));

        AppRun.click(tv, R.id.imagePower);
        // Up to 100 rounds, and each also sleeps 20 ms of real time so work off the main looper
        // can progress.
        for (int i = 0; i < 100 && !playing(tv); i++) {
            Thread.sleep(20);
            AppRun.settle(100);
        }
        assertFalse(AppRun.camera.isSleeping());
        assertTrue(playing(tv));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connect Time"));
    }
}
