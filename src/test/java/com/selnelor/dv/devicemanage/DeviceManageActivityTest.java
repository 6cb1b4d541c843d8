/*
 * Robolectric tests drive DeviceManageActivity from the app's start, using AppRun to put the phone
 * on a Wi-Fi network, feed scan results, advance time with settle and answer join attempts. Each
 * test picks grid items by the SSID shown in tvWifiName, then checks the latest toast, the key
 * HiWifiManager has stored, G.dv.ip and the next started activity. The fields dm and dms are
 * shared between the tests and teardown. AppRun.setUp runs before every test; after it, any
 * announced media server is said byebye to, G.dmc is terminated and AppRun.tearDown runs.
 */
package com.selnelor.dv.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.live.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device management from the app's start, on the stand-in camera and the phone's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {
    /**
     * Used both as the announced media server's name and as the label the tests look for in the
     * grid.
     */
    private static final String DMS_NAME = "himc_living_room";

    private DeviceManageActivity dm;
    /**
     * Stays -1 unless a test announces a media server, so tearDown can tell whether there is one
     * to withdraw.
     */
    private int dms = -1;

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        // Only the two announcing tests set dms; every other test skips byebye.
        if (dms >= 0) {
            DlnaUniswitch.getInstance().byebye(dms);
        }
        G.dmc.terminate();
        AppRun.tearDown();
    }

    /**
     * Feeds the same scan both before and after startApp, then settles 300 ms so the grid holds
     * its items before any lookup.
     */
    private void start(String phoneSsid) throws Exception {
        AppRun.phoneOnWifi(phoneSsid);
        AppRun.scan(AppRun.CAMERA_SSID, AppRun.HOME_SSID);
        dm = AppRun.startApp();
        AppRun.scan(AppRun.CAMERA_SSID, AppRun.HOME_SSID);
        AppRun.settle(300);
    }

    private GridView grid() {
        return (GridView) dm.findViewById(R.id.gvDeviceList);
    }

    /**
     * Looks only through the grid's current child views and matches the SSID text exactly. If
     * nothing matches, the AssertionError carries AppRun.screen, so a failing test shows what was
     * actually listed.
     */
    private View item(String ssid) {
        for (int i = 0; i < grid().getChildCount(); i++) {
            View child = grid().getChildAt(i);
            if (ssid.equals(((TextView) child.findViewById(R.id.tvWifiName)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError(ssid + " is not listed: " + AppRun.screen(dm));
    }

    private void tap(String ssid) {
        View item = item(ssid);
        // The position comes from getPositionForView, so the activity's click handler receives the
        // adapter position of the matched view; the id passed is 0.
        grid().performItemClick(item, grid().getPositionForView(item), 0);
        AppRun.settle(200);
    }

    private void longPress(String ssid) {
        View item = item(ssid);
        int position = grid().getPositionForView(item);
        // The long-click listener is called directly with the position passed as both position and
        // id.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), item, position, position);
        AppRun.settle(200);
    }

    private void confirm() {
        // Needs a dialog with btnDialogOK to be the latest one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        AppRun.settle(300);
    }

    /**
     * Reads through a new HiWifiManager, so the check sees the stored key; the refusal and timeout
     * tests expect null when nothing was stored.
     */
    private String savedKey(String ssid) {
        return new HiWifiManager(dm).getDevicePassword(ssid);
    }

    private void startedMainActivity() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so the second call
        // in the password test sees only a newer start.
        Intent next = shadowOf(dm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theScanListsCamerasOnly() throws Exception {
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        dm = AppRun.startApp();
        // Three networks are scanned; only the two that are not the home network should be listed.
        AppRun.scan(AppRun.CAMERA_SSID, AppRun.HOME_SSID, "3516A_old");
        AppRun.settle(300);

        String screen = AppRun.screen(dm);
        assertTrue(screen, screen.contains(AppRun.CAMERA_SSID) && screen.contains("3516A_old"));
        assertFalse(screen, screen.contains(AppRun.HOME_SSID));
        // 2 counts CAMERA_SSID and 3516A_old.
        assertEquals(2, grid().getAdapter().getCount());
    }

    @Test
    public void connectingWithThePasswordSavesItAndOpensTheCamera() throws Exception {
        start(AppRun.HOME_SSID);
        tap(AppRun.CAMERA_SSID);
        AppRun.typeKey(dm, AppRun.CAMERA_KEY);
        AppRun.answerJoin(AppRun.CAMERA_SSID, AppRun.CAMERA_KEY);

        assertEquals(AppRun.CAMERA_KEY, savedKey(AppRun.CAMERA_SSID));
        assertEquals("127.0.0.1", G.dv.ip);
        startedMainActivity();

        // The saved key joins at once the next time.
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        // No key is typed here, so the join can only use the key saved by the first connection.
        tap(AppRun.CAMERA_SSID);
        AppRun.answerJoin(AppRun.CAMERA_SSID, AppRun.CAMERA_KEY);
        startedMainActivity();
    }

    @Test
    public void aWrongPasswordIsRefusedAndNotSaved() throws Exception {
        start(AppRun.HOME_SSID);
        tap(AppRun.CAMERA_SSID);
        AppRun.typeKey(dm, "wrongkey1");
        // The camera side expects CAMERA_KEY while wrongkey1 was typed, so the join is refused.
        AppRun.answerJoin(AppRun.CAMERA_SSID, AppRun.CAMERA_KEY);

        assertEquals(dm.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertNull(savedKey(AppRun.CAMERA_SSID));
        assertNull(shadowOf(dm).getNextStartedActivity());
    }

    @Test
    public void aCameraThatDoesNotAnswerTimesOut() throws Exception {
        start(AppRun.HOME_SSID);
        tap(AppRun.CAMERA_SSID);
        AppRun.typeKey(dm, AppRun.CAMERA_KEY);
        // No answerJoin is given; 13500 ms of settling lets the connection attempt time out.
        AppRun.settle(13500);

        assertEquals(dm.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());
        assertNull(savedKey(AppRun.CAMERA_SSID));
    }

    @Test
    public void aKeyOtherThanBackWhileConnectingLeavesTheScreenOpen() throws Exception {
        start(AppRun.HOME_SSID);
        tap(AppRun.CAMERA_SSID);
        AppRun.typeKey(dm, AppRun.CAMERA_KEY);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // Volume-up goes to the wait dialog; only Back is expected to leave the screen.
        wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(dm.isFinishing());
    }

    @Test
    public void helpShowsHowToAddACamera() throws Exception {
        start(AppRun.HOME_SSID);
        dm.findViewById(R.id.imgHelp).performClick();

        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help dialog's content view has the page as its first child, and the page's first
        // child is its title.
        ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(dm.getString(R.string.add_device), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void refreshSearchesTheHomeLanAndSaysWhenNoCameraIsThere() throws Exception {
        start(AppRun.HOME_SSID);
        dm.findViewById(R.id.imgRefresh).performClick();
        // 15500 ms lets the LAN search end with nothing announced.
        AppRun.settle(15500);

        assertEquals(dm.getString(R.string.no_devices_searched), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraAnnouncedOnTheHomeLanIsListed() throws Exception {
        start(AppRun.HOME_SSID);
        dm.findViewById(R.id.imgRefresh).performClick();
        // The server is announced after refresh has begun searching; its handle goes into dms for
        // tearDown.
        dms = DlnaUniswitch.getInstance().announceMediaServer(DMS_NAME, "ActionCam", "127.0.0.1");
        AppRun.settle(300);

        // item throws if the announced name is not in the grid.
        item(DMS_NAME);
        tap(DMS_NAME);
        assertEquals("127.0.0.1", G.dv.ip);
        startedMainActivity();
    }

    private void back() {
        // Both down and up are sent so the activity sees a full Back press.
        dm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceQuits() throws Exception {
        start(AppRun.HOME_SSID);
        back();
        assertEquals(dm.getString(R.string.press_again_quit), ShadowToast.getTextOfLatestToast());
        // 2100 ms takes the next back past the two-second window.
        AppRun.settle(2100);
        // Two seconds later a single back only warns again.
        back();
        assertFalse(dm.isFinishing());

        // This back falls within two seconds of the previous one, so the activity finishes.
        back();
        assertTrue(dm.isFinishing());
    }

    @Test
    public void longPressOnACameraThePhoneIsNotOnSaysSo() throws Exception {
        start(AppRun.HOME_SSID);
        longPress(AppRun.CAMERA_SSID);

        // The toast is the SSID followed directly by the dv_no_connect text.
        assertEquals(AppRun.CAMERA_SSID + dm.getString(R.string.dv_no_connect),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dm).getNextStartedActivity());
    }

    @Test
    public void longPressOnACameraOnTheHomeLanSendsItBackToItsAccessPoint() throws Exception {
        // The phone joined the camera before; the camera is now on the home LAN under its name.
        new HiWifiManager(AppRun.context()).saveDeviceInfo(AppRun.CAMERA_SSID, AppRun.CAMERA_KEY);
        DV onHomeLan = new DV();
        onHomeLan.ip = "127.0.0.1";
        // 0 is asserted as the success result of setWifiToSta.
        assertEquals(0, onHomeLan.setWifiToSta(AppRun.HOME_SSID, "homekey123"));
        AppRun.phoneOnWifi(AppRun.HOME_SSID);
        // Only the home network is scanned, so the camera is reachable only through the LAN
        // announcement.
        AppRun.scan(AppRun.HOME_SSID);
        dm = AppRun.startApp();
        dm.findViewById(R.id.imgRefresh).performClick();
        dms = DlnaUniswitch.getInstance().announceMediaServer(AppRun.CAMERA_SSID, "ActionCam", "127.0.0.1");
        AppRun.settle(300);

        longPress(AppRun.CAMERA_SSID);
        confirm();
        // After confirming, the camera's wifimode setting must have changed to "ap".
        assertEquals("ap", AppRun.camera.setting("wifimode"));

        // The camera's own access point comes up; the app joins it with the saved key.
        AppRun.scan(AppRun.CAMERA_SSID, AppRun.HOME_SSID);
        AppRun.answerJoin(AppRun.CAMERA_SSID, AppRun.CAMERA_KEY);
        // Once the join with the saved key succeeds, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
