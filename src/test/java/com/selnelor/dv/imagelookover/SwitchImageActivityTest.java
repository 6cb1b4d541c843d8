/*
 * Opens the newest camera photo from the gallery in SwitchImageActivity and works it by touch
 * events on its image view. Robolectric does not draw, so frames are drawn by hand between settles
 * to let the viewer's drawing work progress. A tap brings up the toolbar popup, whose menu leads
 * to the file info screen, which tells which photo is shown, or to delete. Results of finished
 * dialogs and of the viewer itself are passed back with receiveResult.
 */
package com.selnelor.dv.imagelookover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForProcessActivity;
import com.selnelor.dv.dlg.FileInfoActivity;
import com.selnelor.dv.filebrowser.PriviewImageActvity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The photo viewer opened from the camera gallery: swiping, and deleting the shown photo. */
@RunWith(RobolectricTestRunner.class)
public class SwitchImageActivityTest {
    @Rule
    public final TestRule run = AppRun.rule();

    /** The screen renders the viewer's frames for a while (Robolectric draws none itself). */
    private static View drawn(SwitchImageActivity viewer) {
        View image = viewer.findViewById(R.id.switch_image_view);
        // 20 frames with 50 ms settles, about a second in all.
        for (int frame = 0; frame < 20; frame++) {
            frame(image);
            AppRun.settle(50);
        }
        return image;
    }

    private static void frame(View image) {
        // The bitmap takes the view's size, so the view must already be laid out; createBitmap
        // rejects a zero width or height.
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A tap on the photo shows the toolbar. */
    private static PopupWindow toolbar(SwitchImageActivity viewer) {
        View image = drawn(viewer);
        // Down and up at the same point 50 ms apart, read as a tap.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 100, 0));
        AppRun.settle(500);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static SwitchImageActivity openFirst(PriviewImageActvity gallery) {
        GridView grid = (GridView) gallery.findViewById(R.id.ibImgGridView);
        // Tile 0 is the newest photo, DV_00002.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return AppRun.next(gallery, SwitchImageActivity.class);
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
        SwitchImageActivity viewer = openFirst(gallery);
        PopupWindow toolbar = toolbar(viewer);
        View image = viewer.findViewById(R.id.switch_image_view);
        String first = shownFile(viewer, toolbar);
        assertTrue(first, first.contains("DV_00002.JPG"));

        float width = image.getWidth();
        // A drag from 90% to 10% of the width in eight 10% steps, drawing after each move so the
        // image follows the finger. The right-to-left swipe moves from DV_00002 to the older
        // DV_00001.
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

    @Test
    public void deleteTheShownPhotoOnTheCameraAndTheGalleryForgetsIt() throws Exception {
        AppRun.photo("DV_00001");
        AppRun.photo("DV_00002");
        PriviewImageActvity gallery = AppRun.cameraGallery();
        SwitchImageActivity viewer = openFirst(gallery);
        PopupWindow toolbar = toolbar(viewer);
        toolbar.getContentView().findViewById(R.id.ibPreviewMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ibdelete).performClick();
        AppRun.answer(viewer, ConfirmForActivity.class, R.id.btnDialogOK);
        DlgForProcessActivity progress = AppRun.next(viewer, DlgForProcessActivity.class);
        // The same bounded wait as in the gallery tests, without the final assert.
        for (int i = 0; i < 50 && !progress.isFinishing(); i++) {
            AppRun.settle(100);
        }
        // The delete result is passed to the viewer, which then shows the delete_finish2 toast.
        shadowOf(viewer).receiveResult(progress.getIntent(), Activity.RESULT_OK, shadowOf(progress).getResultIntent());
        AppRun.settle(200);
        assertEquals(viewer.getString(R.string.delete_finish2), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("DV_00001.JPG"), Arrays.asList(AppRun.sdCard.list()));

        // ibback closes the viewer; its result, passed to the gallery, makes the gallery drop the
        // deleted tile.
        toolbar.getContentView().findViewById(R.id.ibback).performClick();
        shadowOf(gallery).receiveResult(viewer.getIntent(), Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        AppRun.settle(200);
        assertEquals(1, ((GridView) gallery.findViewById(R.id.ibImgGridView)).getAdapter().getCount());
    }
}
