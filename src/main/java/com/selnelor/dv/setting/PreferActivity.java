/*
 * Runs the camera settings screen: an activity hosts a preference fragment that mirrors the device
 * settings held in G.dv.prefer and sends each change to the device. The fragment first fills its
 * controls from the cached values, then reloads them from the device on a worker thread and
 * refills them through the main-thread handler. Each user change or confirmed action runs as a
 * device call on one background HandlerThread, which posts a message whose what is an ID_ code and
 * whose arg1 is the result. The handler applies the new value to both the control and G.dv.prefer
 * only when arg1 is 0; otherwise it shows a failure toast. The activity also registers a receiver
 * for device event broadcasts from onStart to onStop, and a Wi-Fi disconnect receiver from
 * onResume to onStop.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.ui.CustomDialog_Progress;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

/**
 * Hosts SettingsFragment inside android.R.id.content and owns the two broadcast receivers, whose
 * registration is tied to the activity lifecycle.
 */
public class PreferActivity extends Activity
{
    /**
     * Each ID_ value becomes the what code of a result message for the fragment's handler, so
     * every one must stay below MSG_REFRESH_UI; the handler sends any what under 100 to the
     * set-result branch and 100 or more to the regular branch.
     */
    private static final int ID_AUDIO_CODEC = 5;
    private static final int ID_AUTO_SHUTDOWN = 18;
    private static final int ID_BOOT_ACTION = 19;
    private static final int ID_BUZZER_PROMPT = 21;
    private static final int ID_DELETE_ALL_FILES = 14;
    private static final int ID_FIELD_OF_VIEW = 3;
    private static final int ID_FORMAT_SD_CARD = 15;
    private static final int ID_FRAME_RATE = 2;
    private static final int ID_IMAGE_UPSIDEDOWN = 11;
    private static final int ID_LED_FLICKER = 20;
    private static final int ID_LOOP_RECORD = 6;
    private static final int ID_PHOTO_RESOLUTION = 7;
    private static final int ID_POWERON_UI_MODE = 30;
    private static final int ID_RESTORE_SETTINGS = 23;
    private static final int ID_SCREEN_AUTO_SLEEP = 28;
    private static final int ID_SCREEN_BRIGHTNESS = 29;
    private static final int ID_SET_DATETIME = 22;
    private static final int ID_SPOT_METERING = 12;
    private static final int ID_TIME_TAG = 13;
    private static final int ID_VIDEO_MODE = 4;
    private static final int ID_VIDEO_RESOLUTION = 1;
    /**
     * The only what code at or above 100 that handleRegularMsg acts on; it makes setPreferValues
     * reload every control from G.dv.prefer.
     */
    private static final int MSG_REFRESH_UI = 100;
    private static final String TAG = "PreferActivity";
    /**
     * Created and registered in onStart, and unregistered and set back to null in onStop, so each
     * start/stop pair registers exactly one instance.
     */
    private MessageReceiver messageReceiver = null;
    /**
     * Stays null until onResume registers it, and is set back to null in onStop so that the next
     * onResume registers a fresh one.
     */
    private WifiDisconnectReceiver disconnectReceiver;

    /**
     * Turns the int "event" extra of a com.selnelor.dv.MESSAGE_ACTION broadcast into a short toast
     * by using the event number as an index into aEventRes.
     */
    static class MessageReceiver extends BroadcastReceiver
    {
        /**
         * The position in this array is the event number, so entries must stay in this order;
         * there are 19 entries, indices 0 to 18.
         */
        final int[] aEventRes = new int[] {
                R.string.event_normal,
                R.string.event_record_space_full,
                R.string.event_record_error,
                R.string.event_snapshot_space_full,
                R.string.event_snapshot_error,
                R.string.event_sdcard_not_exist,
                R.string.event_sdcard_error,
                R.string.event_chip_temperature_high,
                R.string.event_battery_temperature_high,
                R.string.event_low_power,
                R.string.event_usb_connected,
                R.string.event_shutdown,
                R.string.event_usb_disconnected,
                R.string.event_chip_temperature_alarm,
                R.string.event_battery_temperature_alarm,
                R.string.event_low_power_alarm,
                R.string.event_sdcard_mounted,
                R.string.event_ac_on,
                R.string.event_ac_off,
        };

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without the extra yields -1, which the range test below filters out.
            int event = intent.getIntExtra("event", -1);
            // Only indices 1 to 18 show a toast, which keeps the index inside the 19-entry array;
            // 0 (event_normal) and 16 (event_sdcard_mounted) are skipped. For example, event 9
            // shows event_low_power, while event 19 or -1 shows nothing.
            if (event > 0 && event < 19 && (event != 16))
            {
                Toast.makeText(context, aEventRes[event], Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Replaces the action bar title with the setting_actionbar layout, whose back area closes the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            View mTitleView = LayoutInflater.from(this).inflate(R.layout.setting_actionbar, null);
            actionBar.setCustomView(
                    mTitleView, param);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // R.id.actionback belongs to the inflated action bar view, so this lookup relies on the
        // custom view having been set just above.
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.actionback);
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Records the current Wi-Fi SSID in G.dv.prefer, shows a new SettingsFragment, and registers
     * the device event receiver.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // MODIFY CURRENT WIFI SSID
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // WifiInfo returns the SSID wrapped in double quotes when it can be read as text, so those
        // quotes are removed before the value is stored. For example, "\"Cam\"" becomes "Cam".
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid != null)
        {
            if (ssid.startsWith("\"") && ssid.endsWith("\""))
                ssid = ssid.substring(1, ssid.length() - 1);
            G.dv.prefer.wifiSSID = ssid;
        }

