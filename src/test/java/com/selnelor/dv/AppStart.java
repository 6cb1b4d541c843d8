/*
 * Runs the app from its launcher through the AppRun rule, with the phone on the home network and
 * the camera's access point in the scan, then prints the device management screen and checks that
 * the camera's SSID is listed.
 */
package com.selnelor.dv;

import static org.junit.Assert.assertTrue;

import com.selnelor.dv.devicemanage.DeviceManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app from its launcher, with the stand-in camera
 * running and the phone's Wi-Fi seeing the camera's access point, follows the welcome screen to
 * device management and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public final TestRule run = AppRun.rule();

    @Test
    public void start() throws Exception {
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        AppRun.scan(AppRun.CAMERA_SSID, AppRun.HOME_SSID);
        DeviceManageActivity deviceManage = AppRun.startApp();
        // The same scan is given again once startApp has returned, so its results reach
        // DeviceManageActivity while that activity is the one running.
        AppRun.scan(AppRun.CAMERA_SSID, AppRun.HOME_SSID);
        AppRun.settle(500);

        String screen = AppRun.screen(deviceManage);
        System.out.println(screen);
        // The printed screen doubles as the failure message, so a failed run shows exactly what
        // was listed.
        assertTrue(screen, screen.contains(AppRun.CAMERA_SSID));
    }
}
