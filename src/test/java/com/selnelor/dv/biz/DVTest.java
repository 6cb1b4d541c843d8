/*
 * Drives DV, FileListManager and UpgradeManager against a CameraDevice serving a temporary SD
 * folder on 127.0.0.1. Each test gets a fresh folder and camera, and a fresh DV stored in G.dv as
 * well as in the field. Setters return 0 on success and -1 when the camera refuses or does not
 * answer. Results are checked both through DV's own reads and directly against the camera's state
 * and files.
 */
package com.selnelor.dv.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.selnelor.dv.updateapp.UpgradeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import standin.CameraDevice;
import standin.Mp4Header;

/**
 * The camera class against the stand-in camera on 127.0.0.1:80, the address that
 * DeviceManageActivity.guessDeviceIP gives on Robolectric's 127.0.0.x Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class DVTest {
    /**
     * Error codes the camera puts in Common.Result.errorCode when it refuses a shooting command.
     * refusalsAndSilenceAreFailures checks for them.
     */
    private static final int ERR_NO_SD = 0xA3018000;
    private static final int ERR_CHANNEL_BUSY = 0xA3018007;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File sd;
    private CameraDevice camera;
    private DV dv;

    @Before
    public void startCamera() throws IOException {
        // A new SD folder per test, so file counts start at zero and no earlier test's files are
        // seen.
        sd = tmp.newFolder("sd");
        camera = new CameraDevice(sd);
        camera.start();
        // G.dv is replaced as well as the local field, so code that reaches the camera through G
        // uses this DV and this address.
        G.dv = new DV();
        dv = G.dv;
        dv.setIP("127.0.0.1");
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void settingsSetOnTheCameraAreReadBack() {
        // Every setter runs before any assertion, so one refused setting does not hide the results
        // of the rest.
        int[] results = {dv.setVideoInfo("720P", 60), dv.setViewField(120), dv.setVideoMode("PAL"),
                dv.setAudioEncode(false), dv.setLoopRecord(true), dv.setFlip(true), dv.setSpotMeter(true),
                dv.setTimeOsd(true), dv.setLedState(false), dv.setBuzzerState(false), dv.setAutoShutdown(5),
                dv.setScreenAutoSleep(2), dv.setScreenBrightness(3), dv.setPowerOnUiMode(1),
                dv.setBootAction("2"), dv.setBurstInfo(1, 6), dv.setTimelapseInfo(10), dv.setTimerInfo(5),
                dv.setRecordTimelapseInfo(0), dv.setPhoneTime2Camera()};
        for (int result : results) {
            assertEquals(0, result);
        }

        // A second DV has no cached state, so these values can only have come back from the camera
        // itself.
        DV other = new DV();
        other.setIP("127.0.0.1");
        other.loadRemotePreferences();
        Common.Prefer p = other.prefer;
        assertEquals("720P", p.videoResolution);
        assertEquals("60", p.frameRate);
        assertEquals("120", p.fieldOfView);
        assertEquals("PAL", p.videoMode);
        assertFalse(p.audioCodec);
        assertTrue(p.loopRecord && p.imageUpsidedown && p.spotMetering && p.timeTag);
        assertFalse(p.ledFlicker || p.buzzerPrompt);
        assertEquals("5", p.autoShutdown);
        assertEquals("2", p.bootAction);
        // Screen sleep, brightness, UI mode and the counts are read back as ints, while
        // resolution, frame rate, field of view and shutdown are strings.
        assertEquals(2, p.screenAutoSleep);
        assertEquals(3, p.screenBrightness);
        assertEquals(1, p.powerOnUiMode);
        assertEquals(6, p.burstCount);
        assertEquals(10, p.timelapseInterval);
        assertEquals(5, p.timerCountDown);
        assertEquals(0, p.recordTimelapse);
        // The LED was switched off above, so the camera reports "0".
        assertEquals("0", other.getLedState());

        // After the factory reset the same reader sees the defaults again: 1080P and the LED on.
        assertEquals(0, dv.restoreFactorySettings());
        other.loadRemotePreferences();
        assertEquals("1080P", other.prefer.videoResolution);
        assertTrue(other.prefer.ledFlicker);
    }

    @Test
    public void fileListPagesInfoAndDelete() throws Exception {
        // 150 entries, which is more than one 100-entry page. Number 120 is a video with .LRV and
        // .THM companions, so 152 files are on disk but the count is 150.
        for (int i = 1; i <= 150; i++) {
            String stem = String.format("DV_%05d", i);
            if (i == 120) {
                write(stem + ".MP4", Mp4Header.write(7000, 1920, 1080));
                write(stem + ".LRV", Mp4Header.write(7000, 640, 360));
                write(stem + ".THM", new byte[10]);
            } else {
                write(stem + ".JPG", new byte[10]);
            }
        }
        assertEquals(150, dv.getFileCount());

        // FileListManager pages the list from the newest, 100 at a time, small videos as .LRV
        FileListManager files = new FileListManager();
        files.setHandler(new Handler(Looper.getMainLooper()));
        ArrayList<HiDefine.PathConnection> list = files.getImageUrl(HiDefine.FILEBROESER_TYPE_DV);
        // The list fills in the background. The loop polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && list.size() < 150; i++) {
            Thread.sleep(50);
        }
        files.exit();
        assertEquals(150, list.size());
        String path = dv.getDownloadPath();
        // Newest first. Index 0 is DV_00150, index 30 is 150 − 30 = DV_00120, listed as its .LRV,
        // and index 149 is DV_00001.
        assertEquals(path + "DV_00150.JPG", list.get(0).strPath);
        assertEquals(path + "DV_00120.LRV", list.get(30).strPath);
        assertEquals(path + "DV_00001.JPG", list.get(149).strPath);

        Map<String, String> info = new HashMap<String, String>();
        // Info asked for the .LRV comes from the .MP4. The 7000 ms duration in the header becomes
        // "7" seconds, the size is the .MP4's length, and the creation stamp is 14 characters
        // long.
        files.getFileInfo(path + "DV_00120.LRV", info);
        assertEquals("7", info.get("time"));
        assertEquals(Long.toString(new File(sd, "DV_00120.MP4").length()), info.get("size"));
        assertEquals(14, info.get("create").length());

        // Deleting the .MP4 also removes its .LRV and .THM, and the count drops by one entry, to
        // 149.
        assertEquals(0, dv.deleteFile("DV_00120.MP4"));
        assertFalse(new File(sd, "DV_00120.LRV").exists() || new File(sd, "DV_00120.THM").exists());
        assertEquals(149, dv.getFileCount());
        assertEquals(0, dv.formatSdCard(null));
        assertEquals(0, dv.getFileCount());
    }

    @Test
    public void eachShootingCommandShootsAndChangesTheWorkState() throws Exception {
        // Burst count 5, and a 1 s interval and countdown, keep the later shots small and quick.
        dv.setBurstInfo(1, 5);
        dv.setTimelapseInfo(1);
        dv.setTimerInfo(1);

        // Command 2 takes one photo, giving 1 file. Command 3 is a burst of 5, giving 6.
        assertOk(dv.executeCommand(2));
        assertEquals(1, dv.getFileCount());
        assertOk(dv.executeCommand(3));
        assertEquals(6, dv.getFileCount());

        // record, record on "117", loop record, record timelapse: {start, stop, work state}
        int[][] records = {{0, 1, 0}, {8, 9, 0}, {10, 11, 4}, {12, 13, 5}};
        int count = 6;
        for (int[] r : records) {
            assertOk(dv.executeCommand(r[0]));
            assertEquals(r[2], camera.workState());
            assertOk(dv.executeCommand(r[1]));
            assertEquals(3, camera.workState());
            assertEquals(++count, dv.getFileCount());
        }
        ArrayList<String> newest = new ArrayList<String>();
        // Asking for index count alone, with count entries on the card, returns the last and
        // newest entry: the video just recorded.
        dv.getFileList(count, count, newest);
        String stem = newest.get(0).replace(".MP4", "");
        assertTrue(new File(sd, stem + ".LRV").exists() && new File(sd, stem + ".THM").exists());

        // Command 4 sets state 1 until command 5. After 1.5 s at least one new file exists.
        assertOk(dv.executeCommand(4));
        assertEquals(1, camera.workState());
        Thread.sleep(1500);
        assertOk(dv.executeCommand(5));
        assertEquals(3, camera.workState());
        assertTrue(dv.getFileCount() > count);
        count = dv.getFileCount();

        // Command 6 sets state 2 and returns to 3 by itself after the 1 s countdown. The loop
        // waits up to 40 × 100 ms, and exactly one file is added.
        assertOk(dv.executeCommand(6));
        assertEquals(2, camera.workState());
        for (int i = 0; i < 40 && camera.workState() != 3; i++) {
            Thread.sleep(100);
        }
        assertEquals(3, camera.workState());
        assertEquals(count + 1, dv.getFileCount());
        // Command 7 issued right after command 6 cancels it, and the state is back to 3.
        assertOk(dv.executeCommand(6));
        assertOk(dv.executeCommand(7));
        assertEquals(3, camera.workState());
    }

    @Test
    public void sdCardAndBatteryStatus() throws IOException {
        // 3 << 20 bytes is 3 MiB, reported as used = 3 out of a total of 16000.
        write("DV_00001.JPG", new byte[3 << 20]);
        camera.batteryAc = true;
        camera.batteryCharging = true;
        camera.batteryLevel = 2;

        dv.getSdCardInfo();
        // sdState is 0 with a card inserted and 2 once the camera reports none.
        assertEquals(0, dv.sdCardInfo.sdState);
        assertEquals(16000, dv.sdCardInfo.total);
        assertEquals(3, dv.sdCardInfo.used);
        dv.getBatteryInfo();
        assertTrue(dv.batteryInfo.bAC && dv.batteryInfo.bCharging);
        assertEquals(2, dv.batteryInfo.capactiy);

        camera.sdInserted = false;
        dv.getSdCardInfo();
        assertEquals(2, dv.sdCardInfo.sdState);
    }

    @Test
    public void sleepAndWake() throws InterruptedException {
        // An awake camera answers getDeviceAttr with 0, and canSleep is true.
        assertEquals(0, dv.getDeviceAttr(dv.deviceAttr));
        assertTrue(dv.canSleep());

        dv.sleep();
        assertTrue(camera.isSleeping());
        // A sleeping camera does not answer, so reads give null and -1.
        assertNull(dv.getLedState());
        assertEquals(-1, dv.getDeviceAttr(dv.deviceAttr));

        dv.wakeup();
        String led = null;
        // Waking is not immediate. The LED is polled for up to 50 × 100 ms until the camera
        // answers again with its LED on.
        for (int i = 0; i < 50 && led == null; i++) {
            Thread.sleep(100);
            led = dv.getLedState();
        }
        assertEquals("1", led);
        assertFalse(camera.isSleeping());
    }

    @Test
    public void apAndStaSwitchAndApRename() {
        // The password, space included, reaches the camera unchanged.
        assertEquals(0, dv.setWifiToSta("HomeNet", "secret 123"));
        assertEquals("sta", camera.setting("wifimode"));
        assertEquals("HomeNet", camera.setting("stassid"));
        assertEquals("secret 123", camera.setting("stapassword"));
        assertEquals(0, dv.setWifiToAp());
        assertEquals("ap", camera.setting("wifimode"));
        assertEquals(0, dv.setWifiSsidPassword("himc_bike", "12345678"));
        assertEquals("himc_bike", camera.setting("apssid"));
    }

    @Test
    public void firmwareUploadedByUpgradeManagerIsFlashed() throws IOException {
        dv.getDeviceAttr(dv.deviceAttr);
        // The firmware name is the device name plus a version. After flashing, softVersion reads
        // back exactly that version part.
        File firmware = tmp.newFile(dv.deviceAttr.name + "_1.0.1.20170101.sw");
        FileOutputStream out = new FileOutputStream(firmware);
        out.write(new byte[5000]);
        out.close();
        final boolean[] success = {false};
        UpgradeManager upgradeManager = new UpgradeManager();
        upgradeManager.setUploadListener(new UpgradeManager.UploadListener() {
            public void onUploading(int total, int progress) {
            }

            public void onUploadSuccess() {
                success[0] = true;
            }

            public void onUploadFailed() {
            }

            public void onUploadCanceled() {
            }
        });

        // success[0] is checked right after this call, so the whole upload and its callbacks
        // finish before uploadFirmware returns.
        upgradeManager.uploadFirmware(dv.ip, firmware.getPath());

        assertTrue(success[0]);
        assertEquals(0, dv.getDeviceAttr(dv.deviceAttr));
        assertEquals("1.0.1.20170101", dv.deviceAttr.softVersion);
    }

    @Test
    public void refusalsAndSilenceAreFailures() {
        // While recording (command 0), a photo (command 2) is refused with returnCode -1 and
        // ERR_CHANNEL_BUSY. Once recording stops, a missing card gives ERR_NO_SD instead.
        assertOk(dv.executeCommand(0));
        Common.Result busy = dv.executeCommand(2);
        assertEquals(-1, busy.returnCode);
        assertEquals(ERR_CHANNEL_BUSY, busy.errorCode);
        assertOk(dv.executeCommand(1));
        camera.sdInserted = false;
        assertEquals(ERR_NO_SD, dv.executeCommand(2).errorCode);

        // With the camera gone, every call fails in its own way: -1 for ints and codes, and null
        // for the LED and the info objects.
        camera.stop();
        assertEquals(-1, dv.getFileCount());
        assertEquals(-1, dv.getFileList(1, 1, new ArrayList<String>()));
        assertNull(dv.getLedState());
        assertEquals(-1, dv.executeCommand(2).returnCode);
        assertEquals(-1, dv.setTimerInfo(3));
        assertEquals(-1, dv.formatSdCard(null));
        assertEquals(-1, dv.getDeviceAttr(dv.deviceAttr));
        dv.getSdCardInfo();
        dv.getBatteryInfo();
        assertNull(dv.sdCardInfo);
        assertNull(dv.batteryInfo);
    }

    /**
     * Only returnCode is checked. errorCode is not looked at here.
     */
    private static void assertOk(Common.Result result) {
        assertEquals(0, result.returnCode);
    }

    private void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(sd, name));
        out.write(data);
        out.close();
    }
}