        // Runs on every start, so each return from the stopped state builds a new
        // SettingsFragment, which reloads the device settings in its onCreate.
        getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        // 消息接收器
        messageReceiver = new MessageReceiver();
        // The action string must match what the sender broadcasts; the receiver stays registered
        // until onStop.
        IntentFilter messageFilter = new IntentFilter("com.selnelor.dv.MESSAGE_ACTION");
        registerReceiver(messageReceiver, messageFilter);
    }
    /**
     * The null check keeps a resume that follows a pause, but no stop, from registering a second
     * disconnect receiver.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // 创建一个WIFI断开连接广播接收器
        if (disconnectReceiver == null)
        {
            // Listens both for Wi-Fi network state changes and for the app's DV_ISALIVE_ACTION
            // broadcast, under a single registration.
            disconnectReceiver = new WifiDisconnectReceiver(this);
            IntentFilter disWifiFilterDisconnectReceiver = new IntentFilter(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION);
            disWifiFilterDisconnectReceiver.addAction("com.selnelor.dv.DV_ISALIVE_ACTION");
            registerReceiver(disconnectReceiver, disWifiFilterDisconnectReceiver);
        }

    }
    /**
     * Leaves both receivers registered, so events keep arriving while the activity is only paused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

    }
    /**
     * Undoes the registrations made in onStart and onResume before the activity stops; the null
     * checks keep a receiver from being unregistered twice.
     */
    @Override
    protected void onStop()
    {
        if (messageReceiver != null)
        {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        // 取消注册Disconnect广播接收器
        if (disconnectReceiver != null)
        {
            // release is called while the receiver is still registered, and only then is it
            // unregistered and dropped.
            disconnectReceiver.release();
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
        super.onStop();
    }

    /**
     * Preference UI for the device settings. It binds the XML preferences to fields, fills them
     * from G.dv.prefer, and routes changes through mBackgroundHandler and back to the main-thread
     * handler.
     */
    public static class SettingsFragment extends PreferenceFragment
    {
        /**
         * Backed by mHandlerThread, so device calls run one at a time in the order they were
         * posted, and never on the main thread.
         */
        private Handler mBackgroundHandler;
        private HandlerThread mHandlerThread;

        /**
         * Each field is bound by key in findPrefers and must be non-null before setPreferValues or
         * setChangeListeners run. The values hold strings, so numeric settings are converted with
         * Integer.toString and Integer.parseInt.
         */
        private HiListPreference lpVideoResolution;
        private HiListPreference lpFieldOfView;
        private HiListPreference lpVideoMode;
        private CheckBoxPreference cbpAudioCodec;
        private CheckBoxPreference cbpLoopRecord;
        private CheckBoxPreference cbpImageUpsideDown;
        private CheckBoxPreference cbpTimeTag;
        private CheckBoxPreference cbpSpotMetering;
        private CheckBoxPreference cbpBuzzerPrompt;
        private CheckBoxPreference cbpLedFlicker;
        private Preference pDeleteAllFiles;
        private Preference pFormatSdCard;
        private HiListPreference lpAutoShutdown; // 自动关机
        private HiListPreference lpScreenAutoSleep; // 屏幕自动休眠
        private HiListPreference lpScreenBrightness; // 屏幕亮度
        private HiListPreference lpPoweronUiMode; // 设备上电后启动界面
        private HiListPreference lpBootAction;
        private Preference pSetDateTime;
        private Preference pRestoreSettings;
        private Preference pModifyDvName;                           // 修改设备名称

        /**
         * The order matters: the XML must be inflated before findPrefers can bind fields, and the
         * fields must be bound before they are filled and given listeners. The background thread
         * is created here, before any click can reach a listener that posts to it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferences);
            PreferenceScreen ps = getPreferenceScreen();

            // Styles the whole tree, starting from the root screen.
            setLayoutResource(ps);

            findPrefers();
            setPreferValues();
            setChangeListeners();

            // Shows the cached values at once, then replaces them with the device's values when
            // MSG_REFRESH_UI arrives.
            GetPreferenceAndRefreshUI getPreferenceAndRefreshUI = new GetPreferenceAndRefreshUI();
            getPreferenceAndRefreshUI.start();

            // A single long-lived thread for every device setting call; onDestroy ends it.
            mHandlerThread = new HandlerThread("Thread for Setting CGI");
            mHandlerThread.start();
            mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        }

        /**
         * Nested PreferenceScreens open as dialogs. After super has shown one, its dialog is given
         * the custom action bar and the dialog background colour. Returning false reports the
         * click as not handled here.
         */
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen ps, Preference p)
        {
            super.onPreferenceTreeClick(ps, p);
            if (p instanceof PreferenceScreen)
            {
                initializeActionBar((PreferenceScreen) p);
                setBackgroundColor((PreferenceScreen) p);
            }
            return false;
        }

        /**
         * Does nothing if the screen has no dialog yet, or if the dialog has no android.R.id.list
         * view.
         */
        public void setBackgroundColor(PreferenceScreen preferenceScreen)
        {
            final Dialog preferenceDialog = preferenceScreen.getDialog();
            if (preferenceDialog != null)
            {
                final View listView = preferenceDialog.findViewById(android.R.id.list);
                if (listView != null)
                {
                    listView.setBackgroundColor(getResources().getColor(R.color.dialog_background));
                }
            }
        }

        /**
         * Gives a nested screen's dialog the same custom action bar as the activity, titled with
         * the screen's title, whose back area dismisses only that dialog. It is static because it
         * uses only the screen it is passed.
         */
        public static void initializeActionBar(PreferenceScreen preferenceScreen) {
            final Dialog dialog = preferenceScreen.getDialog();
            if (dialog != null)
            {
                // Inialize the action bar
                ActionBar actionBar = dialog.getActionBar();

                ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
                // The title view and back area are found in the dialog after the custom view is
                // set, so R.id.tv and R.id.actionback must exist in setting_actionbar.
                View mTitleView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.setting_actionbar, null);
                actionBar.setCustomView(
                        mTitleView, param);

                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setDisplayShowCustomEnabled(true);
                TextView tv = (TextView) dialog.findViewById(R.id.tv);
                CharSequence title = preferenceScreen.getTitle();
                tv.setText(title);
                LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.actionback);
                linearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
            }
        }

