/*
 * Shows the theme array held by the application's nexSDK in a HorizontalListView. A tap reads the
 * theme back from the adapter and writes its id into the project that projectManager holds, the
 * only effect of this screen.
 */
package com.selnelor.editor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.editor.HorizontalListView;
import com.selnelor.editor.adapter.ThemeAdapter;
import com.lanlaza.nexeditorsdk.nexTheme;

import java.util.Arrays;

/**
 * Lists the SDK's themes; picking one makes it the project's theme.
 */
public class ThemeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ve_frag_set_theme, container, false);
        // Final so the click listener can reach projectManager when a tap comes.
        final ActionCamApp app = (ActionCamApp) getActivity().getApplication();
        HorizontalListView listViewThemes = (HorizontalListView) view.findViewById(R.id.listViewThemes);
        // Arrays.asList gives a fixed-size list backed by the themes array.
        listViewThemes.setAdapter(new ThemeAdapter(getActivity(), Arrays.asList(app.nexSDK.themes)));
        listViewThemes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition asks the adapter, so the cast needs ThemeAdapter to return
                // nexTheme items.
                nexTheme theme = (nexTheme) parent.getItemAtPosition(position);
                app.projectManager.project.setThemeId(theme.getId());
            }
        });
        return view;
    }
}
