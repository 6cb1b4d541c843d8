/*
 * Checks the phone-side settings screen, opened from device management's settings button while the
 * phone is on the home Wi-Fi. Setup and teardown call AppRun directly instead of through its rule.
 * The test changes three rows, then discards the in-memory DV and opens the screen again. The
 * changed values must come back into the new G.dv and into the screen's labels.
 */
package com.selnelor.dv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Phone settings chosen from device management are stored and read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class PhonePreferActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    private PhonePreferActivity open() {
        DeviceManageActivity dm = AppRun.startApp();
        dm.findViewById(R.id.ibsetting).performClick();
        return AppRun.next(dm, PhonePreferActivity.class);
    }

    /** Taps the settings row at position. */
    private void tapRow(PhonePreferActivity settings, int position) {
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        // Robolectric lays out no list rows by itself, so populateItems builds them and
        // performItemClick then has a child at position.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(position);
        AppRun.settle(100);
    }

    private void pick(int entry) {
        // The choice dialog is the latest one shown, opened by the previous tapRow.
        Dialog list = ShadowDialog.getLatestDialog();
        ListView entries = (ListView) list.findViewById(R.id.ListView01);
        shadowOf(entries).populateItems();
        shadowOf(entries).performItemClick(entry);
        // Picking an entry must also close the choice dialog.
        assertFalse(list.isShowing());
    }

    @Test
    public void settingsAreStoredAndReadBackAtTheNextStart() throws Exception {
        PhonePreferActivity settings = open();
        String screen = AppRun.screen(settings);
        assertTrue(screen, screen.contains("Small video (LRV)") && screen.contains("Smooth (low resolution)"));

        // Rows 0 and 1 each pick entry 1, turning on big-video download and the high preview. Row
        // 2 opens no dialog: its tap alone turns the sound prompt off.
        tapRow(settings, 0);
        pick(1);
        tapRow(settings, 1);
        pick(1);
        tapRow(settings, 2);
        assertTrue(G.dv.isDownloadBigVideo());
        assertFalse(G.dv.prefer.soundPrompt);
        settings.findViewById(R.id.actionback).performClick();
        assertTrue(settings.isFinishing());

        // A new DV drops the values held in memory, so what open() shows next can only come from
        // the stored settings.
        G.dv = new DV();
        settings = open();
        assertTrue(G.dv.isDownloadBigVideo());
        assertEquals(DV.PREVIEW_VIDEO_HIGH, G.dv.prefer.previewVideo);
        assertFalse(G.dv.prefer.soundPrompt);
        screen = AppRun.screen(settings);
        assertTrue(screen, screen.contains("Original video (MP4)") && screen.contains("Sharp (high resolution)"));
    }
}