        /**
         * Stops the worker looper and clears anything still queued on mBackgroundHandler when the
         * fragment is destroyed.
         */
        @Override
        public void onDestroy()
        {
            super.onDestroy();
            mHandlerThread.quit();
            mBackgroundHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Walks the preference tree recursively. Screens get preference_screen and categories get
         * preference_category, and both recurse into their children; every other preference gets
         * the plain preference layout.
         */
        private void setLayoutResource(Preference p)
        {
            if (p instanceof PreferenceScreen)
            {
                PreferenceScreen ps = (PreferenceScreen) p;
                ps.setLayoutResource(R.layout.preference_screen);

                // A screen's dialog exists only once it has been opened, so on the first pass from
                // onCreate this branch is usually skipped; when it runs, it clears the list's left
                // and right padding.
                final Dialog preferenceDialog = ps.getDialog();
                if (preferenceDialog != null)
                {
                    final View listView = preferenceDialog.findViewById(android.R.id.list);
                    if (listView != null)
                    {
                        Log.d(TAG, "test ....n");
                        listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
                    }
                }

                // 递归设置每一级的LayoutResource
                int cnt = ps.getPreferenceCount();
                Log.w("preference_screen", Integer.toString(cnt));
                // The loop reuses parameter p for each child. This is harmless because p is not
                // read again in this branch after the cast.
                for (int i = 0; i < cnt; i++)
                {
                    p = ps.getPreference(i);
                    setLayoutResource(p);
                }
            }
            else if (p instanceof PreferenceCategory)
            {
                PreferenceCategory pc = (PreferenceCategory) p;
                pc.setLayoutResource(R.layout.preference_category);
                int cnt = pc.getPreferenceCount();
                Log.w("PreferenceCategory", Integer.toString(cnt));
                for (int i = 0; i < cnt; i++)
                {
                    p = pc.getPreference(i);
                    setLayoutResource(p);
                }
            }
            else
            {
                // Leaf preferences such as list and checkbox items take this branch.
                p.setLayoutResource(R.layout.preference);
            }
        }

        /**
         * Only the four action items (delete all files, format SD card, set date/time, restore
         * settings) use the click listener; the value settings share a single change listener.
         * pModifyDvName receives no listener here.
         */
        private void setChangeListeners()
        {
            // One instance of each is shared across preferences; ChangeListener tells them apart
            // by key, and ClickListener by key and its msgID field.
            ChangeListener changeListener = new ChangeListener();
            ClickListener clickListener = new ClickListener();
            lpVideoResolution.setOnPreferenceChangeListener(changeListener);
            lpFieldOfView.setOnPreferenceChangeListener(changeListener);
            lpVideoMode.setOnPreferenceChangeListener(changeListener);
            cbpAudioCodec.setOnPreferenceChangeListener(changeListener);
            cbpLoopRecord.setOnPreferenceChangeListener(changeListener);
            cbpImageUpsideDown.setOnPreferenceChangeListener(changeListener);
            cbpSpotMetering.setOnPreferenceChangeListener(changeListener);
            cbpTimeTag.setOnPreferenceChangeListener(changeListener);
            pDeleteAllFiles.setOnPreferenceClickListener(clickListener);
            pFormatSdCard.setOnPreferenceClickListener(clickListener);
            lpAutoShutdown.setOnPreferenceChangeListener(changeListener);
            lpScreenAutoSleep.setOnPreferenceChangeListener(changeListener);
            lpScreenBrightness.setOnPreferenceChangeListener(changeListener);
            lpBootAction.setOnPreferenceChangeListener(changeListener);
            lpPoweronUiMode.setOnPreferenceChangeListener(changeListener);
            cbpLedFlicker.setOnPreferenceChangeListener(changeListener);
            cbpBuzzerPrompt.setOnPreferenceChangeListener(changeListener);
            pSetDateTime.setOnPreferenceClickListener(clickListener);
            pRestoreSettings.setOnPreferenceClickListener(clickListener);
        } // END OF setChangeLisener

        /**
         * Each key must match the XML; the casts require that the video, field-of-view and device
         * list keys are HiListPreference and the toggles are CheckBoxPreference.
         */
        private void findPrefers()
        {
            lpVideoResolution = (HiListPreference) findPreference("video_resolution");
            lpFieldOfView = (HiListPreference) findPreference("field_of_view");
            lpVideoMode = (HiListPreference) findPreference("video_mode");
            cbpAudioCodec = (CheckBoxPreference) findPreference("audio_codec");
            cbpLoopRecord = (CheckBoxPreference) findPreference("loop_record");
            cbpImageUpsideDown = (CheckBoxPreference) findPreference("image_upsidedown");
            cbpSpotMetering = (CheckBoxPreference) findPreference("spot_metering");
            cbpTimeTag = (CheckBoxPreference) findPreference("time_tag");
            pDeleteAllFiles = findPreference("delete_all_files");
            pFormatSdCard = findPreference("format_sd_card");

            lpAutoShutdown = (HiListPreference) findPreference("auto_shutdown"); // 自动关机
            lpScreenAutoSleep = (HiListPreference) findPreference("screen_auto_sleep"); // 屏幕自动休眠
            lpScreenBrightness = (HiListPreference) findPreference("screen_brightness"); // 屏幕亮度
            lpPoweronUiMode = (HiListPreference) findPreference("poweron_ui_mode"); // 设备上电后启动界面
            lpBootAction = (HiListPreference)findPreference("boot_action");
            cbpLedFlicker = (CheckBoxPreference) findPreference("led_flicker");
            cbpBuzzerPrompt = (CheckBoxPreference) findPreference("buzzer_prompt");
            pSetDateTime = findPreference("set_datetime");
            pRestoreSettings = findPreference("restore_settings");
            pModifyDvName = findPreference("modify_dv_name");

            // The modify-name item stays only when the device IP equals G.DEFAULTE_IP; for any
            // other IP it is removed from the root screen.
            if (!G.dv.ip.equals(G.DEFAULTE_IP))
            {
                getPreferenceScreen().removePreference(pModifyDvName);
            }
        }

        /**
         * Copies every cached value from G.dv.prefer into its control. It runs once from onCreate
         * and again from the handler on MSG_REFRESH_UI after the remote reload.
         */
        private void setPreferValues()
        {
            // This must run before the resolution value is set: it installs the entry list for the
            // current mode and type, and it also rewrites G.dv.prefer.frameRate to suit the mode.
            updateVideoResolutionDataSource(G.dv.prefer.videoMode, G.dv.deviceAttr.type);
            // Resolution list values combine the resolution and frame rate as "res_frame"; for
            // example, resolution "R" at rate "25" becomes "R_25". A pair that is not in the
            // current list leaves no entry selected.
            lpVideoResolution.setValue(G.dv.prefer.videoResolution + "_" + G.dv.prefer.frameRate);
            // Only logs the entries; the count comes from the values array, so the two arrays are
            // expected to be the same length.
            int nEntires = lpVideoResolution.getEntryValues().length;
            CharSequence[] entries = lpVideoResolution.getEntries();
            for (int i = 0; i < nEntires; i++) {
                Log.d(TAG, "enters[i]=" + entries[i]);
            }
            lpVideoMode.setValue(G.dv.prefer.videoMode);
            lpFieldOfView.setValue(G.dv.prefer.fieldOfView);
            cbpAudioCodec.setChecked(G.dv.prefer.audioCodec);
            cbpLoopRecord.setChecked(G.dv.prefer.loopRecord);
            cbpImageUpsideDown.setChecked(G.dv.prefer.imageUpsidedown);
            cbpSpotMetering.setChecked(G.dv.prefer.spotMetering);
            cbpTimeTag.setChecked(G.dv.prefer.timeTag);
            lpAutoShutdown.setValue(G.dv.prefer.autoShutdown);
            // Screen sleep, brightness and power-on UI mode are ints in G.dv.prefer but strings in
            // their list preferences.
            lpScreenAutoSleep.setValue(Integer.toString(G.dv.prefer.screenAutoSleep));
            lpScreenBrightness.setValue(Integer.toString(G.dv.prefer.screenBrightness));
            lpPoweronUiMode.setValue(Integer.toString(G.dv.prefer.powerOnUiMode));
            lpBootAction.setValue(G.dv.prefer.bootAction);
            cbpLedFlicker.setChecked(G.dv.prefer.ledFlicker);
            cbpBuzzerPrompt.setChecked(G.dv.prefer.buzzerPrompt);
        }

        /**
         * Chooses among four resolution lists by device type and video mode, then changes the
         * cached frame rate to match the mode.
         */
        private void updateVideoResolutionDataSource(String videoMode, String sensorType)
        {
            // Only the type string "117" selects the _117 arrays; any other type falls through to
            // the _34220 arrays.
            if (sensorType.equals("117")) // 117
            {
                if (videoMode.equals("NTSC"))
                {
                    lpVideoResolution.setEntries(R.array.video_resolution_entries_ntsc_117);
                    lpVideoResolution.setEntryValues(R.array.video_resolution_values_ntsc_117);
                }
                else
                {
                    lpVideoResolution.setEntries(R.array.video_resolution_entries_pal_117);
                    lpVideoResolution.setEntryValues(R.array.video_resolution_values_pal_117);
                }
            }
            else // 34220
            {
                if (videoMode.equals("NTSC"))
                {
                    lpVideoResolution.setEntries(R.array.video_resolution_entries_ntsc_34220);
                    lpVideoResolution.setEntryValues(R.array.video_resolution_values_ntsc_34220);
                }
                else
                {
                    lpVideoResolution.setEntries(R.array.video_resolution_entries_pal_34220);
                    lpVideoResolution.setEntryValues(R.array.video_resolution_values_pal_34220);
                }
            }
            // Writes directly to the shared preference cache, so every call, including the one
            // made when the mode changes, may change the frame rate used for the next resolution
            // value.
            G.dv.prefer.frameRate = updateFrameRateByMode(G.dv.prefer.frameRate, videoMode);
        }

        /**
         * Keeps the frame-rate multiple and swaps the base between 25 (PAL) and 30 (NTSC). For
         * example, "60" divides by 30 to give multiple 2, so PAL gives "50"; "50" divides by 25 to
         * give 2, so NTSC gives "60".
         */
        private String updateFrameRateByMode(String frameRate, String newMode)
        {
            // Non-numeric input, such as an empty string, returns "30" from the catch block below.
            int iFrameRate = 30;
            try
            {
                iFrameRate = Integer.parseInt(frameRate);
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
                return Integer.toString(30);
            }

            int multiple;
            // A multiple of 25 is checked first, so 150, which divides by both, gives multiple 6
            // and becomes 180 in NTSC or 150 in PAL.
            if (iFrameRate % 25 == 0)
            {
                multiple = iFrameRate / 25;
            }
            else if (iFrameRate % 30 == 0)
            {
                // A rate that divides by neither base, such as 24, returns "30" whatever the mode.
                multiple = iFrameRate / 30;
            }
            else
            {
                return Integer.toString(30);
            }

            // A mode other than "NTSC" or "PAL" leaves the parsed rate unchanged; for example,
            // "25" stays "25".
            if (newMode.equals("NTSC"))
            {
                iFrameRate = 30 * multiple;
            }
            else if (newMode.equals("PAL"))
            {
                iFrameRate = 25 * multiple;
            }

            return Integer.toString(iFrameRate);
        }

        /**
         * Created on the main thread, so it is bound to the main looper. Every result and refresh
         * from the worker threads arrives here, where it may touch views.
         */
        final Handler handler = new Handler() // 用于修改值后刷新UI
        {
            @Override
            public void handleMessage(android.os.Message msg)
            {
                // Any message closes the progress dialog that format or delete opened, whether the
                // result was success, failure or a refresh.
                if (progressdlg != null)
                {
                    progressdlg.dismiss();
                }
                // This relies on every ID_ code being below MSG_REFRESH_UI (100).
                if (msg.what < MSG_REFRESH_UI)
                {
                    handleSetResult(SettingsFragment.this,msg);
                }
                else
                {
                    handleRegularMsg(SettingsFragment.this,msg);
                }
                super.handleMessage(msg);
            };

            // The only case handled here is MSG_REFRESH_UI; any other what of 100 or more is
            // ignored.
            private void handleRegularMsg(SettingsFragment activity, Message msg)
            {
                switch (msg.what)
                {
                    case MSG_REFRESH_UI: // 刷新UI
                        activity.setPreferValues();
                        break;
                    default:
                        break;
                }
            }

            // Applies a confirmed device change to both the control and G.dv.prefer, or shows a
            // toast for a one-shot action. Since the change listener returns false, this is the
            // only place a user's choice appears in the UI.
            private void handleSetResult(SettingsFragment activity, Message msg)
            {
                // Results that arrive after the fragment has left its activity are dropped,
                // because the toast and intents need a Context.
                if (activity == null || activity.getActivity() == null) return;
                // Any non-zero arg1 is a failure, and neither the control nor the cache changes.
                // Messages whose key matched no case keep the preset -1 and also end here.
                if (msg.arg1 != 0)
                {
                    Toast.makeText(activity.getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                switch (msg.what)
                {
                    case ID_SPOT_METERING: // 曝光测光
                        activity.cbpSpotMetering.setChecked((Boolean) msg.obj);
                        G.dv.prefer.spotMetering = (Boolean) msg.obj;
                        break;
                    case ID_TIME_TAG: // 显示时间水印
                        activity.cbpTimeTag.setChecked((Boolean) msg.obj);
                        G.dv.prefer.timeTag = (Boolean) msg.obj;
                        break;
                    case ID_DELETE_ALL_FILES: // 删除所有文件
                        Toast.makeText(activity.getActivity(), R.string.operation_success, Toast.LENGTH_SHORT).show();
                        break;
                    case ID_FORMAT_SD_CARD:
                        Toast.makeText(activity.getActivity(), R.string.operation_success, Toast.LENGTH_SHORT).show();
                        break;
                    case ID_SET_DATETIME: // 设置时间同步
                        Toast.makeText(activity.getActivity(), R.string.operation_success, Toast.LENGTH_SHORT).show();
                        break;
                    case ID_RESTORE_SETTINGS: // 恢复出厂设置
                        // After a factory reset the app returns to DeviceManageActivity; CLEAR_TOP
                        // removes any activities stacked above it, including this one.
                        Intent switchIntentAct = new Intent(getActivity(), DeviceManageActivity.class);
                        switchIntentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(switchIntentAct);
                        break;
                        // A mode change also swaps the resolution list and converts the cached
                        // frame rate. For example, a selection of "R_30" under NTSC becomes "R_25"
                        // under PAL.
                        case ID_VIDEO_MODE: // 视频格式
                            /* PAL,NTSC refresh UI */
                            String vmStr = msg.obj.toString();
                            activity.lpVideoMode.setValue(vmStr);
                            G.dv.prefer.videoMode = vmStr;
                            // This must run before the resolution is reselected below, because it
                            // updates G.dv.prefer.frameRate, which that value is built from.
                            updateVideoResolutionDataSource(vmStr,G.dv.deviceAttr.type);
                            activity.lpVideoResolution.setValue(G.dv.prefer.videoResolution + "_" + G.dv.prefer.frameRate);
                            break;
                        // msg.obj is the "res_frame" list value the user picked; it is split at
                        // its last underscore, so the resolution part may itself contain
                        // underscores. For example, "A_B_30" gives "A_B" and "30".
                        case ID_VIDEO_RESOLUTION:
                            String str = msg.obj.toString();
                            int len = str.lastIndexOf("_");
                            String res = str.substring(0, len);
                            String frame = str.substring(len + 1);
                            G.dv.prefer.videoResolution = res;
                            G.dv.prefer.frameRate = frame;
                            activity.lpVideoResolution.setValue(msg.obj.toString());
                            break;
                        case ID_FIELD_OF_VIEW:
                            activity.lpFieldOfView.setValue(msg.obj.toString());
                            G.dv.prefer.fieldOfView = msg.obj.toString();
                            break;
                        case ID_AUDIO_CODEC: // 音频编码(打开/关闭)
                            activity.cbpAudioCodec.setChecked((Boolean) msg.obj);
                            G.dv.prefer.audioCodec = (Boolean) msg.obj;
                            break;
                        case ID_LOOP_RECORD: // 循环录像(打开/关闭)
                            activity.cbpLoopRecord.setChecked((Boolean) msg.obj);
                            G.dv.prefer.loopRecord = (Boolean) msg.obj;
                            break;
                        case ID_IMAGE_UPSIDEDOWN: // 视频翻转
                            activity.cbpImageUpsideDown.setChecked((Boolean) msg.obj);
                            G.dv.prefer.imageUpsidedown = (Boolean) msg.obj;
                            break;
                        case ID_AUTO_SHUTDOWN: // 自动关机
                            activity.lpAutoShutdown.setValue(msg.obj.toString());
                            G.dv.prefer.autoShutdown = msg.obj.toString();
                            break;
                        case ID_SCREEN_AUTO_SLEEP: // 屏幕自动休眠
                            activity.lpScreenAutoSleep.setValue((String) msg.obj);
                            // The list holds a string, while the cache holds the parsed int; the
                            // value must be a decimal number or parseInt throws.
                            G.dv.prefer.screenAutoSleep = Integer.parseInt((String) msg.obj);
                            ;
                            break;
                        case ID_SCREEN_BRIGHTNESS: // 屏幕亮度
                            activity.lpScreenBrightness.setValue((String) msg.obj);
                            G.dv.prefer.screenBrightness = Integer.parseInt((String) msg.obj);
                            break;
                        case ID_POWERON_UI_MODE: // 设备上电后启动界面
                            activity.lpPoweronUiMode.setValue((String) msg.obj);
                            G.dv.prefer.powerOnUiMode = Integer.parseInt((String) msg.obj);
                            break;
                        case ID_BOOT_ACTION:
                            activity.lpBootAction.setValue(msg.obj.toString());
                            G.dv.prefer.bootAction = msg.obj.toString();
                            break;
                        case ID_LED_FLICKER: // led闪烁
                            activity.cbpLedFlicker.setChecked((Boolean) msg.obj);
                            G.dv.prefer.ledFlicker = (Boolean) msg.obj;
                            break;
                        case ID_BUZZER_PROMPT: // 按键提示音(打开/关闭)
                            activity.cbpBuzzerPrompt.setChecked((Boolean) msg.obj);
                            G.dv.prefer.buzzerPrompt = (Boolean) msg.obj;
                            break;
                        default:
                            break;
                    }
            }
        };

        // ProgressDlg
        private CustomDialog_Progress progressdlg;

        /**
         * Calls loadRemotePreferences off the main thread, then asks the handler to refill the
         * controls on the main thread. If G.dv is null it does nothing, so no refresh is sent.
         */
        class GetPreferenceAndRefreshUI extends Thread
        {
            public GetPreferenceAndRefreshUI()
            {
                super("getPreferenceThread");
            }

            @Override
            public void run()
            {
                if (G.dv == null) return;
                G.dv.loadRemotePreferences();
                // An empty message has arg1 of 0 and what of MSG_REFRESH_UI, so the handler takes
                // the regular branch and calls setPreferValues.
                handler.sendEmptyMessage(MSG_REFRESH_UI);
            }
        }

        /**
         * Sends each changed value to the device on the background thread and reports the result
         * to the handler as a what/arg1 pair, with the new value in obj.
         */
        class ChangeListener implements Preference.OnPreferenceChangeListener
        {
            @Override
            public boolean onPreferenceChange(final Preference p, final Object newValue)
            {
                // The device call is queued rather than made here, so the UI thread returns at
                // once; changes reach the device in the order they were made.
                mBackgroundHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // obtainMessage starts with what 0, so a key that matches no branch below
                        // reaches handleSetResult with what 0 and arg1 -1, and shows the failure
                        // toast.
                        Message msg = handler.obtainMessage();
                        msg.obj = newValue;
                        String v = newValue.toString();
                        String key = p.getKey();
                        // The failure value is preset, so any branch that makes no device call
                        // still reports failure.
                        msg.arg1 = -1;
                        if (key.equals("video_resolution")) // 视频分辨率
                        {
                            // The same "res_frame" split as in handleSetResult; the value must
                            // contain an underscore and a numeric frame part.
                            int len = v.lastIndexOf("_");
                            String res = v.substring(0, len);
                            String frame = v.substring(len + 1);

                            // Resolution and frame rate go to the device in a single call, and the
                            // return code becomes arg1.
                            msg.arg1 = G.dv.setVideoInfo(res, Integer.parseInt(frame));
                            msg.what = ID_VIDEO_RESOLUTION;
                        }
                        else if (key.equals("frame_rate")) // 帧率
                        {
                            msg.arg1 = G.dv.setVideoInfo(G.dv.prefer.videoResolution, Integer.parseInt(v));
                            msg.what = ID_FRAME_RATE;
                        }
                        else if (key.equals("field_of_view")) // 视角
                        {
                            msg.arg1 = G.dv.setViewField(Integer.parseInt(v));
                            msg.what = ID_FIELD_OF_VIEW;
                        }
                        else if (key.equals("video_mode")) // 视频格式
                        {
                            msg.arg1 = G.dv.setVideoMode(v);
                            msg.what = ID_VIDEO_MODE;
                        }
                        else if (key.equals("audio_codec")) // 音频编码
                        {
                            msg.arg1 = G.dv.setAudioEncode((Boolean) newValue);
                            msg.what = ID_AUDIO_CODEC;
                        }
                        else if (key.equals("loop_record")) // 循环录像
                        {
                            msg.arg1 = G.dv.setLoopRecord((Boolean) newValue);
                            msg.what = ID_LOOP_RECORD;
                        }
                        else if (key.equals("photo_resolution")) // 照片分辨率
                        {
                            msg.what = ID_PHOTO_RESOLUTION;
                        }
                        else if (key.equals("image_upsidedown")) // 图像翻转
                        {
                            msg.arg1 = G.dv.setFlip((Boolean) newValue);
                            msg.what = ID_IMAGE_UPSIDEDOWN;
                        }
                        else if (key.equals("spot_metering")) // 点测光
                        {
                            msg.arg1 = G.dv.setSpotMeter((Boolean) newValue);
                            msg.what = ID_SPOT_METERING;
                        }
                        else if (key.equals("time_tag")) // 时间水印
                        {
                            msg.arg1 = G.dv.setTimeOsd((Boolean) newValue);
                            msg.what = ID_TIME_TAG;
                        }
                        else if (key.equals("auto_shutdown")) // 自动关机时间
                        {
                            msg.arg1 = G.dv.setAutoShutdown(Integer.parseInt(v));
                            msg.what = ID_AUTO_SHUTDOWN;
                        }
                        else if (key.equals("boot_action")) // boot_action
                        {
                            msg.arg1 = G.dv.setBootAction(v);
                            msg.what = ID_BOOT_ACTION;
                        }
                        else if (key.equals("screen_auto_sleep")) // 屏幕自动休眠时间
                        {
                            msg.arg1 = G.dv.setScreenAutoSleep(Integer.parseInt(v));
                            msg.what = ID_SCREEN_AUTO_SLEEP;
                        }
                        else if (key.equals("screen_brightness")) // 屏幕亮度
                        {
                            msg.arg1 = G.dv.setScreenBrightness(Integer.parseInt(v));
                            msg.what = ID_SCREEN_BRIGHTNESS;
                        }
                        else if (key.equals("poweron_ui_mode")) // 设备上电后启动界面
                        {
                            msg.arg1 = G.dv.setPowerOnUiMode(Integer.parseInt(v));
                            msg.what = ID_POWERON_UI_MODE;
                        }
                        else if (key.equals("led_flicker")) // 指示灯闪烁
                        {
                            msg.arg1 = G.dv.setLedState((Boolean) newValue);
                            msg.what = ID_LED_FLICKER;
                        }
                        else if (key.equals("buzzer_prompt")) // 蜂鸣器提示音
                        {
                            msg.arg1 = G.dv.setBuzzerState((Boolean) newValue);
                            msg.what = ID_BUZZER_PROMPT;
                        }
                        handler.sendMessage(msg);
                    }
                });
                // Returning false keeps the preference from saving the new value itself; the
                // control changes only when handleSetResult sees a success code.
                return false;
            }
        }

