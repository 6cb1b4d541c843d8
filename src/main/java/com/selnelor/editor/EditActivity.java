/*
 * Runs the video editing screen. It selects the first clip of the ProjectManager held by the
 * application, attaches that project to the editing engine, and lists the clips in a horizontal
 * bar whose taps change the selection. The play, seek, background-music and original-audio
 * controls drive the engine, and engine callbacks feed the current time back into the seek bar and
 * labels. The next button opens a resolution screen; a positive result stops playback and shows
 * the save fragment, while encoding callbacks broadcast progress and finish the activity when
 * export ends. The isPlaying and isExporting flags are shared by the listeners, the back button
 * and the callbacks to gate these steps.
 */
package com.selnelor.editor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.editor.adapter.FileAdapter;
import com.selnelor.editor.fragment.EngineViewFragment;
import com.selnelor.editor.fragment.SaveFragment;
import com.selnelor.editor.fragment.SetAudioFragment;
import com.selnelor.editor.fragment.SetVideoFragment;
import com.selnelor.editor.fragment.ThemeFragment;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexEngine;
import com.lanlaza.nexeditorsdk.nexEngineListener;
import com.lanlaza.nexeditorsdk.nexEngineView;

import java.io.File;

public class EditActivity extends Activity {
    private static final String TAG = "EditActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each screen
     * launched for a result has its own code.
     */
    private final static int CODE_CONFIRM_QUIT = 179973378;
    private final static int CODE_GET_MUSIC = 36864;
    private final static int CODE_SET_RESOLUTION = 36865;


    /**
     * Message code posted by cancelExport and handled by handler, which then removes the save
     * fragment.
     */
    private static final int MSG_CANCEL_EXPORT = 32768;

    private FileAdapter fileAdapter;

    private nexEngine engine;
    private nexEngineView engineView;

    private final FragmentManager fragManager = getFragmentManager();

    private ThemeFragment themeFragment;
    private SetVideoFragment setVideoFragment;

    private LinearLayout layoutBack;
    private TextView textBack;
    private TextView textNext;
    private RelativeLayout layoutPlayControl;
    private HorizontalListView videoBar;
    private SeekBar playProgress;
    private TextView textElapsedTime;
    private TextView textTotalTime;
    public ImageView imageSeekPreview;
    private View coverEditArea;
    private TextView textMusicName;
    private TextView textMusicTime;
    private ImageView imageAddMusic;
    private ToggleButton toggleButtonOriginalAudio;
    private ImageView imageBigPlay;

    private ActionCamApp app;
    private ProjectManager projectManager;

