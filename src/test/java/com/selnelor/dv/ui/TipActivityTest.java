/*
 * Checks the about-app and about-camera screens, which TipActivity serves and which are reached by
 * intent action. The start helper resolves each action through the package manager, so the
 * manifest mapping is tested too; it then builds the activity and lets 200 ms pass. The about-app
 * test publishes a store page naming a version-21 APK on the local server and waits for the update
 * dialog. The camera tests check the versions read from an opened camera, or the failure text when
 * no camera was opened.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {
    @Rule
    public final TestRule run = AppRun.rule();

    /** Starts the screen that the system finds for the action. */
    private static TipActivity start(String action) {
        Intent intent = new Intent(action);
        // resolveActivity returns null when no manifest entry matches, so an action without a
        // filter fails on the next line.
        ResolveInfo found = AppRun.context().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        // setup drives create, start and resume, so the screen has built its views before its text
        // is read.
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, intent).setup().get();
        AppRun.settle(200);
        return tip;
    }

    @Test
    public void aboutAppShowsTheVersionAndItsButtonOffersANewerApp() throws Exception {
        File page = new File(AppRun.serverFolder, "detail/index/soft_id/2716804");
        page.getParentFile().mkdirs();
        // The page is a single-quoted object whose downloadUrl points at the apk folder on the
        // local server.
        Files.write(page.toPath(), ("{ 'downloadUrl': 'http://127.0.0.1:" + AppRun.SERVER_PORT
                + "/apk/ActionCameraDLNA_21.apk' }").getBytes(StandardCharsets.UTF_8));
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        TipActivity tip = start("android.intent.action.tipactivity.aboutapp");

        String screen = AppRun.screen(tip);
        assertTrue(screen, screen.contains(tip.getString(R.string.about_app)));
        assertTrue(screen, screen.contains(tip.getString(R.string.software_version) + "2.0.0-20160601"));
        AppRun.click(tip, R.id.btnAppUpdate);
        // The update check answers later, so the dialog is polled up to 50 times at 100 ms, about
        // five seconds, before the final assertion.
        for (int i = 0; i < 50 && !offered(tip); i++) {
            AppRun.settle(100);
        }
        assertTrue(offered(tip));
    }

    private static boolean offered(TipActivity tip) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is examined. It counts only while showing with the
        // soft_update_info_wifi message, so any other dialog does not end the wait.
        return dialog != null && dialog.isShowing() && tip.getString(R.string.soft_update_info_wifi).equals(
                ((TextView) dialog.findViewById(R.id.txtDialogUpdateMessage)).getText().toString());
    }

    @Test
    public void aboutCameraShowsTheConnectedCamerasVersions() throws Exception {
        // Opening the camera first is what gives the screen versions to show; the last test skips
        // this step.
        AppRun.openCamera();
        TipActivity tip = start("android.intent.action.tipactivity.aboutcamera");

        String screen = AppRun.screen(tip);
        assertTrue(screen, screen.contains(tip.getString(R.string.hardtware_version) + "1.0"));
        assertTrue(screen, screen.contains(tip.getString(R.string.software_version) + "1.0.0.20160101"));
        // nothing stores a mirror firmware version, so no upgrade is offered
        assertEquals(View.GONE, tip.findViewById(R.id.btnAppUpdate).getVisibility());
    }

    @Test
    public void aboutCameraWithNoCameraReadSaysTheVersionCannotBeRead() throws Exception {
        // No camera was opened, so there are no versions and the screen shows getver_failure
        // instead.
        TipActivity tip = start("android.intent.action.tipactivity.aboutcamera");

        assertTrue(AppRun.screen(tip).contains(tip.getString(R.string.getver_failure)));
    }
}
