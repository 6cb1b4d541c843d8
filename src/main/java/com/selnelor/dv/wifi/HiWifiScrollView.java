/*
 * Builds a scrolling list of Wi-Fi networks inside the LinearLayout with id device_column and then
 * takes this device through joining the one the user taps. setListScanWifi or setScanWifi add one
 * tappable row per scan result, plus "not in range" rows for SSIDs that HiWifiManager has stored
 * but the scan lacks. Each row keeps its SSID, lock flag and signal as view tags for its click
 * listener, which either connects at once, opens a password dialog or opens a details dialog whose
 * results come back through the private handler. connectDevice calls G.dv.setWifiToSta and
 * reconnects this device, then runWifiConnect polls the supplicant state every 60 ms until success
 * or timeout. setHandler and setActivity(Activity) must be called before rows are built or
 * clicked, since mWifiManager and mActvitity are used without null checks.
 */
package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.Wifilinkfrag;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.ui.Verifydvfrag;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class HiWifiScrollView extends ScrollView {

    private static final String TAG = "HiWifiScrollView";
    private static final int ERROR_VALUE = 10;

    /**
     * Matched as substrings of ScanResult.capabilities; the trailing hyphen keeps WPA- from
     * matching inside WPA2-, where the character after WPA is 2, and is cut off when the label is
     * displayed.
     */
    private static final String ENCRY_WPA = "WPA-";
    private static final String ENCRY_WPA2 = "WPA2-";

    /**
     * Set by setHandler; list building and every click call it without a null check.
     */
    private HiWifiManager mWifiManager;
    private Wifilinkfrag mWifiLink;
    private Wifipasswdinputfrag mWifi_passwdInput;

    private Context mContext;
    /**
     * Density used to turn the dp constants below into pixels.
     */
    private DisplayMetrics mDispalyMetrix;


    /** container of the device rows. */
    private LinearLayout layoutColumn;

    /** height of the break line between devices */
    private static final int DEVICE_MARGIN = 1;
    /**
     * These sizes are dp and are multiplied by density where used, so at density 2.0 the 55 dp row
     * height becomes 110 px; DEVICE_MARGIN above is used unscaled, so the divider is 1 px at any
     * density.
     */
    private static final int BREAK_LINE_LEFT = 30;
    private static final int BREAK_LINE_RIGHT = 4;
    private static final int DEVICE_HEIGHT = 55;
    /**
     * Passed to setTextSize(float), so both text sizes are in sp.
     */
    private static final int DEVICE_TEXT_SIZE = 18;
    private static final int DEVICE_LEFT_MARGIN = 15;
    private static final int DEVICE_RIGHT_MARGIN = 20;
    private static final int BREAK_LINE_TOP = 5;
    private static final int BREAK_LINE_BOTTOM = 5;
    private static final int CHECK_TEXT_SIZE = 14;

    /**
     * Last clicked row; handler case 2 and runWifiConnect update the status TextView inside this
     * view.
     */
    private View mVCurSelect;
    /**
     * SSID of the last clicked row, shared by the click listeners, connectDevice, runWifiConnect
     * and handler case 3.
     */
    private String mstrSSID = "";
    /**
     * Refreshed on each list build and used only to label the connected row.
     */
    private String mstrConnectSSID = "";
    /**
     * Null for an open network, or the text from the password dialog; connectDevice turns null or
     * empty into the saved password or an empty string.
     */
    private String mstrPassWord = "";

    private Verifydvfrag mVerify_dv;
    /**
     * Network id returned by connectNetwork; runWifiConnect accepts a connection only when the
     * current network id equals it.
     */
    private int mNetID;

    /**
     * Owner's handler; it gets an empty message (what 0) after each finished or failed operation
     * and may be null.
     */
    private Handler mHandler;

    /**
     * Message codes for handVerifyDV; 2 to 5 carry the row view in obj.
     */
    private static final int CHECK_POPUP_DLG = 1;

    private static final int CHECK_LINKING = 2;
    private static final int CHECK_GET_IP = 3;
    private static final int CHECK_VERIFY = 4;
    private static final int CHECK_IDENTIFING = 5;

    /**
     * View id of each row's status TextView; every row reuses it, so lookups start from the row
     * view, not from the list.
     */
    private static final int CHECK_PWD_ID = 1;
    /**
     * Used as the postDelayed delay, so polls run 60 ms apart.
     */
    private static final int CHECK_CONNECT_TIMES = 60;

    /**
     * mCountTimeout counts failed polls; 250 polls at 60 ms is about 15 s before the failure
     * toast. Once 100 polls (about 6 s) have passed, a DISCONNECTED or INACTIVE state raises the
     * counter to 250, and the increment on that same poll ends the attempt.
     */
    private static final int MIN_COUNT_TIMEOUT = 100;
    private static final int MAX_COUNT_TIMEOUT = 250;
    private int mCountTimeout = 0;

    private Activity mActvitity;

    public void setHandler(Handler handler, HiWifiManager wifiManager) {
        mHandler = handler;
        this.mWifiManager = wifiManager;
    }

    public void setActivity(Activity activity) {
        this.mActvitity = activity;
    }

    /**
     * Set to true by the success thread in runWifiConnect and read after join to choose between
     * finishing the activity and the failure toast; nothing here resets it to false.
     */
    private boolean mBcheckDV = false;

    /**
     * connectDevice passes false when an attempt starts, and each failure path passes true.
     */
    public static interface OnSetActivity {
        public void setEnable(boolean bEnable);
    }

    private OnSetActivity mOnsetAct;

    public void setActivity(OnSetActivity act) {
        mOnsetAct = act;
    }

    /**
     * Last supplicant state seen, so a state is logged only when it changes.
     */
    private SupplicantState mLastSupplican = null;

    /**
     * The allocated DisplayMetrics is replaced at once by the Resources instance, which all size
     * calculations below use.
     */
    public HiWifiScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        if (mDispalyMetrix == null) {
            mDispalyMetrix = new DisplayMetrics();
        }
        
        mDispalyMetrix = context.getResources().getDisplayMetrics();
        Log.d(TAG, "mDispalyMetrix.density = " + mDispalyMetrix.density);
    }

    /**
     * Appends rows without removing old ones, so clearList must run first when rebuilding; a null
     * list adds nothing, not even the out-of-range rows.
     */
    public void setListScanWifi(List<ScanResult> listScanResult) {
        int i = 0;

        if (listScanResult != null) {
            if (layoutColumn == null) {
                layoutColumn = (LinearLayout) findViewById(R.id.device_column);
            }


            // A null name means no row is labelled as connected.
            mstrConnectSSID = mWifiManager.getConnectWifiName();

            for (i = 0; i < listScanResult.size(); i++) {
                // Skips the network this device is on now if a password is saved for it, and skips
                // every SSID Utility.isCameraWifi accepts; each remaining result gets a row and a
                // divider.
                if (mstrConnectSSID != null
                        && mstrConnectSSID.equals(listScanResult.get(i).SSID)
                        && mWifiManager.getDevicePassword(mstrConnectSSID) != null) {
                    continue;
                }
                /* not show servel Wifies*/
                if (Utility.isCameraWifi(listScanResult.get(i).SSID)) {
                    continue;
                }
                addWifiDevice(listScanResult.get(i));
                addBreakLine();
            }
            
            String[] SSIDS = mWifiManager.getAllSSID();
            if (SSIDS != null) {
                for (i = 0; i < SSIDS.length; i++) {
                    // A negative index from findScanResult puts the stored SSID in the
                    // not-in-range group; SSIDs starting with 3516A never get a row.
                    if (mWifiManager.findScanResult(SSIDS[i]) < 0 && 
                            !SSIDS[i].startsWith("3516A")) {
                        addNotRangeDevice(SSIDS[i]);
                        addBreakLine();
                    }
                }
            }
        }
    }

    /**
     * Removes rows and dividers alike; does nothing before the first build has found
     * device_column.
     */
    public void clearList() {
        if (layoutColumn != null) {
            layoutColumn.removeAllViews();
        }
    }

    /**
     * Adds one row without the connected-and-saved skip of setListScanWifi, so the connected
     * network can appear here; scanResult must not be null.
     */
    public void setScanWifi(ScanResult scanResult) {
        if (layoutColumn == null) {
            layoutColumn = (LinearLayout) findViewById(R.id.device_column);
        }

        mstrConnectSSID = mWifiManager.getConnectWifiName();

        /* not show servel Wifies*/
        if (Utility.isCameraWifi(scanResult.SSID)) {
            return;
        }

        addWifiDevice(scanResult);
        addBreakLine();
    }

    /**
     * Only WPA- or WPA2- in capabilities counts as locked; any other network, WEP included, gets
     * the open icon, a false wifi_lock tag and the open-network click path.
     */
    private boolean judgeEncryption(String capabilities) {
        boolean retEncry = false;

        if (capabilities.contains(ENCRY_WPA) || capabilities.contains(ENCRY_WPA2)) {
            retEncry = true;
        }

        return retEncry;
    }

    /**
     * A saved password is any non-null key that HiWifiManager keeps for the SSID, so an empty
     * string still counts.
     */
    private boolean judgeCheckPassword(final String SSID) {
        String strPassWord = null;
        boolean ret = false;

        strPassWord = mWifiManager.getDevicePassword(SSID);

        if (strPassWord != null) {
            ret = true;
        }

        return ret;
    }

    /**
     * generate Wifi Name TextView.
     * 
     * @param scanResult is a wifi scan description.
     */
    private void addWifiDevice(ScanResult scanResult) {
        TextView tvCheckPwd;

        // An empty SSID gets no row, but setListScanWifi still adds a divider after the call.
        if (!scanResult.SSID.equals("")) {
            RelativeLayout.LayoutParams parmDeviceWifi = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    (int) (DEVICE_HEIGHT * mDispalyMetrix.density));

            final RelativeLayout relative = new RelativeLayout(this.getContext());
            relative.setLayoutParams(parmDeviceWifi);
            relative.setBackgroundResource(R.drawable.selector_wifi_list);
            // Row padding and the text margins below come from the dp constants times density; the
            // name and status lines use DEVICE_RIGHT_MARGIN as their left margin.
            relative.setPadding((int) (DEVICE_LEFT_MARGIN * mDispalyMetrix.density), 0,
                    (int) (DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0);

            // device name
            RelativeLayout.LayoutParams parmDeviceName = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            parmDeviceName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            parmDeviceName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parmDeviceName.setMargins((int) (DEVICE_RIGHT_MARGIN * mDispalyMetrix.density),
                    (int) (BREAK_LINE_TOP * mDispalyMetrix.density), 0, 0);

            final TextView tvDeviceName = new TextView(this.getContext());
            tvDeviceName.setTextColor(getResources().getColor(R.color.dialog_item_text));
            tvDeviceName.setLayoutParams(parmDeviceName);
            tvDeviceName.setTextSize(DEVICE_TEXT_SIZE);
            tvDeviceName.setText(scanResult.SSID);
            relative.addView(tvDeviceName);

            // device password.
            RelativeLayout.LayoutParams parmDeviceCheck = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            parmDeviceCheck.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            parmDeviceCheck.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parmDeviceCheck.setMargins((int) (DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0, 0,
                    (int) (BREAK_LINE_BOTTOM * mDispalyMetrix.density));

            tvCheckPwd = new TextView(this.getContext());
            tvCheckPwd.setLayoutParams(parmDeviceCheck);
            tvCheckPwd.setTextColor(getResources().getColor(R.color.gray_text));
            tvCheckPwd.setTextSize(CHECK_TEXT_SIZE);

            // Saved and connected shows verify_connected_device, saved but not connected shows
            // verify_password_yes, and unsaved shows the security label.
            if (judgeCheckPassword(scanResult.SSID)) {
                if (mstrConnectSSID != null && mstrConnectSSID.equals(scanResult.SSID)) {
                    tvCheckPwd.setText(R.string.verify_connected_device);
                } else {
                    tvCheckPwd.setText(R.string.verify_password_yes);
                }
            } else {
                // Capabilities with both WPA- and WPA2- give the label WPA/WPA2, only WPA2- gives
                // WPA2, neither gives an empty label.
                String strEcrip = "";

                if (scanResult.capabilities.contains(ENCRY_WPA)) {
                    strEcrip = ENCRY_WPA.substring(0, ENCRY_WPA.length() - 1);
                    if (scanResult.capabilities.contains(ENCRY_WPA2)) {
                        strEcrip = strEcrip
                                + "/" + ENCRY_WPA2.substring(0, ENCRY_WPA2.length() - 1);
                    }
                } else if (scanResult.capabilities.contains(ENCRY_WPA2)) {
                    strEcrip = ENCRY_WPA2.substring(0, ENCRY_WPA2.length() - 1);
                }

                // An empty label leaves the status line blank rather than formatting
                // verify_password_no with nothing.
                if (strEcrip.equals("")) {
                    tvCheckPwd.setText(strEcrip);
                } else {
                    tvCheckPwd.setText(String.format(
                            mContext.getString(R.string.verify_password_no),
                            strEcrip));
                }
            }
            // Lets the click listener and handVerifyDV find this TextView with findViewById on the
            // row.
            tvCheckPwd.setId(CHECK_PWD_ID);
            relative.addView(tvCheckPwd);
            // signal image
            RelativeLayout.LayoutParams parmDeviceSignal = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            parmDeviceSignal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            parmDeviceSignal.addRule(RelativeLayout.CENTER_VERTICAL);

            ImageView imgSignalView = new ImageView(this.getContext());
            imgSignalView.setLayoutParams(parmDeviceSignal);

            // The wifi_lock tag set here decides in the click listener between connecting at once
            // and asking for a password.
            if (!judgeEncryption(scanResult.capabilities)) {
                // selector level_list.
                imgSignalView.setImageResource(R.drawable.wifi_unlock_level);

                relative.setTag(R.string.wifi_lock, false);
            } else {
                // selector level_list.
                imgSignalView.setImageResource(R.drawable.wifi_lock_level);

                relative.setTag(R.string.wifi_lock, true);
            }

            // selector level_list.
            imgSignalView.setImageLevel(-scanResult.level);

            // The level is stored negated, so -55 dBm becomes 55; the image level above uses the
            // same value to pick from the level-list drawable, and getSingnalLevel later buckets
            // it.
            relative.setTag(R.string.wifi_singnal, -scanResult.level);
            relative.addView(imgSignalView);

            relative.setTag(R.string.wifi_name, scanResult.SSID);
            // The listener reads SSID, lock flag and signal back from the clicked view's tags, not
            // from captured variables.
            relative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<String> listKey = new ArrayList<String>();
                    ArrayList<String> listCode = new ArrayList<String>();
                    
                    
                    mstrSSID = (String) v.getTag(R.string.wifi_name);

                    // Without a saved password the network is joined or asked for a password; with
                    // one, a details dialog opens instead.
                    if (!judgeCheckPassword(mstrSSID)) {
                        boolean bLock = (Boolean) v.getTag(R.string.wifi_lock);
                        // An open network connects at once with a null password while the row
                        // shows the linking text.
                        if (!bLock) {
                            // open wifi is clicked.
                            mstrPassWord = null;
                            ((TextView)v.findViewById(CHECK_PWD_ID)).setText(R.string.linking);
                            connectDevice();
                        } else {
                            // lock wifi is clicked.
                            mWifi_passwdInput = Wifipasswdinputfrag.newInstance(mstrSSID);
                            // The password dialog reports through handler, where case 2 takes the
                            // password from obj.
                            mWifi_passwdInput.setHandler(handler);
                            mWifi_passwdInput.show(mActvitity.getFragmentManager(), null);
                        }
                    } else {
                        WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();
                        
                        boolean bLink = true;
                        
                        Log.d(TAG, "wifiInfo.toString():" + wifiInfo);
                        // For the connected network the dialog lists state, speed, signal, IP and
                        // BSSID and gets false as its third argument; otherwise it lists state and
                        // signal and gets true.
                        if (mstrSSID.equals(mWifiManager.getConnectWifiName())) {
                            bLink = false;
                            getConnectKeyAndCodeList(v, wifiInfo, listKey, listCode);
                        } else {
                            getCheckKeyAndCodelist(v, listKey, listCode);
                        }
                        

                        mWifiLink = Wifilinkfrag.newInstance(listKey, listCode, bLink, false, 
                                mstrSSID);
                        mWifiLink.setHanlder(handler);
                        mWifiLink.show(mActvitity.getFragmentManager(), null);
                    }

                    // Set after connectDevice may have run, yet still before the first
                    // runWifiConnect poll, which is posted 60 ms later on the same thread's queue.
                    mVCurSelect = v;
                }

            });

            layoutColumn.addView(relative);
        }
    }
    
    /**
     * Row for a stored SSID absent from the scan: no background selector, no signal image and no
     * wifi_lock or wifi_singnal tags, so its listener must not read those tags.
     */
    private void addNotRangeDevice(final String SSID) {
        RelativeLayout.LayoutParams parmDeviceWifi = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                (int) (DEVICE_HEIGHT * mDispalyMetrix.density));

        final RelativeLayout relative = new RelativeLayout(this.getContext());
        relative.setLayoutParams(parmDeviceWifi);
        relative.setPadding((int) (DEVICE_LEFT_MARGIN * mDispalyMetrix.density), 0,
                (int) (DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0);

        // device name
        RelativeLayout.LayoutParams parmDeviceName = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parmDeviceName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        parmDeviceName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parmDeviceName.setMargins((int) (DEVICE_RIGHT_MARGIN * mDispalyMetrix.density),
                (int) (BREAK_LINE_TOP * mDispalyMetrix.density), 0, 0);

        final TextView tvDeviceName = new TextView(this.getContext());
        tvDeviceName.setTextColor(getResources().getColor(R.color.dialog_item_text));
        tvDeviceName.setLayoutParams(parmDeviceName);
        tvDeviceName.setTextSize(DEVICE_TEXT_SIZE);
        tvDeviceName.setText(SSID);
        relative.addView(tvDeviceName);

        // device password.
        RelativeLayout.LayoutParams parmDeviceCheck = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        parmDeviceCheck.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        parmDeviceCheck.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parmDeviceCheck.setMargins((int) (DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0, 0,
                (int) (BREAK_LINE_BOTTOM * mDispalyMetrix.density));

        TextView tvCheckPwd = new TextView(this.getContext());
        tvCheckPwd.setLayoutParams(parmDeviceCheck);
        tvCheckPwd.setTextColor(getResources().getColor(R.color.gray_text));
        tvCheckPwd.setTextSize(CHECK_TEXT_SIZE);
        tvCheckPwd.setText(R.string.verify_not_range);

        relative.addView(tvCheckPwd);
        tvCheckPwd.setId(CHECK_PWD_ID);
        relative.setTag(R.string.wifi_name, SSID);
        relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> listKey = new ArrayList<String>();
                ArrayList<String> listCode = new ArrayList<String>();
                
                
                mstrSSID = (String) v.getTag(R.string.wifi_name);
                
                getNotRangeKeyAndCodeList(listKey, listCode);


                // Unlike in-range rows, the fourth argument is true and the third false.
                mWifiLink = Wifilinkfrag.newInstance(listKey, listCode, false, true, mstrSSID);
                mWifiLink.setHanlder(handler);
                mWifiLink.show(mActvitity.getFragmentManager(), null);
            }

        });

        layoutColumn.addView(relative);
    }  

    
    /**
     * Adds one signal label to listCode for a signal already negated to a positive number.
     */
    private void getSingnalLevel(ArrayList<String> listCode, int nSingnal) {

        // For example 55 (-55 dBm) falls in level3; 25 or less gives level1, and above 100 adds
        // nothing, leaving listCode one entry shorter than listKey.
        if (nSingnal <= 25) {
            listCode.add(mContext.getString(R.string.wifi_connect_singnal_level1));
        } else if (nSingnal <= 40) {
            listCode.add(mContext.getString(R.string.wifi_connect_singnal_level2));
        } else if (nSingnal <= 60) {
            listCode.add(mContext.getString(R.string.wifi_connect_singnal_level3));
        } else if (nSingnal <= 85) {
            listCode.add(mContext.getString(R.string.wifi_connect_singnal_level4));
        } else if (nSingnal <= 100) {
            listCode.add(mContext.getString(R.string.wifi_connect_singnal_level5));
        }
    }
    
    /**
     * Two key/value pairs in matching order: state saved, then the signal bucket.
     */
    private void getCheckKeyAndCodelist(View v, ArrayList<String> listKey, ArrayList<String> listCode) {
        listKey.add(mContext.getString(R.string.wifi_connect_state));
        listCode.add(mContext.getString(R.string.verify_password_yes));
        
        // Reads the Integer set by addWifiDevice; only in-range rows carry it.
        int nSingnal = (Integer) v.getTag(R.string.wifi_singnal);
        listKey.add(mContext.getString(R.string.wifi_connect_singnal));
        getSingnalLevel(listCode, nSingnal);
    }
    
    /**
     * Uses mActvitity rather than mContext, so setActivity(Activity) must have been called.
     */
    private void getNotRangeKeyAndCodeList(ArrayList<String> listKey, ArrayList<String> listCode) {
        listKey.add(mActvitity.getString(R.string.wifi_connect_state));
        listCode.add(mActvitity.getString(R.string.verify_not_range));
    }
    

    /**
     * Fills five pairs in matching order: state, link speed, signal, IP and BSSID; the lists stay
     * aligned only while getSingnalLevel adds an entry.
     */
    private void getConnectKeyAndCodeList(View v, WifiInfo wifiInfo, ArrayList<String> listKey, 
            ArrayList<String> listCode) {
        
        listKey.add(mContext.getString(R.string.wifi_connect_state));
        listCode.add(mContext.getString(R.string.verify_connected_device));
        
        
        // getLinkSpeed is in Mbps, as the appended unit shows.
        listKey.add(mContext.getString(R.string.wifi_connect_speed));
        // M/s
        listCode.add(wifiInfo.getLinkSpeed() + "Mbps");

        int nSingnal = (Integer) v.getTag(R.string.wifi_singnal);

        listKey.add(mContext.getString(R.string.wifi_connect_singnal));
        getSingnalLevel(listCode, nSingnal);

        listKey.add(mContext.getString(R.string.wifi_connect_ip));
        listCode.add(getIPFromInt(wifiInfo.getIpAddress()));
        listKey.add(mContext.getString(R.string.wifi_connect_mac));
        listCode.add(wifiInfo.getBSSID());
    }

    /**
     * Converts the int from WifiInfo.getIpAddress to dotted form, taking its lowest byte as the
     * first octet.
     */
    private String getIPFromInt(int ip) {
        String str = "0.0.0.0";
        try {
            byte[] abIP = new byte[] {
                    (byte) (ip & 0xff),
                    (byte) ((ip & 0xff00) >> 8),
                    (byte) ((ip & 0xff0000) >> 16),
                    (byte) ((ip & 0xff000000) >> 24)
            };

            InetAddress inAddr = Inet4Address.getByAddress(abIP);

            str = inAddr.getHostAddress();
        } catch (Exception e) {

        }
        return str;
    }

    /** generate break line. */
    private void addBreakLine() {
        // Divider as wide as the list minus BREAK_LINE_LEFT and BREAK_LINE_RIGHT dp; added after
        // each row so rows and dividers alternate.
        LinearLayout.LayoutParams parmDeviceMargin = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                DEVICE_MARGIN);
        ImageView imageMargin = new ImageView(this.getContext());
        parmDeviceMargin.setMargins(
                (int) (BREAK_LINE_LEFT * mDispalyMetrix.density),
                0, (int) (BREAK_LINE_RIGHT * mDispalyMetrix.density),
                0);
        imageMargin.setLayoutParams(parmDeviceMargin);
        imageMargin.setBackgroundColor(getResources().getColor(R.color.dialog_item_divider));
        layoutColumn.addView(imageMargin);
    }

    /**
     * Shows progress for a row: cases 2 to 5 set the status text of the view in obj, case 1 opens
     * Verifydvfrag for mstrSSID with results going to handler.
     */
    private Handler handVerifyDV = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            View vMsg;
            switch (msg.what) {
                case CHECK_POPUP_DLG:
                    mVerify_dv = Verifydvfrag.newInstance(mstrSSID);
                    mVerify_dv.setHandler(handler);
                    mVerify_dv.show(mActvitity.getFragmentManager(), null);
                    break;

                case CHECK_LINKING:
                    vMsg = (View) msg.obj;
                    ((TextView) vMsg.findViewById(CHECK_PWD_ID)).setText(R.string.linking);
                    break;

                case CHECK_GET_IP:
                    vMsg = (View) msg.obj;
                    ((TextView) vMsg.findViewById(CHECK_PWD_ID)).setText(R.string.verify_get_ip);
                    break;

                case CHECK_VERIFY:
                    vMsg = (View) msg.obj;
                    ((TextView) vMsg.findViewById(CHECK_PWD_ID)).setText(R.string.verify_checking);
                    break;

                case CHECK_IDENTIFING:
                    vMsg = (View) msg.obj;
                    ((TextView) vMsg.findViewById(CHECK_PWD_ID)).setText(
                            R.string.verify_identifing);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * MainHandler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Receives results from the dialogs opened here; cases 1 and 3 and the non-connect
            // branch of case 2 end by sending mHandler an empty message.
            switch (msg.what) {
                // Disconnects by the current network id; with a null WifiInfo the disconnect is
                // skipped but mHandler is still notified.
                case 1:
                    WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();

                    if (wifiInfo != null) {
                        mWifiManager.disconnectCurWifi(wifiInfo.getNetworkId());
                    } 
                    
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage());
                    }
                    
                    break;

                case 2:
                    mstrPassWord = (String) msg.obj;
                    Log.d(TAG, "msg.arg1:" + msg.arg1);
                    // With arg1 2 the last clicked row shows the linking text and connectDevice
                    // runs with the password from obj; any other arg1 runs setWifiToAp, setIP with
                    // G.DEFAULTE_IP and disconnectWifi off the UI thread, then notifies mHandler.
                    if (msg.arg1 == 2) {
                        ((TextView) mVCurSelect.findViewById(CHECK_PWD_ID)).
                                setText(R.string.linking);
                        connectDevice();
                    } else {
                        Thread setDV2AP = new Thread(new Runnable() {
                            public void run() {
                                int ret = -1;
                                Log.d(TAG, "case WIFI_DISCONNECT setWifiToAp");
                                ret = G.dv.setWifiToAp();
                                G.dv.setIP(G.DEFAULTE_IP);
                                Log.d(TAG, "setWifiToAp ret:" + ret);

                                mWifiManager.disconnectWifi();

                                if (mHandler != null) {
                                    mHandler.sendMessage(mHandler.obtainMessage());
                                }
                            }
                        });

                        setDV2AP.start();

                    }

                    break;

                // Removes the stored info for the SSID in obj but clears the configuration of
                // mstrSSID, the last clicked row.
                case 3:
                    mWifiManager.removeDeviceInfo((String) msg.obj);
                    // remove from list.
                    mWifiManager.clearConfigure(mstrSSID); 
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage());
                    }
                    break;

                // Forces the counter to 250 and polls once more in 60 ms; unless that poll finds
                // success, the increment makes it 251 and the attempt ends with the failure toast.
                case 4:
                    mCountTimeout = MAX_COUNT_TIMEOUT;
                    handler.postDelayed(runWifiConnect, CHECK_CONNECT_TIMES);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * One connection poll, run on handler every 60 ms from connectDevice or case 4 until it
     * succeeds or times out.
     */
    Runnable runWifiConnect = new Runnable() {

        @Override
        public void run() {
            WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();
            Message msg;
            boolean bConnectSuccess = false;
            // When getConnectWifiInfo returns null nothing is posted again, so polling stops with
            // no toast and no setEnable call.
            if (wifiInfo != null) {
                msg = handVerifyDV.obtainMessage();

                SupplicantState supplican = wifiInfo.getSupplicantState();
                
                if (mLastSupplican == null || !mLastSupplican.equals(supplican)) {
                    Log.d(TAG, "supplican:" + supplican);
                    mLastSupplican = supplican;
                }
                
                // Only the three progress states change the row text, through handVerifyDV and
                // mVCurSelect; AUTHENTICATING, for example, shows verify_get_ip.
                switch (supplican) {
                    case SCANNING:
                        // start link.
                        msg.what = CHECK_LINKING;
                        msg.obj = mVCurSelect;
                        handVerifyDV.sendMessage(msg);
                        break;

                    case AUTHENTICATING:
                        msg.what = CHECK_GET_IP;
                        msg.obj = mVCurSelect;
                        handVerifyDV.sendMessage(msg);
                        break;

                    case FOUR_WAY_HANDSHAKE:
                        msg.what = CHECK_IDENTIFING;
                        msg.obj = mVCurSelect;
                        handVerifyDV.sendMessage(msg);
                        break;

                    // DISCONNECTED falls through into the INACTIVE handling.
                    case DISCONNECTED:

                    case INACTIVE:
                        // Below 100 polls these states count as an ordinary failed poll; from 100
                        // on they end the attempt on this poll.
                        if (mCountTimeout >= MIN_COUNT_TIMEOUT) {
                            mCountTimeout = MAX_COUNT_TIMEOUT;
                        }
                        break;

                    case COMPLETED:
                        bConnectSuccess = true;
                        break;

                    default:
                        break;

                }

                // Success needs the network id from connectNetwork, a COMPLETED state and a
                // nonzero IP; a COMPLETED state on another network or without an IP counts as a
                // failed poll.
                if (wifiInfo.getNetworkId() == mNetID && bConnectSuccess
                        && wifiInfo.getIpAddress() != 0) {
                    // Runs G.dmc.launch, then saves mstrSSID and mstrPassWord through
                    // saveDeviceInfo; both branches set mBcheckDV to true, so a thread that ends
                    // normally leads to finishing the activity below.
                    Thread checkDV = new Thread() {
                        @Override
                        public void run() {
                            G.dmc.launch();
                            if (mWifiManager.getDevicePassword(mstrSSID) != null) {
                                mBcheckDV = true;
                                mWifiManager.saveDeviceInfo(mstrSSID, mstrPassWord);
                            } else {
                                mBcheckDV = true;

                                mWifiManager.saveDeviceInfo(mstrSSID, mstrPassWord);
                            }
                        }
                    };
                    
                    checkDV.start();
                    
                    try {
                        // join blocks the UI thread until the thread ends, so mBcheckDV is read
                        // only after it is written.
                        checkDV.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage());
                    }
                    
                    if (!mBcheckDV) {
                        if (mOnsetAct != null) {
                            mOnsetAct.setEnable(true);
                        }

                        Toast.makeText(
                                mContext,
                                R.string.wifi_connect_failed,
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        mActvitity.finish();
                    }
                } else {
                    // Any poll without success, progress states included, counts toward the
                    // 250-poll limit.
                    mCountTimeout++;

                    if (mCountTimeout >= MAX_COUNT_TIMEOUT) {
                        if (mOnsetAct != null) {
                            mOnsetAct.setEnable(true);
                        }
                        
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler.obtainMessage());
                        }
                        
                        Toast.makeText(
                                mContext,
                                R.string.wifi_connect_failed,
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Polling goes on only through this line, so each path that skips it ends
                        // the attempt.
                        handler.postDelayed(this, CHECK_CONNECT_TIMES);
                    }
                }
            }
        }

    };

    /**
     * Locks the owner's UI, runs setWifiToSta, reconnects this device to mstrSSID and starts
     * polling; a negative network id unlocks the UI and notifies mHandler at once.
     */
    private void connectDevice() {
        if (mOnsetAct != null) {
            mOnsetAct.setEnable(false);
        }

        Thread setDV2STA = new Thread(new Runnable() {
            public void run() {
                int ret = -1;
                // A null or empty password, as for an open network, is replaced by the saved one,
                // and a missing saved one by an empty string, so mstrPassWord is never null after
                // this thread.
                if (mstrPassWord == null || mstrPassWord.equals("")) {
                    mstrPassWord = mWifiManager.getDevicePassword(mstrSSID);
                }

                if (mstrPassWord == null) {
                    mstrPassWord = "";
                }

                Log.d(TAG, "setWifiToSta start");
                ret = G.dv.setWifiToSta(mstrSSID, mstrPassWord);

                Log.d(TAG, "setWifiToSta ret:" + ret);
            }
        });

        setDV2STA.start();

        try {
            // join makes connectDevice wait on the calling thread until setWifiToSta returns, so
            // that call always finishes before disconnectWifi and connectNetwork run.
            setDV2STA.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        mWifiManager.disconnectWifi();

        // Both values are wrapped in double quotes, so MyNet and abc become "MyNet" and "abc", the
        // quoted form Android Wi-Fi configurations use for text SSIDs and passphrases; an open
        // network passes "".
        mNetID = mWifiManager.connectNetwork("\"" + mstrSSID + "\"", "\"" + mstrPassWord + "\"");
        if (mNetID < 0) {

            Log.d(TAG, "mNetID = " + mNetID);
            if (mOnsetAct != null) {
                mOnsetAct.setEnable(true);
            }
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage());
            }
        } else {
            
            Log.d(TAG, "connectDevice:" + mstrSSID);
            // Resetting the counter gives each new attempt the full 250 polls, whatever the
            // previous attempt left.
            mCountTimeout = 0;
            handler.postDelayed(runWifiConnect, CHECK_CONNECT_TIMES);
        }
    }

}
