/*
 * Tests sending the connected camera to a home WLAN from device management. setUp builds the
 * shared state: the phone is on the home network and both networks are in the scan. It starts the
 * app, taps the camera cell and joins with its key, then long-presses the cell and confirms, which
 * opens WifiDeviceActivity. Each test picks the home row, gives a key and answers the join as the
 * phone's Wi-Fi would. tearDown withdraws any announced media server and terminates G.dmc before
 * AppRun's own teardown.
 */
package com.selnelor.dv.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.Wifilinkfrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending the camera the phone is on to the home WLAN, from device management's long press. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceActivityTest {
    private static final String HOME_KEY = "homekey123";

    private DeviceManageActivity dm;
    private WifiDeviceActivity wifi;
    /**
     * -1 means no media server was announced; tearDown calls byebye only for a handle that was
     * set.
     */
    private int dms = -1;

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
        // The user joined the camera through the app, then came back to device management.
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        AppRun.scan(AppRun.CAMERA_SSID, AppRun.HOME_SSID);
        dm = AppRun.startApp();
        GridView grid = (GridView) dm.findViewById(R.id.gvDeviceList);
        // Tapping the first cell starts the join, and the settle lets the key prompt appear before
        // typeKey fills it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppRun.settle(200);
        AppRun.typeKey(dm, AppRun.CAMERA_KEY);
        AppRun.answerJoin(AppRun.CAMERA_SSID, AppRun.CAMERA_KEY);
        // The live screen that the join started is taken off the queue, so the later next call
        // finds WifiDeviceActivity.
        shadowOf(dm).getNextStartedActivity(); // the camera's live screen, left again

        // The long-press listener is invoked directly with the first cell at position 0, and the
        // dialog's OK then confirms.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        AppRun.settle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        wifi = AppRun.next(dm, WifiDeviceActivity.class);
    }

    @After
    public void tearDown() {
        if (dms >= 0) {
            DlnaUniswitch.getInstance().byebye(dms);
        }
        G.dmc.terminate();
        AppRun.tearDown();
    }

    /**
     * Rows are the ViewGroup children of device_column, whose first child holds the SSID; other
     * children are skipped. A missing SSID fails with the whole screen text, to help diagnose the
     * failure.
     */
    private View row(String ssid) {
        ViewGroup column = (ViewGroup) wifi.findViewById(R.id.device_column);
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof ViewGroup
                    && ssid.equals(((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError(ssid + " is not listed: " + AppRun.screen(wifi));
    }

    private Dialog linkDialog() {
        for (Fragment fragment : wifi.getFragmentManager().getFragments()) {
            // Only a Wifilinkfrag whose dialog is showing counts, so a fragment left from an
            // earlier tap is skipped.
            if (fragment instanceof Wifilinkfrag && ((Wifilinkfrag) fragment).getDialog().isShowing()) {
                return ((Wifilinkfrag) fragment).getDialog();
            }
        }
        throw new AssertionError("no link dialog");
    }

    @Test
    public void theCameraJoinsTheHomeWlanAndIsThenFoundThere() throws Exception {
        String screen = AppRun.screen(wifi);
        // The camera's own SSID must not be offered as a target.
        assertFalse(screen, screen.contains(AppRun.CAMERA_SSID));
        row(AppRun.HOME_SSID).performClick();
        AppRun.settle(200);
        AppRun.typeKey(wifi, HOME_KEY);

        // Typing the key sends station mode, the home SSID and the key to the camera at once. The
        // activity stays open until the phone reports the join.
        assertEquals("sta", AppRun.camera.setting("wifimode"));
        assertEquals(AppRun.HOME_SSID, AppRun.camera.setting("stassid"));
        assertEquals(HOME_KEY, AppRun.camera.setting("stapassword"));
        assertFalse(wifi.isFinishing());
        AppRun.answerJoin(AppRun.HOME_SSID, HOME_KEY);
        assertTrue(wifi.isFinishing());
        // Success also stores the key under the home SSID for later connects.
        assertEquals(HOME_KEY, new HiWifiManager(wifi).getDevicePassword(AppRun.HOME_SSID));

        // On the home LAN the camera announces itself as a media server; device management lists it.
        dms = DlnaUniswitch.getInstance().announceMediaServer("himc_on_home_lan", "ActionCam", "127.0.0.1");
        AppRun.settle(300);
        assertTrue(AppRun.screen(dm), AppRun.screen(dm).contains("himc_on_home_lan"));
    }

    @Test
    public void aSavedHomeWlanConnectsFromItsDetailsOrIsForgotten() throws Exception {
        new HiWifiManager(wifi).saveDeviceInfo(AppRun.HOME_SSID, HOME_KEY);
        // The rescan redraws the rows, so the saved key shows as verify_password_yes in the row's
        // second text view.
        wifi.findViewById(R.id.ibScanWifi).performClick();
        TextView state = (TextView) ((ViewGroup) row(AppRun.HOME_SSID)).getChildAt(1);
        assertEquals(wifi.getString(R.string.verify_password_yes), state.getText().toString());

        row(AppRun.HOME_SSID).performClick();
        AppRun.settle(200);
        // Forget removes the stored key for that SSID.
        linkDialog().findViewById(R.id.ibforget).performClick();
        AppRun.settle(200);
        assertNull(new HiWifiManager(wifi).getDevicePassword(AppRun.HOME_SSID));

        // The key is saved again and the list rescanned, so the row and its dialog reflect the
        // saved key.
        new HiWifiManager(wifi).saveDeviceInfo(AppRun.HOME_SSID, HOME_KEY);
        wifi.findViewById(R.id.ibScanWifi).performClick();
        row(AppRun.HOME_SSID).performClick();
        AppRun.settle(200);
        // Connect uses the stored key without any typing, as the camera's stapassword shows.
        linkDialog().findViewById(R.id.ibConnect).performClick();
        AppRun.settle(200);
        assertEquals(HOME_KEY, AppRun.camera.setting("stapassword"));
        AppRun.answerJoin(AppRun.HOME_SSID, HOME_KEY);
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void aRefusedHomeKeyFailsAfterTheWait() throws Exception {
        row(AppRun.HOME_SSID).performClick();
        AppRun.settle(200);
        // The wrong key is still sent, and scanning stays disabled while the join is pending.
        AppRun.typeKey(wifi, "wrongkey1");
        assertFalse(wifi.findViewById(R.id.ibScanWifi).isEnabled());
        // The phone joins only with the real key, which differs from the one sent, so no success
        // arrives. After 15.5 s the failure toast shows, the screen stays open and scanning is
        // enabled again.
        AppRun.answerJoin(AppRun.HOME_SSID, HOME_KEY);
        AppRun.settle(15500);

        assertEquals(wifi.getString(R.string.wifi_connect_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(wifi.isFinishing());
        assertTrue(wifi.findViewById(R.id.ibScanWifi).isEnabled());
    }
}
