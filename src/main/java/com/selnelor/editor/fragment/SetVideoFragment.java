/*
 * Edits the clip currently selected in the shared ProjectManager through five switchable panels:
 * trim, transition, title, speed and color effect. onAttach takes the host EditActivity and its
 * ProjectManager, onCreateView looks up the views, and onStart shows the trim panel, wires
 * listeners and adapters, then loads the clip's values into the controls. Each edit is written to
 * the nexClip, and most edits then stop the player, set a play position and reload the engine view
 * through the host. Dragging the trim bar shows a small thumbnail at once, then asks a Handler for
 * a full frame. That frame is decoded on a worker thread with a MediaMetadataRetriever created in
 * onResume and released in onPause, and latestPosition discards stale results.
 */
package com.selnelor.editor.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.editor.DoubleTrackerBar;
import com.selnelor.editor.EditActivity;
import com.selnelor.editor.General;
import com.selnelor.editor.HorizontalListView;
import com.selnelor.editor.ProjectManager;
import com.selnelor.editor.adapter.ColorEffectAdapter;
import com.selnelor.editor.adapter.TitleAdapter;
import com.selnelor.editor.adapter.TransitionAdapter;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexClipEffect;
import com.lanlaza.nexeditorsdk.nexColorEffect;
import com.lanlaza.nexeditorsdk.nexTransitionEffect;
import com.lanlaza.nexeditorsdk.nexVideoClipEdit;

import java.util.ArrayList;
import java.util.List;

public class SetVideoFragment extends Fragment {
	private static final String TAG = "SetVideoFragment";
	// top categories
	private final LinearLayout[] layoutCategory = new LinearLayout[5];
	private final ImageView[] imageCategory = new ImageView[5];
	private final View[] childs = new View[5];

	private static final int CHILD_CUT = 0;
	private static final int CHILD_TRANSITIONS = 1;
	private static final int CHILD_TITLE = 2;
	private static final int CHILD_SPEED = 3;
	private static final int CHILD_COLOR = 4;

	/**
	 * Normal and pressed icons, indexed by CHILD_*; showChild gives the pressed icon to the active
	 * index and the normal one to every other.
	 */
	private final int[] imageIcons = new int[] { R.drawable.ve_icon_cut,
			R.drawable.ve_icon_transition, R.drawable.ve_icon_title,
			R.drawable.ve_icon_speed, R.drawable.ve_icon_color_effect };

	private final int[] selectedIcons = new int[] {
			R.drawable.ve_icon_cut_pressed,
			R.drawable.ve_icon_transition_pressed,
			R.drawable.ve_icon_title_pressed, R.drawable.ve_icon_speed_pressed,
			R.drawable.ve_icon_color_effect_pressed, };

	private LinearLayout layoutVideoCutActions;
	private LinearLayout layoutTitleActions;
	private LinearLayout layoutSpeedActions;
	private HorizontalListView listViewTransitions;
	private HorizontalListView listViewTitleEffects;
	private HorizontalListView listViewColorEffects;
	private TransitionAdapter transitionAdapter;
	private TitleAdapter titleAdapter;
	private ColorEffectAdapter colorEffectAdapter;
	private EditText  editTitle;
	private SeekBar seekBarSpeed;
	private LinearLayout layoutCopy;
	private LinearLayout layoutDelete;
    private DoubleTrackerBar trackerBarCutVideo;
	private TextView textClipTime;

	private ActionCamApp app;

	/**
	 * Index of the visible panel; updateViews reads it to move off a tab before hiding that tab.
	 */
	private int currentChild = 0;

	private ProjectManager projectManager;

