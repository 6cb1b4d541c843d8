package com.selnelor.dv.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's and the phone's galleries: browsing, thumbnails, paging, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class PriviewImageActvityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    static HiGridView grid(PriviewImageActvity gallery) {
        return (HiGridView) gallery.findViewById(R.id.ibImgGridView);
    }

    @Test
    public void cameraFilesShowNewestFirstWithThumbnailsAndVideoTime() throws Exception {
        AppRun.photo("DV_00001");
        AppRun.video("DV_00002", 5000);
        PriviewImageActvity gallery = AppRun.cameraGallery();
        AppRun.settle(1000);

        HiGridView grid = grid(gallery);
        assertEquals(2, grid.getAdapter().getCount());
        View video = grid.getChildAt(0);
        assertTrue(((String) video.getTag(R.string.origin_file)).endsWith("/DV_00002.LRV"));
        assertEquals("00:00:05", ((TextView) video.findViewById(1)).getText().toString());
        assertNotNull(((ImageView) video.findViewById(3)).getDrawable());
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(3)).getDrawable());
    }

    @Test
    public void pagesAfterTheFirstHundredFollow() throws Exception {
        for (int i = 1; i <= 105; i++) {
            new java.io.File(AppRun.sdCard, String.format("DV_%05d.JPG", i)).createNewFile();
        }
        PriviewImageActvity gallery = AppRun.cameraGallery();
        AppRun.settle(1000);

        assertEquals(105, grid(gallery).getAdapter().getCount());
    }

    @Test
    public void pullingDownShowsTheCameraNewFiles() throws Exception {
        AppRun.photo("DV_00001");
        PriviewImageActvity gallery = AppRun.cameraGallery();
        AppRun.settle(500);
        assertEquals(1, grid(gallery).getAdapter().getCount());

        AppRun.photo("DV_00002");
        HiGridView grid = grid(gallery);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
        AppRun.settle(1000);

        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(((String) grid.getChildAt(0).getTag(R.string.origin_file)).endsWith("/DV_00002.JPG"));
    }

    @Test
    public void phoneGalleryShowsTheDownloads() throws Exception {
        java.io.File downloads = new java.io.File(com.selnelor.dv.biz.G.localDataPath, "download");
        downloads.mkdirs();
        java.nio.file.Files.copy(AppRun.photo("DV_00001").toPath(), new java.io.File(downloads, "DV_00001.JPG").toPath());
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        PriviewImageActvity gallery = AppRun.phoneGallery();

        assertTrue(AppRun.screen(gallery).contains(gallery.getString(R.string.phone_gallery)));
        assertEquals(1, grid(gallery).getAdapter().getCount());
        assertNotNull(((ImageView) grid(gallery).getChildAt(0).findViewById(3)).getDrawable());
    }
}
