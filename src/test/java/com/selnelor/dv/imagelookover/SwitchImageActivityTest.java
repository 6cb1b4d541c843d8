package com.selnelor.dv.imagelookover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.dlg.FileInfoActivity;
import com.selnelor.dv.filebrowser.PriviewImageActvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo viewer opened from the camera gallery. */
@RunWith(RobolectricTestRunner.class)
public class SwitchImageActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    /** The screen renders the viewer's frames for a while (Robolectric draws none itself). */
    private static View drawn(SwitchImageActivity viewer) {
        View image = viewer.findViewById(R.id.switch_image_view);
        for (int frame = 0; frame < 20; frame++) {
            frame(image);
            AppRun.settle(50);
        }
        return image;
    }

    private static void frame(View image) {
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The file shown, as the menu's file info tells it. */
    private static String shownFile(SwitchImageActivity viewer, PopupWindow toolbar) {
        toolbar.getContentView().findViewById(R.id.ibPreviewMenu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ibfileInfo).performClick();
        return AppRun.screen(AppRun.next(viewer, FileInfoActivity.class));
    }

    @Test
    public void tapAPhotoThenSwipeToTheNext() throws Exception {
        AppRun.photo("DV_00001");
        AppRun.photo("DV_00002");
        PriviewImageActvity gallery = AppRun.cameraGallery();
        GridView grid = (GridView) gallery.findViewById(R.id.ibImgGridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        SwitchImageActivity viewer = AppRun.next(gallery, SwitchImageActivity.class);
        View image = drawn(viewer);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 100, 0));
        AppRun.settle(500);
        PopupWindow toolbar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String first = shownFile(viewer, toolbar);
        assertTrue(first, first.contains("DV_00002.JPG"));

        float width = image.getWidth();
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width * 0.9f, 100, 0));
        for (int i = 1; i <= 8; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.1f), 100, 0));
            frame(image);
        }
        image.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, width * 0.1f, 100, 0));
        drawn(viewer);
        String info = shownFile(viewer, toolbar);
        assertTrue(info, info.contains("DV_00001.JPG"));
    }
}