    /**
     * Set by startPreviewVideo and cleared by stopPlayer, onPlayEnd or onPlayFail; the controls,
     * the audio toggle and clip changes check it before they touch the engine.
     */
    private boolean isPlaying = false;
    /**
     * Set by startExport and cleared by cancelExport or onEncodingDone; while it is true, back
     * presses are ignored.
     */
    private boolean isExporting = false;
    /**
     * Position passed to engine.seek when a preview starts; the big play button resets it to 0 and
     * setPlayFrom overwrites it.
     */
    private int startPlayPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.ve_activity_edit);

        app = (ActionCamApp) getApplication();
        projectManager = app.projectManager;
        // Selecting index 0 requires videoClipList to hold at least one clip when the screen
        // opens; on an empty list get(0) throws IndexOutOfBoundsException.
        projectManager.selectedClip = projectManager.videoClipList.get(0);
        projectManager.selectedIndex = 0;

        engine = app.nexSDK.getEngine();
        // The project is attached and the listener registered here, before the updateProject and
        // getDuration calls further down, so the initial total time is read from this project.
        engine.setProject(projectManager.project);
        engine.setEventHandler(engineListener);

        hideActionBar();
        // findViews must run before setListeners and the adapter setup, because both dereference
        // the view fields it fills.
        findViews();
        setListeners();

        fileAdapter = new FileAdapter(this, app.projectManager.videoClipList);
        // Any notifyDataSetChanged on the adapter also refreshes the video settings fragment. That
        // relies on setVideoFragment, which loadSetVideoFragment assigns only at the end of
        // onCreate.
        fileAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                setVideoFragment.updateViews();
            }
        });
        videoBar.setAdapter(fileAdapter);
        videoBar.setOnItemClickListener(videoItemClickListener);
        videoBar.setOnItemLongClickListener(videoItemLongClickListener);

        projectManager.project.updateProject();
        // Starts the controls in the stopped state at time 0, showing the project's total
        // duration.
        updatePlayControlViews(isPlaying, 0, engine.getDuration());
        loadSetVideoFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Empties the ProjectManager kept by the application, so its clips, selection and
        // background music do not carry over into the next editing session.
        projectManager.allClear();
    }

    @Override
    public void onBackPressed() {
        // While an export runs, back presses are swallowed; otherwise the user is asked to confirm
        // leaving.
        if (!isExporting) {
            confirmQuit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CODE_GET_MUSIC:
                // A picked file is accepted only if a supported clip can be made from it and it
                // exists on disk. Each failure shows a toast, and its break leaves the whole
                // switch.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String filePath = General.getFilePathFromUri(this, uri);
                    if (filePath != null) {
                        if (!ProjectManager.isSupportable(filePath)) {
                            Toast.makeText(this, R.string.not_supported_file, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        File file = new File(filePath);
                        if (file.exists() == false) {
                            Toast.makeText(this, R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        String fileName = file.getName();
                        projectManager.project.setBackgroundMusicPath(filePath);
                        nexClip backgroundMusic = projectManager.project.getBackgroundMusic();
                        int audioDuration = backgroundMusic.getAudioDuration();
                        textMusicName.setText(fileName);
                        textMusicTime.setText(General.time2String(audioDuration));
                        // The close icon replaces the add icon, so the next tap on imageAddMusic
                        // clears this music instead of opening the picker.
                        imageAddMusic.setImageResource(R.drawable.ve_selector_close);
                    }
                }
                break;
            case CODE_CONFIRM_QUIT:
                if (resultCode == Activity.RESULT_OK) {
                    // Playback is stopped before finishing, so the engine is not left playing.
                    stopPlayer();
                    finish();
                }
                break;
            case CODE_SET_RESOLUTION:
                if (resultCode == Activity.RESULT_OK) {
                    // Playback stops before the save fragment is shown over the editor.
                    if(isPlaying) {
                        stopPlayer();
                    }
                    loadSaveFragment();
                }
                break;
        }
    }

    public void confirmQuit() {
        // ConfirmActivity answers through onActivityResult, where only RESULT_OK stops playback
        // and closes this screen.
        Intent i = new Intent(this, ConfirmActivity.class);
        startActivityForResult(i, CODE_CONFIRM_QUIT);
    }

    public void stopPlayer() {
        // Does nothing when nothing is playing, so callers may call it unconditionally; otherwise
        // it stops the engine and restores the play icon.
        if (isPlaying) {
            engine.stop();
            isPlaying = false;
            imageBigPlay.setImageResource(R.drawable.ve_selector_play);
        }
    }

    private void updatePreviewBitmapOnFileSelected() {
        nexClip selectedClip = projectManager.selectedClip;
        final int REF_WIDTH = 720;
        float density = getResources().getDisplayMetrics().density;
        // Asks for the selected clip's main thumbnail at a 720 reference width scaled by screen
        // density, then makes the preview image visible again if startPreviewVideo hid it.
        Bitmap bmp = selectedClip.getMainThumbnail(REF_WIDTH, density);
        if (imageSeekPreview.getVisibility() == View.INVISIBLE) {
            imageSeekPreview.setVisibility(View.VISIBLE);
        }
        imageSeekPreview.setImageBitmap(bmp);
    }

    public void startExport() {
        isExporting = true;
        // ProjectManager picks a fresh output path and starts encoding; completion is reported
        // through onEncodingDone.
        projectManager.export(this, engine);
    }

    public void cancelExport() {
        engine.stop();
        isExporting = false;
        // The save fragment is removed through handler, which was created on the activity's
        // thread, so the removal runs there as a later message rather than inside this call.
        handler.sendEmptyMessage(MSG_CANCEL_EXPORT);
    }

    public void setPlayFrom(int position) {
        // Only affects the next startPreviewVideo; playback that is already running is not moved.
        startPlayPosition = position;
    }

    public void startPreviewVideo() {
        // Refreshes the project, binds the engine to the engineView found in the current layout,
        // then starts playback at startPlayPosition.
        projectManager.project.updateProject();
        engineView = (nexEngineView) findViewById(R.id.engineView);
        engineView.setBlackOut(true);
        engine.setView(engineView);
        {
            // start playback from the requested position
            engine.play();
            // The seek is issued between pause and resume, so playback continues from
            // startPlayPosition rather than from the beginning.
            engine.pause();
            engine.seek(startPlayPosition);
            engine.resume();
        }
        // The static thumbnail is hidden while the engine view renders;
        // updatePreviewBitmapOnFileSelected shows it again.
        imageSeekPreview.setVisibility(View.INVISIBLE);
        isPlaying = true;
    }

    public void videoClipDataChanged() {
        // Runs after the selection changes: it redraws the clip bar, the thumbnail and the
        // settings fragment, then stops any playback.
        fileAdapter.notifyDataSetChanged();
        updatePreviewBitmapOnFileSelected();
        setVideoFragment.updateViews();
        if(isPlaying) {
            stopPlayer();
        }
    }

    @SuppressLint("SetTextI18n") private void updatePlayControlViews(boolean isPlaying, int currentTime, int totalTime) {
        if (isPlaying) {
            imageBigPlay.setImageResource(R.drawable.ve_selector_stop);
        } else {
            imageBigPlay.setImageResource(R.drawable.ve_selector_play);
        }
        textElapsedTime.setText(General.time2String(currentTime));
        textTotalTime.setText(General.time2String(totalTime));
        // The seek bar range is set only for a positive total. With 0, as for an empty project,
        // the bar keeps its previous max and progress while the labels still update. For example,
        // a total of 30000 and a current time of 12000 put the thumb at 40 percent.
        if (totalTime > 0) {
            playProgress.setMax(totalTime);
            playProgress.setProgress(currentTime);
        }
    }

    public void loadEngineViewFragment() {
        FragmentTransaction transaction = fragManager.beginTransaction();
        Fragment fragment = new EngineViewFragment();
        // replace drops whatever fragment the container held, so each play press creates a fresh
        // EngineViewFragment.
        transaction.replace(R.id.engineViewContainer, fragment);
        transaction.commit();
    }

    private void loadSetVideoFragment() {
        FragmentTransaction transaction = fragManager.beginTransaction();
        // The first call adds the fragment under the tag SetVideoFragment; later calls only show
        // the instance kept in the field.
        if (setVideoFragment == null) {
            setVideoFragment = new SetVideoFragment();
            transaction.add(R.id.editContainer, setVideoFragment, "SetVideoFragment");
        } else {
            transaction.show(setVideoFragment);
        }
        transaction.commit();
    }

    /**
     * The tag repeats "SetVideoFragment". The setVideoFragment field keeps pointing to the
     * earlier fragment.
     */
    private void loadSetAudioFragment() {
        FragmentTransaction transaction = fragManager.beginTransaction();
        Fragment setAudioFragment = new SetAudioFragment();
        transaction.replace(R.id.editContainer, setAudioFragment, "SetVideoFragment");
        transaction.commit();
    }

    private void loadThemeViews() {
        FragmentTransaction transaction = fragManager.beginTransaction();
        // Same add-once-then-show pattern as loadSetVideoFragment; it also reveals the play
        // controls and relabels the buttons for the theme step.
        if (themeFragment == null) {
            themeFragment = new ThemeFragment();
            transaction.add(R.id.themeContainer, themeFragment, "ThemeFragment");
        } else {
            transaction.show(themeFragment);
        }
        transaction.commit();
        layoutPlayControl.setVisibility(View.VISIBLE);
        textNext.setText(R.string.finish);
        textBack.setText(R.string.theme);
    }

    private void hideThemeViews() {
        FragmentTransaction transaction = fragManager.beginTransaction();
        // Relies on loadThemeViews having created themeFragment; it hides the play controls and
        // restores the edit and next labels.
        transaction.hide(themeFragment);
        transaction.commit();
        layoutPlayControl.setVisibility(View.INVISIBLE);
        textBack.setText(R.string.action_edit);
        textNext.setText(R.string.next_step);
    }

    private void loadSaveFragment() {
        FragmentTransaction transaction = fragManager.beginTransaction();
        Fragment saveFragment = new SaveFragment();
        // removeSaveFragment looks up this tag, and replace keeps at most one save fragment in the
        // container.
        transaction.replace(R.id.saveProgressContainer, saveFragment, "SaveFragment");
        transaction.commit();
    }

    private void removeSaveFragment() {
        Fragment saveFragment = fragManager.findFragmentByTag("SaveFragment");
        // When no fragment with that tag is attached, nothing is done, so a repeated cancel has no
        // effect.
        if (saveFragment != null) {
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.remove(saveFragment);
            transaction.commit();
        }
    }

    private void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void findViews() {
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
        textBack = (TextView) findViewById(R.id.textBack);
        textNext = (TextView) findViewById(R.id.textNext);
        layoutPlayControl = (RelativeLayout) findViewById(R.id.layoutPlayControl);
        videoBar = (HorizontalListView) findViewById(R.id.listViewVideoBar);
        imageBigPlay = (ImageView) findViewById(R.id.imageBigPlay);
        playProgress = (SeekBar) findViewById(R.id.playProgress);
        textElapsedTime = (TextView) findViewById(R.id.textElapsedTime);
        textTotalTime = (TextView) findViewById(R.id.textTotalTime);
        imageSeekPreview = (ImageView) findViewById(R.id.imageSeekPreview);
        coverEditArea = findViewById(R.id.coverEditArea);
        textMusicName = (TextView) findViewById(R.id.textMusicName);
        textMusicTime = (TextView) findViewById(R.id.textMusicTime);
        imageAddMusic = (ImageView) findViewById(R.id.imageAddMusic);
        toggleButtonOriginalAudio = (ToggleButton) findViewById(R.id.toggleButtonOriginalAudio);
    }

    private void setListeners() {
        layoutBack.setOnClickListener(clickListener);
        textNext.setOnClickListener(clickListener);
        imageBigPlay.setOnClickListener(clickListener);
        imageAddMusic.setOnClickListener(clickListener);
        playProgress.setOnSeekBarChangeListener(seekListener);
        toggleButtonOriginalAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling original audio stops playback first, then applies the setting to the
                // project's video clips.
                if (isPlaying) {
                    stopPlayer();
                }
                projectManager.setOriginalAudioOnOff(isChecked);
            }
        });
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutBack:
                    confirmQuit();
                    return;
                case R.id.textNext:
                    // Opens the resolution screen; its RESULT_OK, handled in onActivityResult,
                    // leads to the save fragment.
                    Intent i = new Intent(EditActivity.this, ResolutionActivity.class);
                    startActivityForResult(i, CODE_SET_RESOLUTION);
                    return;
                case R.id.imageBigPlay:
                    if (isPlaying) {
                        stopPlayer();
                    } else {
                        // A play press always starts from 0 and creates the engine view fragment;
                        // a press during playback only stops it.
                        startPlayPosition = 0;
                        loadEngineViewFragment();
                    }
                    return;
                case R.id.imageAddMusic:
                    // imageAddMusic toggles. With no background music it opens an audio picker;
                    // with music set it clears the path, blanks both labels and restores the add
                    // icon.
                    stopPlayer();
                    nexClip backgroundMusic = projectManager.project.getBackgroundMusic();
                    if (backgroundMusic == null) {
                        Intent intent = new Intent();
                        // Devices whose brand string contains the checked value get ACTION_PICK
                        // and all others ACTION_GET_CONTENT. Either way the type is limited to
                        // audio/mpeg, and the result arrives under CODE_GET_MUSIC.
                        if (Build.BRAND.contains("OPPO")) {
                            intent.setAction(Intent.ACTION_PICK);
                        } else {
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        }
                        intent.setType("audio/mpeg");
                        startActivityForResult(Intent.createChooser(intent, "Select"), CODE_GET_MUSIC);
                    } else {
                        projectManager.project.setBackgroundMusicPath(null);
                        textMusicName.setText("");
                        textMusicTime.setText("");
                        imageAddMusic.setImageResource(R.drawable.ve_selector_add_audio);
                    }
                    return;
                default:
                    return;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Reads the bar rather than the progress argument, so the label follows both user
            // drags and onTimeChange updates.
            textElapsedTime.setText(General.time2String(seekBar.getProgress()));
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The engine is paused during a drag only while playing; the release below seeks, then
            // resumes only if playback was running.
            if(isPlaying) {
                engine.pause();
            }
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek runs on every release, whether or not anything is playing.
            engine.seek(seekBar.getProgress());
            if(isPlaying) {
                engine.resume();
            }
        }
    };

    private AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes videoClipList, the same list the adapter shows, so the
            // selection matches the bar.
            projectManager.selectedClip = projectManager.videoClipList.get(position);
            projectManager.selectedIndex = position;
            videoClipDataChanged();
        }
    };

    private AdapterView.OnItemLongClickListener videoItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press first selects the item through the click listener, then starts a drag
            // with the view as its shadow and no clip data. Returning true consumes the press.
            parent.performItemClick(view, position, id);
            view.startDrag(null, new View.DragShadowBuilder(view), null, 0);
            return true;
        }
    };

    private nexEngineListener engineListener = new nexEngineListener() {
        @Override public void onCheckDirectExport(int result) {}

        @Override public void onStateChange(int oldState, int newState) {
            Log.d(TAG, "onStateChange. oldState="+oldState+",newState="+newState);
        }

        @SuppressWarnings("ConstantConditions")
        @Override public void onTimeChange(int time) {
            // Each engine time update moves the seek bar and elapsed label, keeping the icon in
            // line with isPlaying.
            updatePlayControlViews(isPlaying, time, engine.getDuration());
        }

        @Override public void onSetTimeDone(int time) {}

        @Override public void onSetTimeFail(int err) {}

        @Override public void onSetTimeIgnored() {}

        @SuppressWarnings("ConstantConditions")
        @Override public void onPlayEnd() {
            // On a normal end the flag clears and the controls return to time 0; onPlayFail below
            // does the same on failure.
            isPlaying = false;
            updatePlayControlViews(isPlaying, 0, engine.getDuration());
        }

        @SuppressWarnings("ConstantConditions")
        @Override public void onPlayFail(int err, int info) {
            isPlaying = false;
            updatePlayControlViews(isPlaying, 0, engine.getDuration());
        }

        @Override public void onPlayStart() {}

        @Override public void onClipInfoDone() {}

        @Override public void onSeekStateChanged(boolean isSeeking) {}

        // Progress is broadcast locally under the action "com.selnelor.editor.progress" with
        // extra "progress" for listeners such as the save screen.
        @Override public void onEncodingProgress(int percent) {
            Log.d(TAG, "onEncodingProgress = " + percent);
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(EditActivity.this);
            Intent progressIntent = new Intent("com.selnelor.editor.progress");
            progressIntent.putExtra("progress", percent);
            instance.sendBroadcast(progressIntent);
        }

        @Override public void onEncodingDone(boolean isError, int result) {
            Log.d(TAG, "onEncodingDone");
            // Export is over either way, and the activity finishes in both branches. On error the
            // partial output file is deleted and a failure toast shows; on success the toast names
            // the full path held in exportingFileName.
            isExporting = false;
            if (isError) {
                projectManager.deleteExportingFile();
                Toast.makeText(EditActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else { // saved
                String tip = getString(R.string.saved) + " " + projectManager.exportingFileName;
                Toast.makeText(EditActivity.this, tip, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override public void onProgressThumbnailCaching(int progress, int total) {}

        @Override public void onFastPreviewStartDone(int err, int startTime, int endTime) {}

        @Override public void onFastPreviewStopDone(int err) {}

        @Override public void onFastPreviewTimeDone(int err) {}
    };

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_CANCEL_EXPORT is acted on; every message still reaches the default handling
            // afterwards.
            switch (msg.what) {
                case MSG_CANCEL_EXPORT:
                    removeSaveFragment();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
