/*
 * Shows the photo settings screen: a custom action bar with a back control, and a preference
 * fragment holding two list preferences and one checkbox. The fragment loads the widgets from
 * G.dv.prefer when it is created, and its change listeners write each edit straight back to the
 * same fields, so the screen and G.dv.prefer stay in step.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;

public class PhotoPreferActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActionBar returns null when the theme has no action bar, so the custom bar is only
		// installed when one exists.
		ActionBar bar = getActionBar();
		if (bar != null) {
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.setting_actionbar, null);

			bar.setCustomView(view, lp);
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setDisplayShowCustomEnabled(true);
		}
		// The back control belongs to the inflated setting_actionbar layout, so this lookup
		// depends on the custom view having been set above.
		View viewBack = findViewById(R.id.actionback);
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 显示“ 设置”内容
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();
	}

	// 设置选项内容
	public static class SettingsFragment extends PreferenceFragment {
		private HiListPreference lpDownloadVideo; // 下载视频类型
		private HiListPreference lpPreviewVideo; // 预览视频类型
		private CheckBoxPreference cbpSoundPrompt;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The keys looked up below must match those in photopreferences, because each result
			// is cast to a concrete type and used at once.
			addPreferencesFromResource(R.xml.photopreferences);
			lpDownloadVideo = (HiListPreference) findPreference("download_video");
			lpPreviewVideo = (HiListPreference) findPreference("preview_video");
			cbpSoundPrompt = (CheckBoxPreference) findPreference("sound_prompt");

			// The widgets are filled from the in-memory G.dv.prefer values, so the screen shows
			// those rather than only what the framework stored.
			lpDownloadVideo.setValue(G.dv.prefer.downloadVideo);
			lpPreviewVideo.setValue(G.dv.prefer.previewVideo);
			cbpSoundPrompt.setChecked(G.dv.prefer.soundPrompt);

			lpDownloadVideo
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Returning true tells the framework to accept and store the new
							// value, and the copy into G.dv.prefer lets other code see it without
							// reading preferences.
							G.dv.prefer.downloadVideo = newValue.toString();
							lpDownloadVideo.setValue(newValue.toString());
							return true;
						}
					});
			lpPreviewVideo
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							G.dv.prefer.previewVideo = newValue.toString();
							lpPreviewVideo.setValue(newValue.toString());
							return true;
						}
					});
			cbpSoundPrompt
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// A CheckBoxPreference passes its new state as a Boolean, so the cast
							// matches what the framework sends.
							G.dv.prefer.soundPrompt = (Boolean) newValue;
							return true;
						}
					});
		}
	}
}
