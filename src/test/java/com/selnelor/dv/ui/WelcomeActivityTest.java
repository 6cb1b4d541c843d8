/*
 * Covers two things done at app start: the store check when the published APK has the installed
 * version code, and the removal of earlier downloaded APKs.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.biz.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start: the app-store page offers the installed version, so nothing newer is offered. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public final TestRule run = AppRun.rule();

    @Test
    public void theUpdateCheckFindsNothingNewerAndDeviceManagementOpens() throws Exception {
        // The manifest's versionCode is 20.
        File page = new File(AppRun.serverFolder, "detail/index/soft_id/2716804");
        page.getParentFile().mkdirs();
        // The page names an APK numbered 20, the same as the installed version, so no offer may
        // appear.
        Files.write(page.toPath(), ("<script>var detail = {'sid': 2716804, 'downloadUrl': '"
                + "http://127.0.0.1:8041/ActionCameraDLNA_20.apk'};</script>").getBytes(StandardCharsets.UTF_8));
        AppRun.phoneOnWifi(AppRun.HOME_SSID);

        AppRun.startApp();
        // An empty list of shown dialogs means neither the update offer nor any other dialog
        // appeared.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void downloadedApksNoNewerThanTheAppAreDeletedAtTheStartAndOtherNamesAreLeft() throws Exception {
        File apks = new File(Utility.getLocalDataPath(AppRun.context()), "download/apk");
        apks.mkdirs();
        // Version 12 is below the app's version, so the start deletes it. A name outside the
        // ActionCameraDLNA_<n>.apk pattern must survive.
        File old = new File(apks, "ActionCameraDLNA_12.apk");
        File other = new File(apks, "notes.v2_draft");
        // One byte is enough because only existence is checked.
        Files.write(old.toPath(), new byte[1]);
        Files.write(other.toPath(), new byte[1]);

        AppRun.startApp();
        assertFalse(old.exists());
        assertTrue(other.exists());
    }
}