    private EditActivity mHostActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an EditActivity, or this cast throws ClassCastException.
		mHostActivity = (EditActivity) activity;
        app = (ActionCamApp) mHostActivity.getApplication();
		projectManager = app.projectManager;
		Log.d(TAG, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View fragView = inflater.inflate(R.layout.ve_frag_set_video, container, false);
		findViews(fragView);
		return fragView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		showChild(CHILD_CUT);
		setListeners();
		// setAdapters must run before updateViews, which calls notifyDataSetChanged on the
		// adapters created here.
		setAdapters();
		updateViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the release in onPause; a worker thread compares its captured retriever with
		// mmr to find out whether it has since been released.
		mmr = new MediaMetadataRetriever();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dropping pending requests stops new decode threads from starting after release. The lock
		// on the old retriever makes release wait for a thread already decoding. Setting mmr to
		// null inside the lock makes that thread's identity check fail afterwards.
		handler.removeMessages(MSG_LOAD_VIDEO_FRAME);
		final MediaMetadataRetriever old = mmr;
		synchronized (old) {
			mmr = null;
			try {
				old.release();
			} catch (java.io.IOException e) {
				Log.w(TAG, "release: " + e);
			}
		}
		Log.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
	}


	private void setAdapters() {
		List<nexTransitionEffect> transitions = app.nexSDK.library
				.getTransitionEffectsEx();
		transitionAdapter = new TransitionAdapter(mHostActivity, transitions);
		listViewTransitions.setAdapter(transitionAdapter);
		listViewTransitions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				nexClip clip = projectManager.selectedClip;
				// A transition is applied only to a non-null clip whose type is neither audio nor
				// 0; any other case shows a toast.
				if (clip != null && clip.getClipType() != nexClip.kCLIP_TYPE_AUDIO && clip.getClipType() != 0) {
					TransitionAdapter.ViewHolder holder = (TransitionAdapter.ViewHolder) view.getTag();
					nexTransitionEffect trans = holder.transitionEffect;
					// Stays empty when the tapped holder has no effect, and that empty ID is then
					// passed to setTransitionEffect.
					String transID = "";
					if (trans != null) {
						transID = trans.getId();
					}

                    clip.getTransitionEffect().setTransitionEffect(transID);
                    Log.d(TAG, "new transition ID = " + transID);
                    transitionAdapter.notifyDataSetChanged();
                    mHostActivity.stopPlayer();
                    // Playback starts 2000 ms before the clip's project end time and is clamped at
                    // 0. For example, an end of 7500 gives 5500, and an end of 1500 gives -500,
                    // which becomes 0.
                    int timeLineOfEnd = clip.getProjectEndTime() - 2000;
                    if (timeLineOfEnd < 0) {
                        timeLineOfEnd = 0;
                    }
                    mHostActivity.setPlayFrom(timeLineOfEnd);
                    mHostActivity.loadEngineViewFragment();
				} else {
					Toast.makeText(mHostActivity, R.string.no_selected_video_clip, Toast.LENGTH_SHORT).show();
				}
			}
		});
		nexClipEffect[] clipEffects = app.nexSDK.library.getClipEffects();
		List<nexClipEffect> titleEffects = new ArrayList<nexClipEffect>();
		// Every library clip effect is offered as a title effect except the one with this ID.
		for (nexClipEffect e : clipEffects) {
			if (!"com.lanlaza.kinemaster.basic.accent".equals(e.getId())) {
				titleEffects.add(e);
			}
		}
		titleAdapter = new TitleAdapter(mHostActivity, titleEffects);
		listViewTitleEffects.setAdapter(titleAdapter);
		listViewTitleEffects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				nexClip clip = projectManager.selectedClip;
				if (clip != null && clip.getClipType() != nexClip.kCLIP_TYPE_AUDIO && clip.getClipType() != 0) {
					String title = editTitle.getText().toString();
					com.selnelor.editor.adapter.TitleAdapter.ViewHolder holder = (com.selnelor.editor.adapter.TitleAdapter.ViewHolder) view.getTag();
					nexClipEffect effect = holder.clipEffect;
					if (effect != null) {
						// With an empty title field the tap only clears the clip's effect and
						// title and returns. The adapter is not refreshed and the player is not
						// restarted.
						if (title == null || title.equals("")) {
							Toast.makeText(
									mHostActivity,
									R.string.please_input_title,
									Toast.LENGTH_SHORT).show();
                            clip.getClipEffect().setEffectNone();
                            clip.getClipEffect().setTitle("");
                            return;
                        }

                        clip.getClipEffect().setEffect(effect.getId());
                        clip.getClipEffect().setTitle(title);
                        // Title slot 1 is set to a single space, while slot 0 gets the typed text
                        // on the line above.
                        clip.getClipEffect().setTitle(1, " ");
                    }

                    titleAdapter.notifyDataSetChanged();
                    mHostActivity.stopPlayer();
                    mHostActivity.setPlayFrom(clip.getProjectStartTime());
                    mHostActivity.loadEngineViewFragment();
				} else {
					Toast.makeText(mHostActivity, R.string.no_selected_video_clip, Toast.LENGTH_SHORT).show();
				}
			}
		});

        editTitle.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke writes the text to the clip's title. Emptying the field also
                // removes the effect and refreshes the title list.
                String title = editTitle.getText().toString();
                nexClip clip = projectManager.selectedClip;
                if (clip != null && clip.getClipType() != nexClip.kCLIP_TYPE_AUDIO && clip.getClipType() != 0) {
                    clip.getClipEffect().setTitle(title);
                    if (title == null || title.isEmpty()) {
                        clip.getClipEffect().setEffectNone();
                        titleAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        List<nexColorEffect> colorEffects = nexColorEffect.getPresetList();
        colorEffectAdapter = new ColorEffectAdapter(mHostActivity, colorEffects);
        listViewColorEffects.setAdapter(colorEffectAdapter);
        listViewColorEffects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nexClip clip = projectManager.selectedClip;
                if (clip != null && clip.getClipType() != nexClip.kCLIP_TYPE_AUDIO && clip.getClipType() != 0) {
                    ColorEffectAdapter.ViewHolder holder = (ColorEffectAdapter.ViewHolder) view.getTag();
                    // The holder's colorEffect is passed to the clip as it is.
                    clip.setColorEffect(holder.colorEffect);
                    colorEffectAdapter.notifyDataSetChanged();
                    mHostActivity.stopPlayer();
                    mHostActivity.setPlayFrom(clip.getProjectStartTime());
                    mHostActivity.loadEngineViewFragment();
                } else {
                    Toast.makeText(mHostActivity, R.string.no_selected_video_clip, Toast.LENGTH_SHORT).show();
                }
            }
        });
	}

	private MediaMetadataRetriever mmr;
	/**
	 * Trim position in ms of the newest drag. It is checked before a thread starts, inside the
	 * thread, and again before display, so only the newest request is decoded and shown.
	 */
	private int latestPosition;
	/**
	 * Two adjacent, distinct message codes: one asks for a frame, one delivers it.
	 */
	private final int MSG_LOAD_VIDEO_FRAME = 28 << 10;
	private final int MSG_LOAD_VIDEO_FRAME_OK = MSG_LOAD_VIDEO_FRAME + 1;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, and
	 * handleMessage runs there.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOAD_VIDEO_FRAME: {
					final String path = (String) msg.obj;
					final MediaMetadataRetriever retriever = mmr;
					Log.d(TAG, "getFrameAtTime Begin: " + path);
					final int position = msg.arg1;
					// A request whose position has already been overtaken by a newer drag starts
					// no thread.
					if (position == latestPosition) {
						new Thread() {
							@Override
							public void run() {
								if (position == latestPosition) {
									Log.d(TAG, "getFrameAtTime, big thumbnail position=" + position);
									// position is in milliseconds, getFrameAtTime expects microseconds
									Bitmap bmp;
									// The same lock that onPause takes keeps release from running
									// during the decode. If onPause has already replaced mmr, the
									// thread returns without touching the retriever.
									synchronized (retriever) {
										if (retriever != mmr) {
											return;
										}
										retriever.setDataSource(path);
										// The ms position becomes µs for getFrameAtTime, so 1500
										// ms becomes 1,500,000 µs. OPTION_CLOSEST_SYNC returns the
										// nearest sync frame, not the exact frame.
										bmp = retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
									}
									if (bmp != null && position == latestPosition) {
										Message msg = handler.obtainMessage();
										msg.arg1 = position;
										msg.obj = bmp;
										msg.what = MSG_LOAD_VIDEO_FRAME_OK;
										// This is the Handler's own sendMessage, so the bitmap is
										// delivered back on the Handler's looper thread.
										sendMessage(msg);
									}
								}
							}
						}.start();
					}
				}
				break;
				case MSG_LOAD_VIDEO_FRAME_OK: {
					Bitmap bmp = (Bitmap) msg.obj;
					// A frame that arrives after a newer drag is recycled and never shown.
					if (msg.arg1 != latestPosition) {
						bmp.recycle();
						return;
					}
					ImageView imageSeekPreview = mHostActivity.imageSeekPreview;
					if (imageSeekPreview.getVisibility() == View.INVISIBLE) {
						imageSeekPreview.setVisibility(View.VISIBLE);
					}
					imageSeekPreview.setImageBitmap(bmp);
					Log.d(TAG, "setImageBitmap, big thumbnail position=" + msg.arg1);
				}
				break;
			}
		}
	};

	private void setListeners() {
		for (int i = 0; i < layoutCategory.length; i++) {
			layoutCategory[i].setOnClickListener(categoryListener);
		}

		layoutCopy.setOnClickListener(layoutListener);
		layoutDelete.setOnClickListener(layoutListener);

		// Fires while either thumb of the trim bar moves: it updates the clip, the time text and
		// the preview image.
		trackerBarCutVideo
				.setOnProgressChangeListener(new DoubleTrackerBar.OnProgressChangeListener() {

					@Override
					public void onStopTrackingTouch(
							DoubleTrackerBar trackerBar) {
					}

					@Override
					public void onStartTrackingTouch(
							DoubleTrackerBar trackerBar) {

					}

					@Override
					public void onProgressChanged(DoubleTrackerBar trackerBar,
												  int max, int progress1, int progress2, boolean leftChanged) {
						mHostActivity.stopPlayer();
						ActionCamApp app = (ActionCamApp) mHostActivity.getApplicationContext();
						ProjectManager projectManager = app.projectManager;
						nexClip clip = projectManager.selectedClip;
						// Only video and image clips change here; other types just refresh the
						// time text and receive a null preview.
						int clipType = clip.getClipType();
						if (clipType == nexClip.kCLIP_TYPE_VIDEO) {
							nexVideoClipEdit nsc = clip.getVideoClipEdit();
							if (nsc != null) {
								// Video clips take both thumb positions as the trim range. Image
								// clips take only the distance between the thumbs: 1500 and 4500
								// give a 3000 ms duration.
								nsc.setTrim(progress1, progress2);
							}
						} else if (clipType == nexClip.kCLIP_TYPE_IMAGE) {
							clip.setImageClipDuration(progress2 - progress1);
						}
						updateClipTime();
						Bitmap bmp = null;
						if (clipType == nexClip.kCLIP_TYPE_VIDEO) {
							int[] timeLine = clip.getVideoClipTimeLineOfThumbnail();
							int index;
							if (leftChanged) {
								// Maps the thumb proportionally into the thumbnail timeline. With
								// 10 thumbnails, max 20000 and the thumb at 5000, index =
								// 10*5000/20000 = 2.
								index = (int) (timeLine.length * 1.0 * progress1 / max);
								latestPosition = progress1;
							} else {
								index = (int) (timeLine.length * 1.0 * progress2 / max);
								// The right thumb can sit at max, which would give index ==
								// length, so the index is clamped to the last thumbnail.
								if (index >= timeLine.length) {
									index = timeLine.length - 1;
								}
								latestPosition = progress2;
							}
							// The cached small thumbnail is shown at once, while the request below
							// fetches a full frame.
							bmp = clip.getVideoClipTimeLineThumbnail(0, timeLine[index], false, false);
							Log.d(TAG, "small thumbnail position=" + timeLine[index]);
							Message msg = handler.obtainMessage();
							msg.arg1 = latestPosition;
							msg.obj = clip.getPath();
							msg.what = MSG_LOAD_VIDEO_FRAME;
							// Removing any pending request and delaying 50 ms folds rapid drag
							// events into one decode of the last position.
							handler.removeMessages(MSG_LOAD_VIDEO_FRAME);
							handler.sendMessageDelayed(msg, 50);
						} else if (clipType == nexClip.kCLIP_TYPE_IMAGE) {
							// Image clips have no timeline, so the preview is the main thumbnail
							// at 240 scaled by screen density.
							bmp = clip.getMainThumbnail(240, mHostActivity
									.getResources().getDisplayMetrics().density);
						}
						ImageView imageSeekPreview = mHostActivity.imageSeekPreview;
						if (imageSeekPreview.getVisibility() == View.INVISIBLE) {
							imageSeekPreview.setVisibility(View.VISIBLE);
						}
						imageSeekPreview.setImageBitmap(bmp);
					}
				});

		seekBarSpeed
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The bar's progress is offset by 25 and snapped to a multiple of 25,
						// rounding up when the remainder is over 13. For example, 60 becomes 85
						// and snaps to 75, shown as 50; 65 becomes 90 and snaps to 100, shown as
						// 75. The result is applied only to video clips.
						int progress = seekBar.getProgress() + 25;
						if (progress % 25 > 13) {
							progress = progress / 25 * 25 + 25;
						} else {
							progress = progress / 25 * 25;
						}
						nexClip clip = projectManager.selectedClip;
						if (clip != null
								&& clip.getClipType() == nexClip.kCLIP_TYPE_VIDEO) {
							nexVideoClipEdit nsc = clip.getVideoClipEdit();
							nsc.setSpeedControl(progress);
							seekBar.setProgress(progress - 25);
							Log.d(TAG, "setSpeedControl " + progress);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

						nexClip clip = projectManager.selectedClip;
						if (clip != null
								&& clip.getClipType() != nexClip.kCLIP_TYPE_VIDEO) {

						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

					}
				});

	}

	/**
	 * Each category tab shows its matching panel; an unknown view ID changes nothing.
	 */
	private final View.OnClickListener categoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.layoutCut :
					showChild(CHILD_CUT);
					break;
				case R.id.layoutTransition :
					showChild(CHILD_TRANSITIONS);
					break;
				case R.id.layoutTitle :
					showChild(CHILD_TITLE);
					break;
				case R.id.layoutSpeed :
					showChild(CHILD_SPEED);
					break;
				case R.id.layoutColorEffect :
					showChild(CHILD_COLOR);
					break;
			}
		}
	};

	private final View.OnClickListener layoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			nexClip clip = projectManager.selectedClip;
			int index = projectManager.selectedIndex;
			// Copy and delete both need a selected clip that is neither audio nor type 0.
			if (clip == null || clip.getClipType() == nexClip.kCLIP_TYPE_AUDIO || clip.getClipType() == 0) {
				Toast.makeText(
						mHostActivity,
						R.string.no_selected_video_clip,
						Toast.LENGTH_SHORT).show();
				return;
			}
			switch (id) {
				case R.id.layoutDelete : {
					// The last remaining clip is never removed; the host's confirmQuit is called
					// instead.
					if (projectManager.videoClipList.size() == 1) {
						mHostActivity.confirmQuit();
						return;
					}
					// The clip leaves the project and then the list. If it was last, the selection
					// moves back one: deleting index 2 of 3 clips leaves 2 clips and selects index
					// 1.
					projectManager.project.remove(clip);
					projectManager.project.updateProject();
					projectManager.videoClipList.remove(index);
					if (index >= projectManager.videoClipList.size()) {
						index--;
					}
					projectManager.selectedIndex = index;
					projectManager.selectedClip = projectManager.videoClipList
							.get(index);
					mHostActivity.videoClipDataChanged();
				}
				break;
				case R.id.layoutCopy: {
					// The duplicate goes right after the original in both the project and
					// videoClipList, so the two stay aligned; the selection is unchanged.
					nexClip newClip = nexClip.dup(clip);
					projectManager.project.add(index + 1, true, newClip);
					projectManager.project.updateProject();
					projectManager.videoClipList.add(index + 1, newClip);
					mHostActivity.videoClipDataChanged();
				}
				break;
				default :
					break;
			}
		}
	};

	/**
	 * Reads the clip's current state into the trim bar without changing the clip.
	 */
	public void updateTrackerBar() {
		nexClip selectedClip = projectManager.selectedClip;
		int clipType = selectedClip.getClipType();
		if (clipType == nexClip.kCLIP_TYPE_VIDEO) {
			nexVideoClipEdit nsc = selectedClip.getVideoClipEdit();
			if (nsc != null) {
				int startTrimTime = nsc.getStartTrimTime();
				int endTrimTime = nsc.getEndTrimTime();
				int totalTime = selectedClip.getTotalTime();
				trackerBarCutVideo.setMaxAndProgress(totalTime, startTrimTime, endTrimTime);
			}
		} else if (clipType == nexClip.kCLIP_TYPE_IMAGE) {
			int imageClipDuration = selectedClip.getImageClipDuration();
			// Image clips use a fixed 6000 ms scale with the duration centred on it. A 3000 ms
			// duration gives thumbs at 1500 and 4500.
			int progress1 = (6000 - imageClipDuration) / 2;
			int progress2 = 6000 - progress1;
			trackerBarCutVideo.setMaxAndProgress(6000, progress1, progress2);
		}
	}

	/**
	 * Shows "edited/total". For video the edited time is end trim minus start trim; image clips
	 * always use 6000 as the total.
	 */
	public void updateClipTime() {
		nexClip selectedClip = projectManager.selectedClip;
		int clipType = selectedClip.getClipType();
		int startTrimTime;
		int endTrimTime;
		int clipEditTime;
		int totalTime;
		if (clipType == nexClip.kCLIP_TYPE_VIDEO) {
			startTrimTime = selectedClip.getVideoClipEdit()
					.getStartTrimTime();
			endTrimTime = selectedClip.getVideoClipEdit()
					.getEndTrimTime();
			clipEditTime = endTrimTime - startTrimTime;
			totalTime = selectedClip.getTotalTime();
			textClipTime.setText(General.time2String(clipEditTime) + "/"
					+ General.time2String(totalTime));
		} else if (clipType == nexClip.kCLIP_TYPE_IMAGE) {
			clipEditTime = selectedClip.getImageClipDuration();
			textClipTime.setText(General.time2String(clipEditTime) + "/"
					+ General.time2String(6000));
		}
	}

	public void updateViews() {
		// Assumes a selected clip, since its type is read with no null check.
		nexClip selectedClip = projectManager.selectedClip;
		int clipType = selectedClip.getClipType();

		updateClipTime();
		updateTrackerBar();
		transitionAdapter.notifyDataSetChanged();
		titleAdapter.notifyDataSetChanged();
		colorEffectAdapter.notifyDataSetChanged();

		String title = projectManager.selectedClip.getClipEffect().getTitle();

        // setText also fires the TextWatcher, which writes this title back to the clip. An empty
        // title therefore also sets the clip's effect to none.
        editTitle.setText(title);

		if (clipType == nexClip.kCLIP_TYPE_VIDEO) {
			int speed = selectedClip.getVideoClipEdit().getSpeedControl();
			// Reverses the 25 offset used by the speed bar, so a speed of 100 shows as progress
			// 75.
			seekBarSpeed.setProgress(speed - 25);
		}

		// Image clips have no speed tab. If that panel is open, the view switches to trim before
		// the tab is hidden.
		if (clipType == nexClip.kCLIP_TYPE_IMAGE) {
			if (currentChild == CHILD_SPEED) {
				showChild(CHILD_CUT);
			}
			layoutCategory[CHILD_SPEED].setVisibility(View.GONE);
		} else {
			layoutCategory[CHILD_SPEED].setVisibility(View.VISIBLE);
		}
		// The last clip in the list has its transitions tab hidden, and the view leaves that panel
		// first if it is showing.
		if (projectManager.selectedIndex == projectManager.videoClipList.size() - 1) {
			if (currentChild == CHILD_TRANSITIONS) {
				showChild(CHILD_CUT);
			}
			layoutCategory[CHILD_TRANSITIONS].setVisibility(View.GONE);
		} else {
			layoutCategory[CHILD_TRANSITIONS].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows only the panel at the given index and marks its icon as pressed. An index outside 0..4
	 * hides every panel.
	 */
	private void showChild(int id) {
		for (int i = 0; i < childs.length; i++) {
			if (id == i) {
				imageCategory[i].setImageResource(selectedIcons[i]);
				childs[i].setVisibility(View.VISIBLE);
			} else {
				imageCategory[i].setImageResource(imageIcons[i]);
				childs[i].setVisibility(View.GONE);
			}
		}
		currentChild = id;
	}

	/**
	 * Must run before setListeners, setAdapters and showChild, which all use the views and arrays
	 * filled here.
	 */
	private void findViews(View fragView) {
		layoutCategory[CHILD_CUT] = (LinearLayout) fragView.findViewById(R.id.layoutCut);
		layoutCategory[CHILD_TRANSITIONS] = (LinearLayout) fragView.findViewById(R.id.layoutTransition);
		layoutCategory[CHILD_TITLE] = (LinearLayout) fragView.findViewById(R.id.layoutTitle);
		layoutCategory[CHILD_SPEED] = (LinearLayout) fragView.findViewById(R.id.layoutSpeed);
		layoutCategory[CHILD_COLOR] = (LinearLayout) fragView.findViewById(R.id.layoutColorEffect);

		imageCategory[CHILD_CUT] = (ImageView) fragView.findViewById(R.id.imageCut);
		imageCategory[CHILD_TRANSITIONS] = (ImageView) fragView.findViewById(R.id.imageTransition);
		imageCategory[CHILD_TITLE] = (ImageView) fragView.findViewById(R.id.imageTitle);
		imageCategory[CHILD_SPEED] = (ImageView) fragView.findViewById(R.id.imageSpeed);
		imageCategory[CHILD_COLOR] = (ImageView) fragView.findViewById(R.id.imageColorEffect);

		layoutVideoCutActions = (LinearLayout) fragView.findViewById(R.id.layoutVideoCutActions);
		listViewTransitions = (HorizontalListView) fragView.findViewById(R.id.listViewTransitions);
		layoutTitleActions = (LinearLayout) fragView.findViewById(R.id.layoutTitleActions);
		layoutSpeedActions = (LinearLayout) fragView.findViewById(R.id.layoutSpeedActions);
		listViewColorEffects = (HorizontalListView) fragView.findViewById(R.id.listViewColorEffects);

		childs[CHILD_CUT] = layoutVideoCutActions;
		childs[CHILD_TRANSITIONS] = listViewTransitions;
		childs[CHILD_TITLE] = layoutTitleActions;
		childs[CHILD_SPEED] = layoutSpeedActions;
		childs[CHILD_COLOR] = listViewColorEffects;

		listViewTitleEffects = (HorizontalListView) fragView.findViewById(R.id.listViewTitleEffects);
		editTitle = (EditText) fragView.findViewById(R.id.editTitle);
		seekBarSpeed = (SeekBar) fragView.findViewById(R.id.seekBarSpeed);

		layoutCopy = (LinearLayout) fragView.findViewById(R.id.layoutCopy);
		layoutDelete = (LinearLayout) fragView.findViewById(R.id.layoutDelete);

		trackerBarCutVideo = (DoubleTrackerBar) fragView.findViewById(R.id.trackerBarCutVideo);
		textClipTime = (TextView) fragView.findViewById(R.id.textClipTime);
	}
}
