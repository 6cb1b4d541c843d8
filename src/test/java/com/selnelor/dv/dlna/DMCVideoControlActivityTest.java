/*
 * Drives the video controller two ways: playing a camera file on the phone from the gallery, and
 * pushing a video and then a photo from the gallery to a DLNA renderer announced through
 * DlnaUniswitch. Both tests reach the controller by a gallery click or by push, then hand it its
 * surface before checking playback. Local play is checked on the controller's time labels. For the
 * TV, the renderer is queried for its track, transport state, position and volume. The TV test
 * announces the devices inside try, and finally withdraws them and stops the LAN camera.
 */
package com.selnelor.dv.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.imagelookover.SwitchImageActivity;
import com.selnelor.dv.live.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.CameraDevice;

/** Camera videos played on the phone and pushed to a TV. */
@RunWith(RobolectricTestRunner.class)
public class DMCVideoControlActivityTest {
    @Rule
    public final TestRule run = AppRun.rule();

    /** The window gives the player its surface. */
    static void surfaceCreated(DMCVideoControlActivity player) {
        // Robolectric's fake holder keeps the callbacks the controller registered but does not
        // call them itself, so each one is told by hand that the surface exists, with the same
        // holder passed back.
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        AppRun.settle(500);
    }

    /**
     * Reads a label as plain text; the time labels compared below are zero-padded HH:MM:SS.
     */
    private static String text(DMCVideoControlActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playACameraVideoAndSeek() throws Exception {
        // A 60000 ms video, so the duration label should read 00:01:00.
        AppRun.video("DV_00001", 60000);
        PriviewImageActvity gallery = AppRun.cameraGallery();
        GridView grid = (GridView) gallery.findViewById(R.id.ibImgGridView);
        // It is the only file, so tile 0 opens it in the controller.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        DMCVideoControlActivity player = AppRun.next(gallery, DMCVideoControlActivity.class);
        surfaceCreated(player);
        // A real sleep lets playback run for at least a second of wall time; the settle afterwards
        // lets the labels catch up.
        Thread.sleep(1000);
        AppRun.settle(600);

        assertEquals("00:01:00", text(player, R.id.tvDuration));
        // A plain string comparison works because fixed-width, zero-padded times sort in time
        // order. The label is passed as the message, so a failure shows its value.
        assertTrue(text(player, R.id.tvCurrentPosition), text(player, R.id.tvCurrentPosition).compareTo("00:00:01") >= 0);

        SeekBar seek = (SeekBar) player.findViewById(R.id.sbProgress);
        // The assertion below expects about half of the 60 s, 00:00:3x. That holds if the bar runs
        // from 0 to 100.
        seek.setProgress(50);
        // setProgress alone is not taken as a seek here; the listener's release callback is called
        // as if the user let go of the thumb.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AppRun.settle(1000);
        assertTrue(text(player, R.id.tvCurrentPosition), text(player, R.id.tvCurrentPosition).startsWith("00:00:3"));
    }

    @Test
    public void pushAVideoAndAPhotoToTheTvAndControlIt() throws Exception {
        // The gallery lists newest first, so the video DV_00002 is tile 0 and the photo DV_00001
        // is tile 1.
        AppRun.photo("DV_00001");
        AppRun.video("DV_00002", 60000);
        CameraDevice lanCamera = new CameraDevice("127.0.0.2", 80, AppRun.sdCard);
        lanCamera.start();
        DlnaUniswitch network = DlnaUniswitch.getInstance();
        int tv = -1;
        int camera = -1;
        try {
            AppRun.phoneOnWifi(AppRun.HOME_SSID);
            DeviceManageActivity deviceManage = AppRun.startApp();
            // The refresh is pressed before any device is announced.
            deviceManage.findViewById(R.id.imgRefresh).performClick();
            camera = network.announceMediaServer("ActionCam", "ActionCam", "127.0.0.2");
            tv = network.announceRenderer("Living room TV", "127.0.0.3");
            // Gives the renderer a 60 s length for the video, which the controller later shows as
            // 00:01:00 while pushing.
            network.setMediaDuration("http://127.0.0.2/sd/DV_00002.MP4", 60);
            AppRun.settle(500);
            GridView devices = (GridView) deviceManage.findViewById(R.id.gvDeviceList);
            devices.performItemClick(devices.getChildAt(0), 0, 0);
            MainActivity main = AppRun.next(deviceManage, MainActivity.class);
            main.findViewById(R.id.layoutFragPort).findViewById(R.id.ivBrowseFile).performClick();
            PriviewImageActvity gallery = AppRun.awaitFiles(AppRun.next(main, PriviewImageActvity.class));

            // Tile 0 is the video, so the push opens the video controller rather than the image
            // viewer.
            DMCVideoControlActivity player = (DMCVideoControlActivity) push(gallery, 0, DMCVideoControlActivity.class);
            surfaceCreated(player);
            assertEquals("http://127.0.0.2/sd/DV_00002.MP4", network.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI());
            assertEquals("PLAYING", network.dlnaApiDmcGetTransportInfo(tv, 0).getTranState().name());

            // ivPlay toggles the TV: the first click pauses it, the second resumes it.
            player.findViewById(R.id.ivPlay).performClick();
            AppRun.settle(500);
            assertEquals("PAUSED_PLAYBACK", network.dlnaApiDmcGetTransportInfo(tv, 0).getTranState().name());
            player.findViewById(R.id.ivPlay).performClick();
            AppRun.settle(500);
            assertEquals("PLAYING", network.dlnaApiDmcGetTransportInfo(tv, 0).getTranState().name());

            Thread.sleep(1500); // the TV reports its progress once a second
            AppRun.settle(200);
            assertEquals("00:01:00", text(player, R.id.tvDuration));
            SeekBar seek = (SeekBar) player.findViewById(R.id.sbProgress);
            seek.setProgress(50);
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            AppRun.settle(500);
            // The renderer's relative time has a one-digit hour, 0:00:3x, unlike the controller's
            // label; 50 on the bar is again about 30 s of 60.
            String position = network.dlnaApiDmcGetPositionInfo(tv, 0).getRelTime();
            assertTrue(position, position.startsWith("0:00:3"));

            int before = network.dlnaApiDmcGetVolume(tv, 0, 0).getCurrentVolume();
            // An upward drag on the right side, at 80% of the window width, from y 400 to 100; the
            // assertion expects it to raise the TV's volume.
            float x = player.getWindow().getDecorView().getWidth() * 0.8f;
            player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 400, 0));
            player.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 300, 0));
            player.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, 100, 0));
            player.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, 100, 0));
            AppRun.settle(500);
            assertTrue(network.dlnaApiDmcGetVolume(tv, 0, 0).getCurrentVolume() > before);

            // Tile 1 is the photo; pushing it opens the image viewer and changes the TV's track to
            // the photo's URL.
            push(gallery, 1, SwitchImageActivity.class);
            assertEquals("http://127.0.0.2/sd/DV_00001.JPG", network.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI());
        } finally {
            network.byebye(tv);
            network.byebye(camera);
            lanCamera.stop();
        }
    }

    /** Long-press a gallery item, push, and pick the TV. */
    private static Activity push(PriviewImageActvity gallery, int position, Class<? extends Activity> screen) {
        GridView grid = (GridView) gallery.findViewById(R.id.ibImgGridView);
        // Calls the grid's long-click listener directly instead of simulating a held touch.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibPush);
        // The renderer chooser is a PopupWindow, fetched as the latest one Robolectric recorded.
        PopupWindow tvs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) tvs.getContentView().findViewById(R.id.dmr_list);
        // Makes the ListView create its rows so getChildAt(0) exists; row 0 is the only renderer
        // announced.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.item_device).performClick();
        AppRun.settle(500);
        return AppRun.next(gallery, screen);
    }
}
