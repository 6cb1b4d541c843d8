/*
 * Covers the camera's About screen and the firmware upgrade it opens, reached each time by driving
 * the UI from the app's start through the live screen and its settings. The About text must show
 * the values the test camera holds as its attributes. Upgrade packages are planted as files in the
 * app's upgrade folder. A file named after CAMERA_NAME is listed and one with another prefix is
 * not. Uploading the listed file changes the camera's softversion. A package deleted before upload
 * fails with no upgrade, and with no fitting package the upgrade screen never opens.
 */
package com.selnelor.dv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.updateapp.UpgradeFirmwareActivity;
import com.selnelor.dv.updateapp.UpgradeManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutCameraActivityTest {
    private static final String CAMERA_NAME = "himc-dv-hi3516a-imx117-linux-wifi";

    @Rule
    public final TestRule run = AppRun.rule();

    /** From the start: the camera, its settings, "About camera". */
    private static AboutCameraActivity aboutCamera() throws Exception {
        MainActivity main = AppRun.openCamera();
        AppRun.tapScreen(main);
        AppRun.click(main, R.id.ivSettings);
        PreferActivity prefer = AppRun.next(main, PreferActivity.class);
        AppRun.clickPreference(prefer, R.string.about_camera);
        return AppRun.next(prefer, AboutCameraActivity.class);
    }

    @Test
    public void aboutCameraShowsChipSensorVersionAndDateFromTheCamerasAttributes() throws Exception {
        String screen = AppRun.screen(aboutCamera());

        assertTrue(screen, screen.contains("hi3516a"));
        assertTrue(screen, screen.contains("imx117"));
        assertTrue(screen, screen.contains("1.0.0"));
        assertTrue(screen, screen.contains("20160101"));
    }

    @Test
    public void theFittingLocalPackageIsUploadedToTheCameraWhichUpgrades() throws Exception {
        AboutCameraActivity about = aboutCamera();
        String fits = CAMERA_NAME + "_1.1.0.20170101.sw";
        // Two packages are planted: one named for this camera with version 1.1.0.20170101, and one
        // with a different prefix that the list must leave out.
        Files.write(new File(UpgradeManager.getUpgradePath(about), fits).toPath(), new byte[5000]);
        Files.write(new File(UpgradeManager.getUpgradePath(about), "himc-other_2.0.0.20170101.sw").toPath(), new byte[10]);

        AppRun.click(about, R.id.textUpgradeFirmware);
        UpgradeFirmwareActivity upgrade = AppRun.next(about, UpgradeFirmwareActivity.class);
        String screen = AppRun.screen(upgrade);
        assertTrue(screen, screen.contains(fits));
        assertTrue(screen, !screen.contains("himc-other"));

        // Clicks the upgrade button inside the row whose text is the fitting package's name.
        AppRun.clickInItem(upgrade.findViewById(R.id.listViewPackage), fits, R.id.btnUpgradeFirmware);
        // The upgrade lands asynchronously, so this polls up to 5 s. The expected softversion is
        // the part of the file name between the last underscore and .sw, 1.1.0.20170101.
        for (int i = 0; i < 50 && !"1.1.0.20170101".equals(AppRun.camera.setting("softversion")); i++) {
            AppRun.settle(100);
        }
        assertEquals("1.1.0.20170101", AppRun.camera.setting("softversion"));
        assertEquals(upgrade.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // After a successful upload, device management must be the next screen started.
        AppRun.next(upgrade, DeviceManageActivity.class);
    }

    @Test
    public void aPackageGoneBeforeItsUploadFailsAndTheCameraIsNotUpgraded() throws Exception {
        AboutCameraActivity about = aboutCamera();
        File fits = new File(UpgradeManager.getUpgradePath(about), CAMERA_NAME + "_1.1.0.20170101.sw");
        Files.write(fits.toPath(), new byte[5000]);
        AppRun.click(about, R.id.textUpgradeFirmware);
        UpgradeFirmwareActivity upgrade = AppRun.next(about, UpgradeFirmwareActivity.class);
        // Deleted after the list was built, so the row still shows the name but the upload finds
        // no file.
        assertTrue(fits.delete());

        AppRun.clickInItem(upgrade.findViewById(R.id.listViewPackage), fits.getName(), R.id.btnUpgradeFirmware);
        // Waits up to 5 s for any toast, then 500 ms more so the check sees the last toast shown.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppRun.settle(100);
        }
        AppRun.settle(500);
        assertEquals(upgrade.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        // No activity may be started, and softversion keeps the 1.0.0.20160101 the camera began
        // with.
        assertEquals(null, org.robolectric.Shadows.shadowOf(upgrade).getNextStartedActivity());
        assertEquals("1.0.0.20160101", AppRun.camera.setting("softversion"));
    }

    @Test
    public void withNoFittingPackageTheUpgradeScreenDoesNotOpen() throws Exception {
        AboutCameraActivity about = aboutCamera();
        Files.write(new File(UpgradeManager.getUpgradePath(about), "himc-other_2.0.0.20170101.sw").toPath(), new byte[10]);

        AppRun.click(about, R.id.textUpgradeFirmware);

        // The toast is expected right after the click with no settle, and nothing may be started.
        assertEquals(about.getString(R.string.no_matched_firmware_found), ShadowToast.getTextOfLatestToast());
        assertEquals(null, org.robolectric.Shadows.shadowOf(about).getNextStartedActivity());
    }
}
