/*
 * Binds the progress bar and percent text and registers the progress receiver in onCreateView,
 * starts the export in onViewCreated and unregisters in onDestroyView. The receiver is registered
 * exactly while the views it writes into exist. The host must be an EditActivity.
 */
package com.selnelor.editor.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.editor.EditActivity;

/**
 * Covers the editor while the project is exported. It starts the export when shown, follows the
 * progress that EditActivity broadcasts locally ("com.selnelor.editor.progress", extra "progress"
 * in percent), and cancels the export from its cancel button.
 */
public class SaveFragment extends Fragment {

    private ProgressBar saveProgressBar;
    private TextView textPercent;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra shows 0%.
            int progress = intent.getIntExtra("progress", 0);
            saveProgressBar.setProgress(progress);
            textPercent.setText(progress + "%");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ve_frag_save, container, false);
        saveProgressBar = (ProgressBar) view.findViewById(R.id.saveProgressBar);
        textPercent = (TextView) view.findViewById(R.id.textPercent);
        view.findViewById(R.id.btnCancelSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditActivity) getActivity()).cancelExport();
            }
        });
        // Registered before the view is returned, so the export that onViewCreated starts cannot
        // report progress before anyone listens.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(progressReceiver, new IntentFilter("com.selnelor.editor.progress"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The export starts only after the receiver is registered.
        super.onViewCreated(view, savedInstanceState);
        ((EditActivity) getActivity()).startExport();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it a later broadcast would write
        // into views of a destroyed layout.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
    }
}
