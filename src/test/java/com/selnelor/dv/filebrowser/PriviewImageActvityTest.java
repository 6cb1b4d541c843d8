/*
 * Exercises the gallery in its camera and phone modes, over files written to AppRun.sdCard or to
 * the download folder under G.localDataPath. Actions reach the gallery in two ways. A long press
 * on a tile opens a PopupWinforPreviewActivity answered with one button. The menu popup puts the
 * gallery in a picking state, where tiles are clicked and ibConfirm is pressed. Downloads and
 * camera deletes run in a DlgForProcessActivity, so tests wait for it to finish and, where the
 * gallery must react, pass its result back with receiveResult. Outcomes are read from the file
 * system, the adapter count, tile tags and views, toasts and started intents.
 */
package com.selnelor.dv.filebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForProcessActivity;
import com.selnelor.dv.dlg.DownloadExceptionActivity;
import com.selnelor.dv.dlg.FileInfoActivity;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.editor.EditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * The camera's and the phone's galleries from the app's start: browsing, thumbnails, paging, pull
 * to refresh, download, delete, share, file info and Edit.
 */
@RunWith(RobolectricTestRunner.class)
public class PriviewImageActvityTest {
    @Rule
    public final TestRule run = AppRun.rule();

    /**
     * Shared with other tests. The grid is the app's HiGridView, whose tiles carry their source
     * path under the origin_file tag.
     */
    public static HiGridView grid(PriviewImageActvity gallery) {
        return (HiGridView) gallery.findViewById(R.id.ibImgGridView);
    }