        // 点击事件
        class ClickListener implements Preference.OnPreferenceClickListener
        {
            /**
             * Set by onPreferenceClick just before confirmTips. The OK button and its queued
             * Runnable read it later, at the time they run, so it always holds the most recent
             * click's action.
             */
            int msgID = 0;

            /**
             * Shows a confirm dialog. OK may open a progress dialog and then queues the action
             * chosen by msgID on the background thread; Cancel only dismisses.
             */
            public void confirmTips(final int strTips, int strTitle)
            {
                String strWholeTips;
                // The prompt is areyousure, then the action's title string, then "?".
                strWholeTips = getString(R.string.areyousure) + getString(strTips) + "?";
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());

                builder.setMessage(strWholeTips);
                builder.setTitle(getString(strTitle));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the two SD card actions show a wait dialog; any earlier one is
                        // closed first, so at most one stays open. The handler closes it when the
                        // result message arrives.
                        if (ID_FORMAT_SD_CARD == msgID || ID_DELETE_ALL_FILES == msgID)
                        {
                            if (progressdlg != null)
                            {
                                progressdlg.dismiss();
                            }
                            CustomDialog_Progress.Builder builderProgressDlg = new CustomDialog_Progress.Builder(
                                    getActivity());
                            builderProgressDlg.setTitle(strTips);
                            builderProgressDlg.setMessage(getString(R.string.please_wait));
                            progressdlg = builderProgressDlg.create();
                            progressdlg.show();
                        }
                        mBackgroundHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Message msg = handler.obtainMessage();
                                // The preset -1 means failure unless a case below overwrites it
                                // with the call's return code.
                                msg.arg1 = -1;
                                switch (msgID)
                                {
                                    case ID_DELETE_ALL_FILES: // 删除所有文件
                                        // Delete-all-files and format-SD-card run the same call
                                        // with the same null argument; only the msgID posted with
                                        // the result differs.
                                        msg.arg1 = G.dv.formatSdCard(null);
                                        break;
                                    case ID_FORMAT_SD_CARD: // 格式化SD卡
                                        msg.arg1 = G.dv.formatSdCard(null);
                                        break;
                                    case ID_SET_DATETIME: // 设置时间同步
                                        msg.arg1 = G.dv.setPhoneTime2Camera();
                                        break;
                                    // The reset call's return value is not used; success is
                                    // reported as 0 after a 1000 ms delay, and the early return
                                    // skips the immediate send below.
                                    case ID_RESTORE_SETTINGS: // 恢复出厂设置
                                        G.dv.restoreFactorySettings();
                                        msg.arg1 = 0;
                                        msg.what = msgID;
                                        handler.sendMessageDelayed(msg,1000);
                                        return;
                                    // An unknown msgID posts no message, so no result toast
                                    // appears.
                                    default:
                                        return;
                                }
                                // Each case that breaks out of the switch arrives here and posts
                                // its return code at once.
                                msg.what = msgID;
                                handler.sendMessage(msg);
                            }
                        });
                        // The confirm dialog closes at once, while the queued action may still be
                        // running.
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }

            /**
             * Handles the four action items: SD card actions are refused when there is no card,
             * and every accepted click sets msgID and a prompt before showing the confirm dialog.
             */
            @Override
            public boolean onPreferenceClick(Preference p)
            {
                String key = p.getKey();
                int strTip = 0;

                if (key.equals("format_sd_card") || key.equals("delete_all_files"))
                {
                    // A null sdCardInfo and an sdState of 2 are treated the same: a no-SD-card
                    // toast, and no dialog.
                    if (G.dv.sdCardInfo == null || G.dv.sdCardInfo.sdState == 2) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_sd_card), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                if (key.equals("format_sd_card"))
                {
                    msgID = ID_FORMAT_SD_CARD;
                    strTip = R.string.format_sd_card;
                    // The download cache is cleared as soon as the item is clicked, before
                    // confirmation, so it is cleared even if the user then cancels.
                    FileListManager.clearDownloadCache();
                }
                else if (key.equals("delete_all_files"))
                {
                    strTip = R.string.delete_all_files;
                    msgID = ID_DELETE_ALL_FILES;
                    FileListManager.clearDownloadCache();
                }
                else if (key.equals("restore_settings"))
                {
                    strTip = R.string.restore_settings;
                    msgID = ID_RESTORE_SETTINGS;
                }
                else if (key.equals("set_datetime"))
                {
                    strTip = R.string.set_datetime;
                    msgID = ID_SET_DATETIME;
                }

                // Every key passed by setChangeListeners matches one branch above, so strTip is
                // never left at 0 here.
                confirmTips(strTip, R.string.warning);

                // Returning false leaves the click to default handling after the dialog is shown.
                return false;
            }
        }

    }
}
