package com.selnelor.dv.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.filebrowser.PriviewImageActvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** Camera videos played on the phone and pushed to a TV. */
@RunWith(RobolectricTestRunner.class)
public class DMCVideoControlActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    /** The window gives the player its surface. */
    static void surfaceCreated(DMCVideoControlActivity player) {
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        AppRun.settle(500);
    }

    private static String text(DMCVideoControlActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playACameraVideoAndSeek() throws Exception {
        AppRun.video("DV_00001", 60000);
        PriviewImageActvity gallery = AppRun.cameraGallery();
        GridView grid = (GridView) gallery.findViewById(R.id.ibImgGridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        DMCVideoControlActivity player = AppRun.next(gallery, DMCVideoControlActivity.class);
        surfaceCreated(player);
        Thread.sleep(1000);
        AppRun.settle(600);

        assertEquals("00:01:00", text(player, R.id.tvDuration));
        assertTrue(text(player, R.id.tvCurrentPosition), text(player, R.id.tvCurrentPosition).compareTo("00:00:01") >= 0);

        SeekBar seek = (SeekBar) player.findViewById(R.id.sbProgress);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AppRun.settle(1000);
        assertTrue(text(player, R.id.tvCurrentPosition), text(player, R.id.tvCurrentPosition).startsWith("00:00:3"));
    }
}
