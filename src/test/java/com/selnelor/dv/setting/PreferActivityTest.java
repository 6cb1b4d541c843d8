/*
 * Drives the camera settings screen end to end. Every list and check preference is changed through
 * its row, then both the preference and the test camera's setting are compared. Preference keys
 * map to camera keys by dropping underscores, and video_resolution is split into the camera's
 * videoresolution and framerate. One live screen per test is reused for every settings opening.
 * Action rows ask for confirmation first. Further tests cover a missing card, a camera that stops
 * answering, and a factory reset that returns to device management.
 */
package com.selnelor.dv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.live.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The camera's settings screen, opened by the live screen's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class PreferActivityTest {
    /**
     * Keys of HiListPreference rows; each one is set to its last entry value.
     */
    private static final String[] LISTS = {"video_mode", "video_resolution", "field_of_view", "auto_shutdown",
        "screen_auto_sleep", "screen_brightness", "poweron_ui_mode", "boot_action"};
    /**
     * Keys of CheckBoxPreference rows; each one is toggled once.
     */
    private static final String[] CHECKS = {"audio_codec", "loop_record", "image_upsidedown", "spot_metering",
        "time_tag", "led_flicker", "buzzer_prompt"};

    private MainActivity live;

    @Rule
    public final TestRule run = AppRun.rule();

    /** The settings icon of the live screen (opened from the start the first time). */
    private PreferActivity openSettings() throws Exception {
        // Kept in a field, so the second openSettings in a test goes back through the same live
        // screen instead of the app's start.
        if (live == null) {
            live = AppRun.openCamera();
        }
        live.findViewById(R.id.layoutFragPort).findViewById(R.id.ivSettings).performClick();
        return AppRun.next(live, PreferActivity.class);
    }

    private static Preference pref(Activity settings, String key) {
        // The preferences live in a PreferenceFragment placed in the activity's content view.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(Activity settings, String key) {
        Preference p = pref(settings, key);
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The adapter's items are the Preference objects themselves, so rows are matched by
        // identity. A key with no row fails the test instead of tapping another row.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == p) {
                shadowOf(list).performItemClick(i);
                AppRun.settle(500);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps the preference, then the confirm dialog's OK. */
    private static void confirm(Activity settings, String key) {
        tap(settings, key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnDialogOK).performClick();
        // Settles 1.5 s, three times a plain tap's 500 ms, so the confirmed action can reach the
        // camera and report back.
        AppRun.settle(1500);
    }

    private static String cameraKey(String key) {
        // For example, loop_record becomes looprecord and screen_auto_sleep becomes
        // screenautosleep.
        return key.replace("_", "");
    }

    @Test
    public void eachSettingIsChangedOnTheCameraAndReadBack() throws Exception {
        PreferActivity settings = openSettings();
        for (String key : LISTS) {
            HiListPreference p = (HiListPreference) pref(settings, key);
            // Index of the last entry; choosing it for every key gives the read-back below one
            // known value per key.
            int last = p.getEntryValues().length - 1;
            tap(settings, key);
            ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView01);
            shadowOf(choices).performItemClick(last);
            AppRun.settle(1000);
            String value = p.getEntryValues()[last].toString();
            assertEquals(key, value, p.getValue());
            // The video_resolution value joins resolution and frame rate with an underscore, so
            // the camera's two settings are joined the same way before comparing.
            String camera = key.equals("video_resolution")
                    ? AppRun.camera.setting("videoresolution") + "_" + AppRun.camera.setting("framerate")
                    : AppRun.camera.setting(cameraKey(key));
            assertEquals(key, value, camera);
        }
        for (String key : CHECKS) {
            CheckBoxPreference p = (CheckBoxPreference) pref(settings, key);
            boolean was = p.isChecked();
            tap(settings, key);
            AppRun.settle(500);
            assertEquals(key, !was, p.isChecked());
            // The camera holds check settings as the strings 1 and 0.
            assertEquals(key, !was ? "1" : "0", AppRun.camera.setting(cameraKey(key)));
        }

        // read back: a new settings screen, with the app's own copy gone, shows what the camera holds
        settings.finish();
        G.dv = new DV();
        G.dv.setIP("127.0.0.1");
        PreferActivity again = openSettings();
        AppRun.settle(1000);
        for (String key : LISTS) {
            HiListPreference p = (HiListPreference) pref(again, key);
            assertEquals(key, p.getEntryValues()[p.getEntryValues().length - 1], p.getValue());
        }
        for (String key : CHECKS) {
            // Each box must match the camera's value, where only the string 1 counts as checked.
            assertEquals(key, ((CheckBoxPreference) pref(again, key)).isChecked(), "1".equals(AppRun.camera.setting(cameraKey(key))));
        }
    }

    @Test
    public void formatAndDeleteAllEmptyTheCard() throws Exception {
        PreferActivity settings = openSettings();
        for (String key : new String[] {"format_sd_card", "delete_all_files"}) {
            // The file is created again before each action, so each one must empty the card by
            // itself.
            assertTrue(new File(AppRun.sdCard, "DV_00001.JPG").createNewFile());
            confirm(settings, key);
            assertEquals(key, 0, AppRun.sdCard.list().length);
            assertEquals(settings.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void setTimeSetsTheCameraClock() throws Exception {
        // The camera clock starts a day behind (86400000 ms). After the set it must be within 5 s
        // of the phone's clock.
        AppRun.camera.clockOffset = -86400000L;
        PreferActivity settings = openSettings();
        confirm(settings, "set_datetime");
        assertTrue(Math.abs(AppRun.camera.clockOffset) < 5000);
        assertEquals(settings.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCardOrAnswerNothingChanges() throws Exception {
        // With no card reported, the format row is refused with a toast and the planted file must
        // remain.
        AppRun.camera.sdInserted = false;
        PreferActivity settings = openSettings();
        assertTrue(new File(AppRun.sdCard, "DV_00001.JPG").createNewFile());
        tap(settings, "format_sd_card");
        assertEquals(settings.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppRun.sdCard.list().length);

        CheckBoxPreference audio = (CheckBoxPreference) pref(settings, "audio_codec");
        boolean was = audio.isChecked();
        // Stopping the camera makes the toggle's request fail. The box must keep its old state and
        // not show a change the camera never took.
        AppRun.camera.stop();
        tap(settings, "audio_codec");
        AppRun.settle(1000);
        assertEquals(settings.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(was, audio.isChecked());
    }

    @Test
    public void factoryResetRestoresTheCameraAndReturnsToDeviceManagement() throws Exception {
        // Flip is set on the app's DV before the screen opens, and after the reset the camera must
        // report imageupsidedown as 0.
        G.dv.setFlip(true);
        PreferActivity settings = openSettings();
        confirm(settings, "restore_settings");
        assertEquals("0", AppRun.camera.setting("imageupsidedown"));
        // The reset ends by starting device management.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(DeviceManageActivity.class.getName(), next.getComponent().getClassName());
    }
}
