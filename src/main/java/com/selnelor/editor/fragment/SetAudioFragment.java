/*
 * Fragment with three tool icons (cut, transitions, volume), each paired with a panel. Only one
 * panel shows at a time, and its icon switches to the pressed drawable. onCreateView inflates the
 * layout and fills the icon and panel arrays; onStart then attaches click listeners and resets to
 * the cut panel. Each lifecycle callback logs its own method name.
 */
package com.selnelor.editor.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnelor.dv.R;

public class SetAudioFragment extends Fragment {

    private static final String TAG = SetAudioFragment.class.getSimpleName();

    private Activity mHostActivity;
    /**
     * Both arrays are indexed by the CHILD_ constants; their size of 3 and the loops bounded by 3
     * must stay in step with those constants.
     */
    private final ImageView[] images = new ImageView[3];
    private final LinearLayout[] childs = new LinearLayout[3];
    private static final int CHILD_CUT = 0;
    private static final int CHILD_TRANSITIONS = 1;
    private static final int CHILD_VOLUME = 2;

    /**
     * Holds the normal and pressed drawable for each index, in the order CHILD_CUT,
     * CHILD_TRANSITIONS, CHILD_VOLUME.
     */
    private final int[] imageIcons = new int[]{R.drawable.ve_icon_cut, R.drawable.ve_icon_transition, R.drawable.ve_icon_volume};
    private final int[] selectedIcons = new int[]{R.drawable.ve_icon_cut_pressed, R.drawable.ve_icon_transition_pressed, R.drawable.ve_icon_volume_pressed};

    /**
     * Picks frame 3 of the current thread's stack trace. Which method that is depends on how many
     * frames the runtime places above the caller, and adding a wrapper call shifts it by one.
     */
    private static String getCurrentMethodName() {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        return ste[3].getMethodName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHostActivity = activity;
        Log.d(TAG, getCurrentMethodName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, getCurrentMethodName());
        View view = inflater.inflate(R.layout.ve_frag_set_audio, container, false);
        findViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, getCurrentMethodName());
        // Listeners are attached here, after onCreateView has filled the arrays; running this
        // before findViews would hit null entries.
        setListeners();
        // Resets to the cut panel on every start, so a panel chosen before the fragment stopped is
        // not kept.
        showChild(CHILD_CUT);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, getCurrentMethodName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, getCurrentMethodName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, getCurrentMethodName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, getCurrentMethodName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, getCurrentMethodName());
    }

    private void setListeners() {
        for (int i = 0; i < 3; i++) {
            images[i].setOnClickListener(imageListener);
        }
    }

    private final View.OnClickListener imageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked view's id to a panel index; any other id leaves the display
            // unchanged.
            int id = v.getId();
            switch (id) {
                case R.id.imageCut:
                    showChild(CHILD_CUT);
                    break;
                case R.id.imageTransition:
                    showChild(CHILD_TRANSITIONS);
                    break;
                case R.id.imageVolume:
                    showChild(CHILD_VOLUME);
                    break;
            }
        }
    };

    /**
     * Shows the panel at index id with its pressed icon and hides the others with GONE, so they
     * take no space. An id outside 0 to 2 hides all three panels.
     */
    private void showChild(int id) {
        for (int i = 0; i < 3; i++) {
            if (id == i) {
                images[i].setImageResource(selectedIcons[i]);
                childs[i].setVisibility(View.VISIBLE);
            } else {
                images[i].setImageResource(imageIcons[i]);
                childs[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before setListeners or showChild, because both read these array entries.
     */
    private void findViews(View view) {
        images[CHILD_CUT] = (ImageView) view.findViewById(R.id.imageCut);
        images[CHILD_TRANSITIONS] = (ImageView) view.findViewById(R.id.imageTransition);
        images[CHILD_VOLUME] = (ImageView) view.findViewById(R.id.imageVolume);

        childs[CHILD_CUT] = (LinearLayout) view.findViewById(R.id.layoutAudioCutActions);
        childs[CHILD_TRANSITIONS] = (LinearLayout) view.findViewById(R.id.layoutAudioFadeActions);
        childs[CHILD_VOLUME] = (LinearLayout) view.findViewById(R.id.layoutAudioVolume);
    }
}
