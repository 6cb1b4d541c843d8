/*
 * Opens the live screen through AppRun.openCamera and drives it by tapping views inside
 * layoutFragPort. AppRun.camera is preset before each test and then inspected to see what the app
 * asked of it. Mode and parameter menus are PopupWindows found through the application shadow.
 * Every tap is followed by a 1.5 s settle so the camera's answer arrives before the next step.
 * Where the app works on a timer, tests sleep in real time, and Wi-Fi changes are simulated with
 * broadcasts. setUp and tearDown wrap each test in AppRun's setup and teardown, with the activity
 * finished first.
 */
package com.selnelor.dv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The live screen, opened from device management on the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tearDown can finish the activity; it stays null if a test fails before opening it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.finish();
        }
        AppRun.tearDown();
    }

    private void openMain() throws Exception {
        main = AppRun.openCamera();
    }

    private View view(int id) {
        // The controls live inside the portrait layout, so ids are looked up there.
        return main.findViewById(R.id.layoutFragPort).findViewById(id);
    }

    /** Taps a view and lets the camera answer. */
    private void tap(View v) {
        // The control must be enabled; a tap on a disabled one fails the test.
        assertTrue(v.isEnabled());
        v.performClick();
        AppRun.settle(1500);
    }

    private void chooseMode(int row) {
        tap(view(R.id.layoutSetMode));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tap(menu.getContentView().findViewById(row));
    }

    private void chooseParameter(int row) {
        tap(view(R.id.layoutSetCapture));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tap(menu.getContentView().findViewById(row));
        // The parameter menu must close after a choice; the mode menu is not checked for this.
        assertTrue(!menu.isShowing());
    }

    private static HiCamPlayer player() throws Exception {
        // Reads MainActivity's static player field by reflection; get(null) works only because the
        // field is static.
        Field f = MainActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (HiCamPlayer) f.get(null);
    }

    private static int files() {
        return AppRun.sdCard.list().length;
    }

    @Test
    public void livePreviewPlaysTheCameraStreamAndShowsItsStatus() throws Exception {
        // A total of 8000 MB is shown below as 8.0G, and battery level 2 becomes the battery
        // icon's drawable level.
        AppRun.camera.batteryLevel = 2;
        AppRun.camera.sdTotalMb = 8000;
        openMain();
        assertTrue(player().isPlaying());
        // the low-resolution stream, the phone's preview_video setting
        assertEquals("http://127.0.0.1/livestream/low", G.dv.getVideoHttpURL());
        // 640 is the width of the low-resolution stream that was chosen.
        assertEquals(640, player().getVideoWidth());

        Thread.sleep(5000); // the next status poll
        AppRun.settle(500);
        assertEquals("0.0G/8.0G", ((TextView) view(R.id.tvStorageAvailable)).getText().toString());
        assertEquals(2, ((ImageView) view(R.id.ivBatteryCapacity)).getDrawable().getLevel());

        // the signal of the camera's access point
        WifiInfo info = AppRun.wifiManager().getConnectionInfo();
        shadowOf(info).setRssi(-70);
        AppRun.context().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        AppRun.settle(100);
        // The icon's level is the platform's bucket for -70 dBm out of 5 levels.
        assertEquals(WifiManager.calculateSignalLevel(-70, 5), ((ImageView) view(R.id.ivWifiSignal)).getDrawable().getLevel());

        // the camera is plugged in and pushes "AC on": the event shows and the battery charges
        AppRun.camera.batteryAc = true;
        AppRun.camera.batteryCharging = true;
        AppRun.camera.push(3, 17, 0);
        AppRun.settle(1000);
        assertEquals(main.getString(R.string.event_ac_on), ShadowToast.getTextOfLatestToast());
        // While charging, the battery icon becomes an animation.
        assertTrue(((ImageView) view(R.id.ivBatteryCapacity)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void photoAndBurstAddPicturesToTheCard() throws Exception {
        openMain();
        chooseMode(R.id.layoutRowModePhoto);
        tap(view(R.id.ivCommand));
        // One photo adds one file; the burst set to 5 then adds five more, six in all.
        assertEquals(1, files());

        chooseMode(R.id.layoutRowModeBurst);
        chooseParameter(R.id.layoutRowBurst_1_5);
        assertEquals("5", AppRun.camera.setting("burstcount"));
        tap(view(R.id.ivCommand));
        assertEquals(6, files());
        assertEquals(main.getString(R.string.format_burst_rate, 1, 5), ((TextView) view(R.id.tvCaptureInfo)).getText().toString());
    }

    @Test
    public void recordingModesStartAndStopOnTheCamera() throws Exception {
        openMain();
        // Each row pairs a mode with the work state expected while it records. A second value of 5
        // also marks the time-lapse mode, the only one that needs a parameter.
        int[][] modes = {{R.id.layoutRowModeVideo, 0}, {R.id.layoutRowModeVideoLoop, 4}, {R.id.layoutRowModeVideoTimelapse, 5}};
        for (int[] mode : modes) {
            chooseMode(mode[0]);
            if (mode[1] == 5) {
                chooseParameter(R.id.layoutRowTimelapse_2);
                assertEquals("2", AppRun.camera.setting("recordtimelapse"));
            }
            int before = files();
            tap(view(R.id.ivCommand));
            assertEquals(mode[1], AppRun.camera.workState());
            tap(view(R.id.ivCommand));
            // Stopping returns to state 3 in every mode, and each start and stop adds three files
            // to the card.
            assertEquals(3, AppRun.camera.workState());
            assertEquals(before + 3, files());
        }
    }

    @Test
    public void timelapseAndTimerTakeTimedPhotos() throws Exception {
        openMain();
        chooseMode(R.id.layoutRowModeTimelapse);
        chooseParameter(R.id.layoutRowTime_1);
        assertEquals("1", AppRun.camera.setting("timelapseinterval"));
        tap(view(R.id.ivCommand));
        assertEquals(1, AppRun.camera.workState());
        // 2.5 s of real time at a 1 s interval, so at least two photos are expected.
        Thread.sleep(2500);
        tap(view(R.id.ivCommand));
        assertEquals(3, AppRun.camera.workState());
        int shots = files();
        assertTrue(shots >= 2);

        chooseMode(R.id.layoutRowModeTimer);
        chooseParameter(R.id.layoutRowTime_1);
        assertEquals("1", AppRun.camera.setting("timercountdown"));
        tap(view(R.id.ivCommand));
        // The 1 s countdown has run by now, so one more photo is on the card and the camera is
        // back in state 3.
        Thread.sleep(1500);
        AppRun.settle(2000);
        assertEquals(3, AppRun.camera.workState());
        assertEquals(shots + 1, files());
    }

    @Test
    public void aShotWithoutCardIsRefusedWithTheReason() throws Exception {
        openMain();
        chooseMode(R.id.layoutRowModePhoto);
        // the card is pulled: the camera refuses the shot
        AppRun.camera.sdInserted = false;
        tap(view(R.id.ivCommand));
        assertEquals(main.getString(R.string.error_no_sd), ShadowToast.getTextOfLatestToast());
        // once the status poll knows it, the app refuses the shot itself
        Thread.sleep(5000);
        AppRun.settle(500);
        // Clears the camera's earlier refusal, so the assertion sees only the app's own no_sd_card
        // toast.
        ShadowToast.reset();
        tap(view(R.id.ivCommand));
        assertEquals(main.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
        assertEquals(0, files());
    }

    @Test
    public void sleepAndWake() throws Exception {
        openMain();
        View power = view(R.id.ivPower);
        assertEquals(View.VISIBLE, power.getVisibility());
        tap(power);
        assertTrue(AppRun.camera.isSleeping());
        // While the camera sleeps, a cover is shown over the screen; after waking it is gone and
        // the live player plays again.
        assertEquals(View.VISIBLE, view(R.id.viewCoverOnPowerOff).getVisibility());
        AppRun.settle(3000);
        tap(power);
        Thread.sleep(1000);
        AppRun.settle(5000);
        assertTrue(!AppRun.camera.isSleeping());
        assertEquals(View.GONE, view(R.id.viewCoverOnPowerOff).getVisibility());
        AppRun.settle(2000);
        assertTrue(player().isPlaying());
    }

    @Test
    public void wifiThatStaysDownReturnsToDeviceManagement() throws Exception {
        openMain();
        // A Wi-Fi NetworkInfo in the disconnected state, sent as a network state change.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        AppRun.context().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, down));
        AppRun.settle(100);
        assertEquals(main.getString(R.string.try_reconnect_wifi), ShadowToast.getTextOfLatestToast());
        AppRun.settle(5000);
        assertNull(shadowOf(main).peekNextStartedActivity()); // it waits for the Wi-Fi to come back
        // After another 5 s with no Wi-Fi, the screen starts DeviceManageActivity.
        AppRun.settle(5000);
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(DeviceManageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLostCameraReturnsToDeviceManagement() throws Exception {
        openMain();
        AppRun.camera.stop();
        Intent next = null;
        // Up to 100 rounds of 100 ms real time, about 10 s, ending as soon as an activity is
        // started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100); // KeepAliveService asks every 2 s
            AppRun.settle(50);
            next = shadowOf(main).peekNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(DeviceManageActivity.class.getName(), next.getComponent().getClassName());
    }
}
