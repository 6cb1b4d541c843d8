package com.selnelor.dv.setting;

import static org.junit.Assert.assertTrue;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.live.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutCameraActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    @Test
    public void aboutCameraShowsChipSensorVersionAndDateFromTheCamerasAttributes() throws Exception {
        MainActivity main = AppRun.openCamera();
        AppRun.tapScreen(main);
        AppRun.click(main, R.id.ivSettings);
        PreferActivity prefer = AppRun.next(main, PreferActivity.class);
        AppRun.clickPreference(prefer, R.string.about_camera);
        AboutCameraActivity about = AppRun.next(prefer, AboutCameraActivity.class);

        String screen = AppRun.screen(about);
        System.out.println(screen);
        assertTrue(screen, screen.contains("hi3516a"));
        assertTrue(screen, screen.contains("imx117"));
        assertTrue(screen, screen.contains("1.0.0"));
        assertTrue(screen, screen.contains("20160101"));
    }
}