    @Test
    public void cameraFilesShowNewestFirstWithThumbnailsAndVideoTime() throws Exception {
        // The video is written second, so it is the newer file and takes tile 0.
        AppRun.photo("DV_00001");
        AppRun.video("DV_00002", 5000);
        PriviewImageActvity gallery = AppRun.cameraGallery();
        AppRun.settle(1000);

        HiGridView grid = grid(gallery);
        assertEquals(2, grid.getAdapter().getCount());
        View video = grid.getChildAt(0);
        // For the video, the tag holds the .LRV file's path.
        assertTrue(((String) video.getTag(R.string.origin_file)).endsWith("/DV_00002.LRV"));
        // The views with ids 1 and 3 are read as the tile's duration text and thumbnail; 5000 ms
        // shows as 00:00:05.
        assertEquals("00:00:05", ((TextView) video.findViewById(1)).getText().toString());
        assertNotNull(((ImageView) video.findViewById(3)).getDrawable());
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(3)).getDrawable());
    }

    @Test
    public void pagesAfterTheFirstHundredFollow() throws Exception {
        // Names DV_00001 to DV_00105, more than a hundred files, so a count of 105 shows the
        // listing does not stop at a hundred.
        for (int i = 1; i <= 105; i++) {
            new File(AppRun.sdCard, String.format("DV_%05d.JPG", i)).createNewFile();
        }
        PriviewImageActvity gallery = AppRun.cameraGallery();

        assertEquals(105, grid(gallery).getAdapter().getCount());
    }

    @Test
    public void pullingDownShowsTheCameraNewFiles() throws Exception {
        AppRun.photo("DV_00001");
        PriviewImageActvity gallery = AppRun.cameraGallery();
        assertEquals(1, grid(gallery).getAdapter().getCount());

        // Written after the gallery has loaded, so it can only appear through the pull below.
        AppRun.photo("DV_00002");
        HiGridView grid = grid(gallery);
        // A 590 px downward drag on the grid, released at the bottom, as a finger pulling the list
        // down.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
        AppRun.settle(1000);

        assertEquals(2, grid.getAdapter().getCount());
        // The new file is the newest, so it takes tile 0.
        assertTrue(((String) grid.getChildAt(0).getTag(R.string.origin_file)).endsWith("/DV_00002.JPG"));
    }

    @Test
    public void phoneGalleryShowsTheDownloads() throws Exception {
        // The same folder that downloads() returns; the phone gallery lists it.
        File downloads = new File(G.localDataPath, "download");
        downloads.mkdirs();
        Files.copy(AppRun.photo("DV_00001").toPath(), new File(downloads, "DV_00001.JPG").toPath());
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        PriviewImageActvity gallery = AppRun.phoneGallery();

        assertTrue(AppRun.screen(gallery).contains(gallery.getString(R.string.phone_gallery)));
        assertEquals(1, grid(gallery).getAdapter().getCount());
        assertNotNull(((ImageView) grid(gallery).getChildAt(0).findViewById(3)).getDrawable());
    }

    private static File downloads() {
        return new File(G.localDataPath, "download");
    }

    private static void longPress(PriviewImageActvity gallery, int position) {
        HiGridView grid = grid(gallery);
        // Calls the listener directly; each call opens a PopupWinforPreviewActivity that the
        // caller answers.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
    }

    /** The gallery's menu, then one of its entries (ibdownload, ibdelete, ibshare, ibedit). */
    public static void menu(PriviewImageActvity gallery, int entry) {
        // The menu opens a PopupWindow, fetched as the latest one Robolectric recorded; the chosen
        // entry puts the gallery in picking mode.
        gallery.findViewById(R.id.ibPreviewMenu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    private static void waitFinished(Activity activity) {
        // At most 50 settles of 100 ms, about 5 s, stopping early once the activity finishes; the
        // assert then fails the test if it never did.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            AppRun.settle(100);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadOneFromItsPopup() throws Exception {
        File photo = AppRun.photo("DV_00001");
        PriviewImageActvity gallery = AppRun.cameraGallery();
        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibdownload);
        waitFinished(AppRun.next(gallery, DlgForProcessActivity.class));

        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(downloads(), "DV_00001.JPG").toPath()));
        // A .THM file is downloaded along with the photo.
        assertTrue(new File(downloads(), "DV_00001.THM").isFile());
    }

    @Test
    public void downloadSeveralSelectedFromAllBut() throws Exception {
        AppRun.photo("DV_00001");
        AppRun.video("DV_00002", 2000);
        AppRun.photo("DV_00003");
        PriviewImageActvity gallery = AppRun.cameraGallery();
        menu(gallery, R.id.ibdownload);
        // Select all, then a click on tile 2, the oldest file DV_00001, deselects it. The confirm
        // label counts 2, and only DV_00003 and DV_00002 are downloaded. The video arrives as its
        // .LRV and .THM files.
        gallery.findViewById(R.id.ibSelectAll).performClick();
        HiGridView grid = grid(gallery);
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Button confirm = (Button) gallery.findViewById(R.id.ibConfirm);
        assertEquals(String.format(gallery.getString(R.string.download_format), 2), confirm.getText().toString());
        confirm.performClick();
        waitFinished(AppRun.next(gallery, DlgForProcessActivity.class));

        assertEquals(new HashSet<>(Arrays.asList("DV_00003.JPG", "DV_00003.THM", "DV_00002.LRV", "DV_00002.THM")),
                new HashSet<>(Arrays.asList(downloads().list())));
    }

    @Test
    public void aFileGoneFromTheCardFailsToDownload() throws Exception {
        File photo = AppRun.photo("DV_00001");
        PriviewImageActvity gallery = AppRun.cameraGallery();
        // Removed after the gallery listed it, so the tile still points at a file the card no
        // longer has.
        photo.delete();
        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibdownload);
        waitFinished(AppRun.next(gallery, DlgForProcessActivity.class));

        assertEquals(gallery.getString(R.string.download_finish_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads(), "DV_00001.JPG").exists());
    }

    @Test
    public void aFileAlreadyDownloadedIsOverwrittenRenamedOrSkipped() throws Exception {
        File photo = AppRun.photo("DV_00001");
        downloads().mkdirs();
        File local = new File(downloads(), "DV_00001.JPG");
        // A one-byte file under the same name forces the name clash dialog; its length of 1 shows
        // afterwards whether it was replaced.
        Files.write(local.toPath(), new byte[] {1});
        PriviewImageActvity gallery = AppRun.cameraGallery();

        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibdownload);
        // Undo starts nothing and leaves the one-byte file as it was.
        AppRun.answer(gallery, DownloadExceptionActivity.class, R.id.ibUndo);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(1, local.length());

        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibdownload);
        DownloadExceptionActivity exception = AppRun.next(gallery, DownloadExceptionActivity.class);
        exception.findViewById(R.id.ibrename).performClick();
        exception.findViewById(R.id.ibConfirm).performClick();
        // Robolectric does not route the dialog's result back by itself, so it is handed to the
        // gallery by hand; the rename then downloads to DV_00001_1.JPG.
        shadowOf(gallery).receiveResult(exception.getIntent(), Activity.RESULT_OK, shadowOf(exception).getResultIntent());
        waitFinished(AppRun.next(gallery, DlgForProcessActivity.class));
        assertEquals(1, local.length());
        assertEquals(photo.length(), new File(downloads(), "DV_00001_1.JPG").length());

        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibdownload);
        // Confirming without rename overwrites: the local file takes the photo's length.
        AppRun.answer(gallery, DownloadExceptionActivity.class, R.id.ibConfirm);
        waitFinished(AppRun.next(gallery, DlgForProcessActivity.class));
        assertEquals(photo.length(), local.length());
    }

    @Test
    public void deleteOnTheCameraAfterConfirming() throws Exception {
        AppRun.photo("DV_00001");
        AppRun.video("DV_00002", 2000);
        PriviewImageActvity gallery = AppRun.cameraGallery();

        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibdelete);
        // Cancel starts no progress dialog and deletes nothing.
        AppRun.answer(gallery, ConfirmForActivity.class, R.id.btnDialogCancel);
        assertNull(shadowOf(gallery).getNextStartedActivity());

        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibdelete);
        AppRun.answer(gallery, ConfirmForActivity.class, R.id.btnDialogOK);
        DlgForProcessActivity progress = AppRun.next(gallery, DlgForProcessActivity.class);
        waitFinished(progress);
        // Passing the progress result back is what lets the gallery drop the tile and show the
        // success toast.
        shadowOf(gallery).receiveResult(progress.getIntent(), Activity.RESULT_OK, shadowOf(progress).getResultIntent());
        AppRun.settle(500);

        // Tile 0 was the newer video; after the delete, only DV_00001.JPG is left on the card.
        assertEquals(Arrays.asList("DV_00001.JPG"), Arrays.asList(AppRun.sdCard.list()));
        assertEquals(1, grid(gallery).getAdapter().getCount());
        assertEquals(gallery.getString(R.string.deletefile_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteSelectedOnThePhoneAfterConfirming() throws Exception {
        downloads().mkdirs();
        Files.copy(AppRun.photo("DV_00001").toPath(), new File(downloads(), "DV_00001.JPG").toPath());
        Files.copy(AppRun.photo("DV_00002").toPath(), new File(downloads(), "DV_00002.JPG").toPath());
        PriviewImageActvity gallery = AppRun.phoneGallery();
        menu(gallery, R.id.ibdelete);
        HiGridView grid = grid(gallery);
        // The test does not rely on the phone gallery's order; it finds the tile for DV_00001 by
        // its tag.
        int position = ((String) grid.getChildAt(0).getTag(R.string.origin_file)).endsWith("DV_00001.JPG") ? 0 : 1;
        grid.performItemClick(grid.getChildAt(position), position, 0);
        gallery.findViewById(R.id.ibConfirm).performClick();
        // The file is already gone when checked right after OK, with no progress dialog awaited.
        AppRun.answer(gallery, ConfirmForActivity.class, R.id.btnDialogOK);

        assertEquals(Arrays.asList("DV_00002.JPG"), Arrays.asList(downloads().list()));
    }

    @Test
    public void shareCarriesThePhoneFiles() throws Exception {
        downloads().mkdirs();
        File one = new File(downloads(), "DV_00001.JPG");
        File two = new File(downloads(), "DV_00002.JPG");
        Files.copy(AppRun.photo("DV_00001").toPath(), one.toPath());
        Files.copy(AppRun.photo("DV_00002").toPath(), two.toPath());
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        PriviewImageActvity gallery = AppRun.phoneGallery();

        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibshare);
        // The share opens a chooser; the ACTION_SEND intent itself travels in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A single share streams one file Uri whose path is the tile's source path.
        assertEquals(grid(gallery).getChildAt(0).getTag(R.string.origin_file),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        menu(gallery, R.id.ibshare);
        HiGridView grid = grid(gallery);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        gallery.findViewById(R.id.ibConfirm).performClick();
        send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two picked files become ACTION_SEND_MULTIPLE with both Uris; a set is compared, so their
        // order does not matter.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(one), Uri.fromFile(two))),
                new HashSet<>(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void fileInfoShowsNameSizeTimeAndPath() throws Exception {
        File photo = AppRun.photo("DV_00001");
        // Parsed in the JVM's default time zone, so the screen should show the same wall-clock
        // time, 2024/01/02 03:04:05.
        photo.setLastModified(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse("20240102030405").getTime());
        PriviewImageActvity gallery = AppRun.cameraGallery();
        longPress(gallery, 0);
        AppRun.answer(gallery, PopupWinforPreviewActivity.class, R.id.ibfileInfo);

        String screen = AppRun.screen(AppRun.next(gallery, FileInfoActivity.class));
        assertTrue(screen, screen.contains("DV_00001.JPG"));
        assertTrue(screen, screen.contains(photo.length() + " B"));
        assertTrue(screen, screen.contains("2024/01/02 03:04:05"));
        assertTrue(screen, screen.contains("http://127.0.0.1/sd/DV_00001.JPG"));
    }

    @Test
    public void editOpensTheEditorWithThePickedVideoAndPhoto() throws Exception {
        downloads().mkdirs();
        File video = new File(downloads(), "DV_00002.MP4");
        Files.copy(AppRun.video("DV_00002", 10000).toPath(), video.toPath());
        String path = video.getAbsolutePath();
        // Robolectric's retriever knows nothing of the file's content; these entries give the
        // editor a 10 s, 1920x1080 video to read.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        Files.copy(AppRun.photo("DV_00001").toPath(), new File(downloads(), "DV_00001.JPG").toPath());
        PriviewImageActvity gallery = AppRun.phoneGallery();

        menu(gallery, R.id.ibedit);
        HiGridView grid = grid(gallery);
        // Both tiles are picked, the video and the photo, and both become primary items of the
        // project and entries in the video bar.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        gallery.findViewById(R.id.ibConfirm).performClick();
        EditActivity editor = AppRun.next(gallery, EditActivity.class);

        assertEquals(2, ((ActionCamApp) gallery.getApplication()).projectManager.project.getPrimaryItems().size());
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.listViewVideoBar)).getChildCount());
    }
}
