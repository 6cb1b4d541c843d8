/*
 * Tests the video editor screen with clips added through ProjectManager before EditActivity is
 * built. setUp makes async tasks run at once and writes two files to the download folder: a
 * 10-second video whose metadata is registered with the media retriever shadow, and a 64×48 PNG
 * photo. openEditor puts a new ProjectManager on the application, so each test starts from an
 * empty project, then builds the activity and drains the main looper. Helpers touch strip items,
 * click views and run the resolution screen. The tests check selection, trimming, reordering,
 * copying, deleting, effects, speed, music, playback and export output.
 */
package com.selnelor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexColorEffect;
import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.filebrowser.HiGridView;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.filebrowser.PriviewImageActvityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The editor's jobs on the stand-in engine: clips are picked as the phone gallery's Edit does
 * (ProjectManager.makeVideoClip on a 10 s video and a photo), then EditActivity runs.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    @Rule
    public final TestRule run = AppRun.rule();

    private ActionCamApp app;
    private File downloadDir;
    private File video;
    private File photo;
    private ActivityController<EditActivity> controller;
    private EditActivity activity;

    @Before
    public void setUp() throws IOException {
        // Running AsyncTask work on the calling thread makes background steps finish before the
        // next line, so their results can be asserted without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (ActionCamApp) RuntimeEnvironment.getApplication();
        downloadDir = new File(Utility.getLocalDataPath(app), "download");
        downloadDir.mkdirs();
        // Durations are in milliseconds, so 10000 is the 10 s clip that shows as 00:00:10.
        video = mediaFile("clip.mp4", true, 10000);
        photo = new File(downloadDir, "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
    }

    private File mediaFile(String name, boolean hasVideo, int duration) throws IOException {
        File file = new File(downloadDir, name);
        // Only four bytes are written. Duration and track facts come from the shadow's metadata,
        // keyed by absolute path, so that key must match the path the editor opens.
        Files.write(file.toPath(), new byte[] { 0, 0, 0, 24 });
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        // Audio-only files such as the music get no video keys and so no video size.
        if (hasVideo) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return file;
    }

    private void openEditor(File... files) {
        ProjectManager manager = new ProjectManager();
        app.projectManager = manager;
        // The project gets the first theme's id and is cleared before any clip is added.
        manager.project.setThemeId(app.nexSDK.themes[0].getId());
        manager.allClear();
        for (File f : files) {
            // makeVideoClip returns false when it refuses a file, so the assertion stops the test
            // during setup rather than later.
            assertTrue(manager.makeVideoClip(f.getAbsolutePath()));
        }
        controller = Robolectric.buildActivity(EditActivity.class).setup();
        activity = controller.get();
        // Drains work that the activity posted during setup so the strips are laid out.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ProjectManager manager() {
        return app.projectManager;
    }

    private HorizontalListView list(int id) {
        return (HorizontalListView) activity.findViewById(id);
    }

    /** Touches the middle of the list's item, lifting after the given time. */
    private void touchItem(HorizontalListView list, int position, long holdMs) {
        // A child view exists only for a laid-out item, so the position must be among the list's
        // children.
        assertTrue("item " + position + " shown", list.getChildCount() > position);
        View item = list.getChildAt(position);
        // The touch lands at the item's horizontal centre, in list coordinates, and half its
        // height down.
        float x = (item.getLeft() + item.getRight()) / 2f;
        float y = item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the down time t, and UP is stamped after the hold, so the list sees a
        // press lasting holdMs.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor advances the paused looper's clock, so a hold past the long-press timeout fires
        // the long press.
        idleFor(holdMs);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void clickItem(int listId, int position) {
        // 50 ms is far below the long-press timeout, so the list counts this as a tap.
        touchItem(list(listId), position, 50);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String export() throws IOException {
        return export(R.id.radioButton480P);
    }

    private String export(int choice) throws IOException {
        // Next starts ResolutionActivity for a result. That screen is built from the same intent,
        // and its result is delivered back by hand.
        click(R.id.textNext);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ResolutionActivity.class.getName(), request.getComponent().getClassName());
        Activity resolution = Robolectric.buildActivity(ResolutionActivity.class, request).setup().get();
        ((RadioButton) resolution.findViewById(choice)).setChecked(true);
        // Checking a radio button alone finishes the resolution screen; no OK press is needed.
        assertTrue(resolution.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(resolution).getResultCode(), shadowOf(resolution).getResultIntent());
        idle();
        // Returns the output path the project manager chose for this export.
        return manager().exportingFileName;
    }

    @Test
    public void pickedClipsShowInTheStripWithTheirTotalTime() {
        openEditor(video, photo);
        assertEquals(2, list(R.id.listViewVideoBar).getChildCount());
        // The total is the 10 s video plus 6 s for the photo, giving 00:00:16. The clip time shows
        // the selected first clip's trimmed and full lengths.
        assertEquals("00:00:16", text(R.id.textTotalTime));
        assertEquals("00:00:10/00:00:10", text(R.id.textClipTime));
    }

    @Test
    public void selectingAClipShowsItsSettings() {
        openEditor(video, photo);
        clickItem(R.id.listViewVideoBar, 1);
        assertEquals(1, manager().selectedIndex);
        assertEquals(manager().videoClipList.get(1), manager().selectedClip);
        // A photo counts as 6 s, trimmed and full.
        assertEquals("00:00:06/00:00:06", text(R.id.textClipTime));
        // a photo has no speed, and the last clip no transition
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSpeed).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTransition).getVisibility());
    }

    @Test
    public void draggingTheRightHandleTrimsTheVideo() {
        openEditor(video, photo);
        View bar = activity.findViewById(R.id.trackerBarCutVideo);
        int width = 100; // the bar's width until it is first drawn
        long t = SystemClock.uptimeMillis();
        // DOWN 5 px inside the right edge grabs the right handle. A 40 px move on the 100 px bar
        // leaves the end trim at 6000 of the 10000 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, width - 45, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, width - 45, 10, 0));
        idle();
        assertEquals(6000, manager().selectedClip.getVideoClipEdit().getEndTrimTime());
        assertEquals("00:00:06/00:00:10", text(R.id.textClipTime));
        // updateProject recomputes timeline positions, so the project end time reflects the trim
        // only after this call.
        manager().project.updateProject();
        assertEquals(6000, manager().selectedClip.getProjectEndTime());
    }

    private void dragAndDrop(int from, int onto, float fractionOfTarget) {
        HorizontalListView strip = list(R.id.listViewVideoBar);
        // The hold runs 100 ms past the long-press timeout so the drag starts. The drop's x is the
        // given fraction across the target, which chooses between before and after it.
        touchItem(strip, from, ViewConfiguration.getLongPressTimeout() + 100);
        View target = strip.getChildAt(onto);
        strip.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        strip.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(target.getLeft() + target.getWidth() * fractionOfTarget).setY(target.getHeight() / 2f).build());
        idle();
    }

    @Test
    public void longPressAndDropOnTheRightHalfMovesTheClipBehindTheTarget() {
        openEditor(video, photo);
        // The video dropped on the photo's right half moves to second place. It then starts at
        // 6000 ms, after the 6 s photo, and stays selected.
        dragAndDrop(0, 1, 0.75f);
        nexClip moved = manager().videoClipList.get(1);
        assertEquals(video.getAbsolutePath(), moved.getPath());
        // assertSame shows that the editor's list and the project's order hold the same clip
        // object.
        assertSame(moved, manager().project.getClip(1, true));
        assertSame(moved, manager().selectedClip);
        assertEquals(6000, moved.getProjectStartTime());
    }

    @Test
    public void dropOnTheLeftHalfOfAnEarlierClipMovesTheClipBeforeIt() {
        openEditor(video, photo, video);
        nexClip last = manager().videoClipList.get(2);
        // The last clip, dropped on the left half of the first, goes to index 0, and the photo is
        // pushed from index 1 to index 2.
        dragAndDrop(2, 0, 0.25f);
        assertSame(last, manager().videoClipList.get(0));
        assertSame(last, manager().project.getClip(0, true));
        assertEquals(0, manager().selectedIndex);
        assertEquals(photo.getAbsolutePath(), manager().videoClipList.get(2).getPath());
    }

    @Test
    public void copyInsertsADuplicateAfterTheClip() {
        openEditor(video, photo);
        // The first clip is selected at open, so copy puts a duplicate of the video at index 1. It
        // is a distinct object with the same path.
        click(R.id.layoutCopy);
        assertEquals(3, manager().videoClipList.size());
        nexClip copy = manager().videoClipList.get(1);
        assertEquals(video.getAbsolutePath(), copy.getPath());
        assertTrue(copy != manager().videoClipList.get(0));
        assertSame(copy, manager().project.getClip(1, true));
        assertEquals(3, list(R.id.listViewVideoBar).getChildCount());
    }

    @Test
    public void deleteRemovesTheClipAndDeletingTheLastAsksToQuit() {
        openEditor(video, photo);
        // Deleting the selected first clip leaves the photo as the only clip, now selected.
        click(R.id.layoutDelete);
        assertEquals(1, manager().videoClipList.size());
        assertEquals(photo.getAbsolutePath(), manager().selectedClip.getPath());
        assertEquals(1, manager().project.getPrimaryItems().size());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With one clip left, delete removes nothing and starts ConfirmActivity for a result
        // instead.
        click(R.id.layoutDelete);
        assertEquals(1, manager().videoClipList.size());
        Intent confirm = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
    }

    @Test
    public void transitionIsSetAndPlayedFromTwoSecondsBeforeTheClipEnd() {
        openEditor(video, photo);
        click(R.id.layoutTransition);
        // Position 1 is transitions[0], so position 0 is the no-transition entry, whose id is the
        // empty string.
        clickItem(R.id.listViewTransitions, 1);
        assertEquals(app.nexSDK.transitions[0].getId(), manager().selectedClip.getTransitionEffect().getId());
        // Choosing a transition replays the preview from 2 s before the 10 s clip ends, so 200 ms
        // later progress lies in [8000, 8400).
        idleFor(200);
        int position = ((SeekBar) activity.findViewById(R.id.playProgress)).getProgress();
        assertTrue("played from " + position, position >= 8000 && position < 8400);

        clickItem(R.id.listViewTransitions, 0);
        assertEquals("", manager().selectedClip.getTransitionEffect().getId());
    }

    @Test
    public void titleEffectTakesTheTypedTextAndEmptyTextSetsNone() {
        openEditor(video, photo);
        click(R.id.layoutTitle);
        EditText editTitle = (EditText) activity.findViewById(R.id.editTitle);
        editTitle.setText("Holiday");
        // Here position 1 maps to clipEffects[1], and the typed text becomes the effect's title.
        clickItem(R.id.listViewTitleEffects, 1);
        assertEquals(app.nexSDK.clipEffects[1].getId(), manager().selectedClip.getClipEffect().getId());
        assertEquals("Holiday", manager().selectedClip.getClipEffect().getTitle());

        // Clearing the text removes the title effect at once. Choosing an effect with no text
        // keeps none and shows please_input_title.
        editTitle.setText("");
        assertEquals("", manager().selectedClip.getClipEffect().getId());
        clickItem(R.id.listViewTitleEffects, 0);
        assertEquals("", manager().selectedClip.getClipEffect().getId());
        assertEquals(activity.getString(R.string.please_input_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedSnapsToStepsOf25AndStretchesTheClip() {
        openEditor(video, photo);
        click(R.id.layoutSpeed);
        SeekBar speed = (SeekBar) activity.findViewById(R.id.seekBarSpeed);
        // Progress 35 snaps to 25, and speed control 50 results. At that speed the 10 s clip spans
        // 20000 ms of the timeline.
        speed.setProgress(35);
        // The stop callback is called directly, since setProgress does not end a touch the way a
        // user drag does.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(50, manager().selectedClip.getVideoClipEdit().getSpeedControl());
        assertEquals(25, speed.getProgress());
        manager().project.updateProject();
        assertEquals(20000, manager().selectedClip.getProjectEndTime());
    }

    @Test
    public void colourEffectIsSetOnTheSelectedClip() {
        openEditor(video, photo);
        click(R.id.layoutColorEffect);
        clickItem(R.id.listViewColorEffects, 2);
        // The clip holds the very preset object at the clicked position, and that row's
        // imageSelected marker shows.
        assertSame(nexColorEffect.getPresetList().get(2), manager().selectedClip.getColorEffect());
        assertEquals(View.VISIBLE, list(R.id.listViewColorEffects).getChildAt(2)
                .findViewById(R.id.imageSelected).getVisibility());
    }

    @Test
    public void backgroundMusicIsAddedFromThePickerAndRemovedAgain() throws IOException {
        File music = mediaFile("song.mp3", false, 30000);
        openEditor(video, photo);
        click(R.id.imageAddMusic);
        // With no music set, imageAddMusic opens a picker for a result, answered here with a file
        // URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        idle();
        assertEquals(music.getAbsolutePath(), manager().project.getBackgroundMusic().getPath());
        assertEquals("song.mp3", text(R.id.textMusicName));
        // The music time shows the 30000 ms duration registered for the file.
        assertEquals("00:00:30", text(R.id.textMusicTime));

        // Once music is set, the same button removes it and starts no picker.
        click(R.id.imageAddMusic);
        assertNull(manager().project.getBackgroundMusic());
        assertEquals("", text(R.id.textMusicName));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void musicTheEngineCannotReadIsRefused() throws IOException {
        File notMusic = new File(downloadDir, "notes.txt");
        Files.write(notMusic.toPath(), "text".getBytes("UTF-8"));
        // The shadow's acceptance of invalid image data is turned off before the text file is
        // offered.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        openEditor(video, photo);
        click(R.id.imageAddMusic);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notMusic)));
        idle();
        assertNull(manager().project.getBackgroundMusic());
        assertEquals(activity.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playAdvancesThePreviewAndSeekMovesIt() {
        openEditor(video, photo);
        // Play runs the preview clock, so after 1000 ms of looper time progress lies between 900
        // and 1000.
        click(R.id.imageBigPlay);
        idleFor(1000);
        SeekBar progress = (SeekBar) activity.findViewById(R.id.playProgress);
        assertTrue("at " + progress.getProgress(), progress.getProgress() >= 900 && progress.getProgress() <= 1000);

        SeekBar.OnSeekBarChangeListener seek = shadowOf(progress).getOnSeekBarChangeListener();
        // Starting a seek pauses playback, so progress stays at or below 1000 through another
        // second.
        seek.onStartTrackingTouch(progress);
        idleFor(1000);
        assertTrue("paused at " + progress.getProgress(), progress.getProgress() <= 1000);
        progress.setProgress(12000);
        // Releasing at 12000 resumes play from there, so 500 ms later it is at least 12400. The
        // elapsed time shows whole seconds, 00:00:12.
        seek.onStopTrackingTouch(progress);
        idleFor(500);
        assertTrue("at " + progress.getProgress(), progress.getProgress() >= 12400);
        assertEquals("00:00:12", text(R.id.textElapsedTime));

        // A second tap pauses, so progress stays under 13000.
        click(R.id.imageBigPlay);
        idleFor(1000);
        assertTrue(progress.getProgress() < 13000);

        // Seventeen seconds of play pass the 16 s end, after which progress returns to 0.
        click(R.id.imageBigPlay);
        idleFor(17000);
        assertEquals(0, progress.getProgress());
    }

    private List<Integer> collectProgress() {
        final List<Integer> progress = new ArrayList<>();
        // Records each progress broadcast sent through LocalBroadcastManager, with -1 for one that
        // lacks the extra.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter("com.selnelor.editor.progress"));
        return progress;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void exportFromThePhoneGalleryWritesAnEditFileThereAtTheChosenResolutionWithProgress() throws IOException {
        File second = mediaFile("clip2.mp4", true, 10000);
        File jpeg = new File(downloadDir, "photo.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        PriviewImageActvity gallery = AppRun.phoneGallery();
        PriviewImageActvityTest.menu(gallery, R.id.ibedit);
        HiGridView grid = PriviewImageActvityTest.grid(gallery);
        // The edit grid lists three items, and all of them are selected in order before
        // confirming.
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(grid.getChildAt(i), i, 0);
        }
        gallery.findViewById(R.id.ibConfirm).performClick();
        activity = AppRun.next(gallery, EditActivity.class);
        List<Integer> progress = collectProgress();
        // Exports at 720P. The file is named Edit_ followed by 14 digits and .MP4, in the download
        // folder.
        String path = export(R.id.radioButton720P);
        assertTrue(path, new File(path).getName().matches("Edit_\\d{14}\\.MP4"));
        assertEquals(downloadDir.getAbsolutePath(), new File(path).getParent());
        idleFor(300);
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.saveProgressBar);
        // After 300 ms the save bar is partway, strictly between 0 and 100.
        assertTrue("progress " + bar.getProgress(), bar.getProgress() > 0 && bar.getProgress() < 100);
        idleFor(2000);
        // The last broadcast is 100 and more than two arrived, so progress came in steps.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 2);
        String exported = read(new File(path));
        // The written file is text: the 720P size and bitrate first, then each clip path set off
        // by spaces.
        assertTrue(exported, exported.startsWith("export 1280x720 bitrate=5242880 "));
        for (File clip : new File[] { video, second, jpeg }) {
            assertTrue(exported, exported.contains(" " + clip.getAbsolutePath() + " "));
        }
        assertEquals(activity.getString(R.string.saved) + " " + path, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A gallery rebuilt from its own intent lists the folder again, which now holds the export
        // as a fourth item.
        gallery = Robolectric.buildActivity(PriviewImageActvity.class, gallery.getIntent()).setup().get();
        AppRun.settle(500);
        assertEquals(4, PriviewImageActvityTest.grid(gallery).getAdapter().getCount());
    }

    @Test
    public void cancellingTheExportDeletesThePartFileAndStaysInTheEditor() throws IOException {
        openEditor(video, photo);
        String path = export();
        idleFor(200);
        // The output file already exists 200 ms into the export.
        assertTrue(new File(path).exists());
        click(R.id.btnCancelSave);
        idleFor(2000);
        // Cancel deletes the partial file and removes the SaveFragment, and the editor stays open.
        assertFalse(new File(path).exists());
        assertNull(activity.getFragmentManager().findFragmentByTag("SaveFragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exportThatCannotWriteItsFileReportsFailure() throws IOException {
        openEditor(video, photo);
        // Deleting the folder and its files leaves the export no directory to write into.
        for (File f : downloadDir.listFiles()) {
            f.delete();
        }
        downloadDir.delete();
        export();
        idle();
        assertEquals(activity.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void originalAudioOffReachesEveryVideoClip() throws IOException {
        openEditor(video, photo, video);
        click(R.id.toggleButtonOriginalAudio);
        String path = export();
        idleFor(2000);
        String exported = read(new File(path));
        // With original audio off, each of the two videos carries audio=off and the photo does
        // not, so splitting counts two.
        assertEquals(exported, 2, exported.split("audio=off").length - 1);
    }

    @Test
    public void quittingAsksForConfirmationFirst() {
        openEditor(video, photo);
        // Back starts ConfirmActivity for a result instead of finishing.
        activity.onBackPressed();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(activity.isFinishing());
        Activity confirm = Robolectric.buildActivity(ConfirmActivity.class, request).setup().get();
        confirm.findViewById(R.id.buttonOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The OK result is delivered by hand, and only then does the editor finish.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // Destroying the editor empties both the clip list and the project's items.
        controller.pause().stop().destroy();
        assertTrue(manager().videoClipList.isEmpty());
        assertTrue(manager().project.getPrimaryItems().isEmpty());
    }
}
