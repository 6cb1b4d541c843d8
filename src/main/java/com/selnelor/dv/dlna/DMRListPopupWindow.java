/*
 * A popup listing the known renderers so the user can pick one; the pick, or null on cancel, is
 * passed to a SelectDMRListener. The list is a copy of the DMC renderer list, taken at
 * construction and rebuilt in full whenever a renderer arrives or leaves. The popup registers for
 * those discovery events when it is created and unregisters in dismiss, which every pick and
 * cancel path calls.
 */
package com.selnelor.dv.dlna;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;

import java.util.ArrayList;
import java.util.List;

public class DMRListPopupWindow extends PopupWindow implements DMC.IDmrDiscoveryCallback {
    private static final String TAG = "DMRListPopupWindow";

    private Context       mContext            ;
    /**
     * A local copy bound to the adapter, so what is shown changes only when it is rebuilt and the
     * adapter is notified.
     */
    private List<IRemoteDevice> mDMRs               = new ArrayList<IRemoteDevice>();
    private DMRListAdapter dmrListAdapter;
    private ListView mListView;
    private Button buttonCancel;
    private LinearLayout alphaBG;
    private LayoutInflater mInflater;
    private SelectDMRListener mSelectDMRListener;

    /**
     * Shared by the cancel button and the background layer; it reports null, meaning no renderer,
     * before closing.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSelectDMRListener != null) {
                mSelectDMRListener.onDMRSelected(null);
            }
            dismiss();
        }
    };

    public interface SelectDMRListener {
        void onDMRSelected(IRemoteDmrDevice dmr);
    }

    /**
     * Builds the views before registering, so dmrListAdapter already exists by the time a
     * discovery callback can arrive.
     */
    public DMRListPopupWindow(Context context) {
        super(context);
        Log.i(TAG,"DMRListPopupWindow()");
        mContext = context;

        initContentView();
        G.dmc.addCallback(this);
    }

    public void setListener(SelectDMRListener listener) {
        mSelectDMRListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x,
                               int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Unregisters before closing so that discovery events stop reaching a closed popup; each close
     * path in this class goes through here.
     */
    @Override
    public void dismiss() {
        G.dmc.removeCallback(this);
        super.dismiss();
    }

    private void initContentView() {
        Log.i(TAG,"initContentView()");
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) mInflater.inflate(R.layout.dmr_list_popup_window, null,true);
        buttonCancel = (Button) viewGroup.findViewById(R.id.button_cancel);
        alphaBG = (LinearLayout) viewGroup.findViewById(R.id.alpha_bg);
        mListView = (ListView) viewGroup.findViewById(R.id.dmr_list);

        // Starts from the renderers already known; later changes come through the discovery
        // callbacks.
        mDMRs.addAll(G.dmc.getDMRs());
        dmrListAdapter = new DMRListAdapter(mContext, mDMRs);
        mListView.setAdapter(dmrListAdapter);
        buttonCancel.setOnClickListener(dismissClickListener);
        alphaBG.setOnClickListener(dismissClickListener);

        setContentView(viewGroup);
        // In landscape the popup takes half the screen width, so 1920 px gives 960; in portrait it
        // fills the parent.
        setWidth(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? mContext.getResources().getDisplayMetrics().widthPixels / 2 : ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setTouchable(true);
        // Uses a fully transparent background drawable, while taps around the list are handled by
        // the alpha_bg layer's click listener.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(false);
        setAnimationStyle(R.style.PopupAnimation);
    }


    /**
     * Ignores which device arrived and copies the whole current list again, so the shown list
     * matches the DMC list at that moment.
     */
    @Override
    public void onDmrDeviceAlive(IRemoteDevice remoteDevice) {
        synchronized (mDMRs) {
            if (dmrListAdapter!=null) {
                mDMRs.clear();
                mDMRs.addAll(G.dmc.getDMRs());
                dmrListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDmrDeviceByebye(IRemoteDevice remoteDevice) {
        // Rebuilds the list the same way as onDmrDeviceAlive, so the departed renderer drops out
        // of the copy.
        synchronized (mDMRs) {
            if (dmrListAdapter!=null) {
                mDMRs.clear();
                mDMRs.addAll(G.dmc.getDMRs());
                dmrListAdapter.notifyDataSetChanged();
            }
        }
    }

    private final class DMRListAdapter extends BaseAdapter {
        private List<IRemoteDevice> mRemoteDmrDevice;
        private Context mContext;
        private LayoutInflater mInflater;

        DMRListAdapter(Context context, List<IRemoteDevice> dmrs) {
            Log.i(TAG,"DMRListAdapter()");
            mRemoteDmrDevice = dmrs;
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public int getCount() {
            return mRemoteDmrDevice.size();
        }


        public Object getItem(int position) {
            return mRemoteDmrDevice.get(position);
        }


        public long getItemId(int position) {
            return position;
        }


        /**
         * Reuses convertView when it is given, and rebinds the text, tag, color and click listener
         * each time, so a recycled row keeps nothing from its old device.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dmr_list_popup_window_item, parent, false);
            }

            Button deviceItem = (Button) convertView.findViewById(R.id.item_device);
            deviceItem.setText(mRemoteDmrDevice.get(position).getName());
            // The tag carries the device to the click handler, whose cast expects each entry to be
            // an IRemoteDmrDevice, the only kind DMC adds to its renderer list.
            deviceItem.setTag(getItem(position));
            // The currently selected renderer is drawn in the selected text color.
            if (mRemoteDmrDevice.get(position).equals(G.dmc.getSelectedDMR())) {
                deviceItem.setTextColor(mContext.getResources().getColor(R.color.dmr_list_item_text_selected));
            } else {
                deviceItem.setTextColor(mContext.getResources().getColor(R.color.selector_button_dmr_device_text_color));
            }

            deviceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick");
                    if (mSelectDMRListener != null) {
                        mSelectDMRListener.onDMRSelected((IRemoteDmrDevice)v.getTag());
                    }
                    dismiss();
                }
            });

            return convertView;
        }
    }
}
