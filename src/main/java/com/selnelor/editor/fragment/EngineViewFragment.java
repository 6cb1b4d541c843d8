/*
 * Inflates the preview layout and, once the view exists, asks the host activity to start the
 * preview. The host must be an EditActivity, since getActivity() is cast to it.
 */
package com.selnelor.editor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnelor.dv.R;
import com.selnelor.editor.EditActivity;

/**
 * Holds the engine's preview view. Each play loads a new one, and the preview starts once its view
 * is in the screen, where EditActivity.startPreviewVideo finds it.
 */
public class EngineViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ve_frag_engine_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calling from here rather than onCreateView means the returned view has already been
        // handed to the fragment.
        super.onViewCreated(view, savedInstanceState);
        ((EditActivity) getActivity()).startPreviewVideo();
    }
}
