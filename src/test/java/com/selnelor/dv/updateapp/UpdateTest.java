/*
 * Exercises the startup update path through WelcomeActivity against files placed in the local
 * server folder. publish writes a store page naming an APK and stores that APK's bytes. launch
 * starts the activity as the launcher would and pumps the main looper until a dialog shows or
 * about 1.5 s pass. The tests then accept the offer and follow the download and install check,
 * confirm that an equal version is not offered, or rely on the second store's page format when the
 * first store has none. Setup and teardown go through AppRun directly rather than through its
 * rule.
 */
package com.selnelor.dv.updateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app-store check at the start: a newer app is offered, downloaded and put through the install check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
        // Every test has the phone on the home Wi-Fi, which matches the Wi-Fi wording of the
        // offer.
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    /** The first app-store page names the APK of this version code, which the store serves. */
    private static byte[] publish(int versionCode) throws Exception {
        String apk = "ActionCameraDLNA_" + versionCode + ".apk";
        // The detail object sits in a script on an HTML page. For version 21 its downloadUrl ends
        // in /apk/ActionCameraDLNA_21.apk, which store then creates.
        page("detail/index/soft_id/2716804", "<html><script>var detail = { 'sid': 2716804, 'downloadUrl': 'http://127.0.0.1:"
                + AppRun.SERVER_PORT + "/apk/" + apk + "', 'size': 12 };</script></html>");
        return store(apk);
    }

    private static void page(String path, String html) throws Exception {
        File page = new File(AppRun.serverFolder, path);
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), html.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] store(String apk) throws Exception {
        File file = new File(AppRun.serverFolder, "apk/" + apk);
        file.getParentFile().mkdirs();
        // The bytes are plain text rather than a signed package, so the install check after the
        // download has to reject them.
        byte[] bytes = "not signed like the app".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /**
     * The launcher starts the app; the check runs while the welcome screen shows. The welcome
     * screen's clock stands still until the store has answered (it gives up after 800 ms).
     */
    private static ActivityController<WelcomeActivity> launch() throws Exception {
        Intent launch = AppRun.context().getPackageManager().getLaunchIntentForPackage(AppRun.context().getPackageName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // Each of up to 30 rounds sleeps 50 ms and then idles the main looper, so the background
        // check can post its dialog. The loop ends early once a dialog shows, so it serves both
        // the offered and the not-offered cases.
        for (int i = 0; i < 30 && !offered(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return welcome;
    }

    private static boolean offered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void aNewerAppIsOfferedDownloadedAndRefusedWhenNotSignedLikeTheApp() throws Exception {
        byte[] apk = publish(21);
        ActivityController<WelcomeActivity> welcome = launch();

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(welcome.get().getString(R.string.soft_update_info_wifi),
                ((TextView) offer.findViewById(R.id.txtDialogUpdateMessage)).getText().toString());
        offer.findViewById(R.id.btnDialogOK).performClick();
        File saved = new File(Utility.getLocalDataPath(welcome.get()), "download/apk/ActionCameraDLNA_21.apk");
        // The welcome screen moves on once the download is done, so the wait polls for a started
        // activity for up to five seconds.
        for (int i = 0; i < 50 && shadowOf(welcome.get()).peekNextStartedActivity() == null; i++) {
            AppRun.settle(100);
        }
        // The saved file must equal the served bytes, which shows the whole body was written.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertFalse(offer.isShowing());

        // Peeking left the started activity in the queue, so next can still take it here.
        AppRun.next(welcome.get(), DeviceManageActivity.class);
        assertTrue(welcome.get().isFinishing());
        // The welcome screen is taken through pause, stop and destroy before the file is checked
        // again.
        welcome.pause().stop().destroy();

        // the install check ran: the APK is not signed like the app, so it is deleted, not installed
        assertFalse(saved.exists());
        // No further activity was started after device management, so no installer was opened.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void theSameVersionIsNotOfferedAndTheAppGoesOn() throws Exception {
        publish(20);
        ActivityController<WelcomeActivity> welcome = launch();

        assertFalse(offered());
        // No offer showed, so the app moves on by itself; the loop waits up to five seconds for
        // that start.
        for (int i = 0; i < 50 && shadowOf(welcome.get()).peekNextStartedActivity() == null; i++) {
            AppRun.settle(100);
        }
        AppRun.next(welcome.get(), DeviceManageActivity.class);
    }

    @Test
    public void whenTheFirstStoreHasNoPageTheSecondStoresPageIsRead() throws Exception {
        // Only the second store's page is written, as a div with data_package, data_url and
        // data_size attributes. The first store's path has no file, so an offer here shows the
        // second page was read.
        page("soft/item", "<html><div class=\"app\" data_package=\"com.selnelor.dv\" data_url=\"http://127.0.0.1:"
                + AppRun.SERVER_PORT + "/apk/ActionCameraDLNA_21.apk\" data_size=\"12\"></div></html>");
        store("ActionCameraDLNA_21.apk");
        launch();

        assertTrue(offered());
    }
}
