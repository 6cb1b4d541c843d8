/*
 * Drives the camera rename flow from start to finish under Robolectric. A key is stored for the
 * camera's SSID, the live screen opens its settings, the modify_dv_name row is clicked through the
 * list adapter, and the rename screen is filled in and applied. The checks then read the camera's
 * settings back, confirm that the old SSID's stored key is gone, and confirm that device
 * management is started next.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.setting.PreferActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Renaming the camera's access point, from the camera settings' modify_dv_name. */
@RunWith(RobolectricTestRunner.class)
public class ModifyWifiActivityTest {
    @Rule
    public final TestRule run = AppRun.rule();

    @Test
    public void renamesTheCameraAccessPointAndForgetsItsOldKey() throws Exception {
        HiWifiManager wifi = new HiWifiManager(AppRun.context());
        // The key is saved first, so the final assertNull shows that the rename removed it rather
        // than that it never existed.
        wifi.saveDeviceInfo(AppRun.CAMERA_SSID, AppRun.CAMERA_KEY);
        MainActivity live = AppRun.openCamera();
        live.findViewById(R.id.layoutFragPort).findViewById(R.id.ivSettings).performClick();
        PreferActivity settings = AppRun.next(live, PreferActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference modify = fragment.findPreference("modify_dv_name");
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Preferences show as list items, so the row is found by comparing each adapter item by
        // identity with the Preference. performItemClick then goes through the list's click
        // handling as a tap would.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == modify) {
                shadowOf(list).performItemClick(i);
            }
        }
        ModifyWifiActivity rename = AppRun.next(settings, ModifyWifiActivity.class);

        EditText name = (EditText) rename.findViewById(R.id.etSSID);
        EditText password = (EditText) rename.findViewById(R.id.etPassword);
        // The name field starts filled. The typed name "garage" reaches the camera's apssid as
        // "himc_garage", so applying adds that prefix.
        assertEquals("test", name.getText().toString());
        password.setText("short");
        // A five-character password keeps Apply disabled, while the ten-character key typed below
        // enables it.
        assertFalse(rename.findViewById(R.id.btnDialogApply).isEnabled());
        name.setText("garage");
        password.setText("garage-key");
        assertTrue(rename.findViewById(R.id.btnDialogApply).isEnabled());
        rename.findViewById(R.id.btnDialogApply).performClick();
        // Gives the apply 1500 ms to reach the camera before its settings are read back.
        AppRun.settle(1500);

        assertEquals("himc_garage", AppRun.camera.setting("apssid"));
        assertEquals("garage-key", AppRun.camera.setting("appassword"));
        assertNull(wifi.getDevicePassword(AppRun.CAMERA_SSID));
        Intent next = shadowOf(rename).getNextStartedActivity();
        assertEquals(DeviceManageActivity.class.getName(), next.getComponent().getClassName());
    }
}
