/*
 * Settings screen for phone-side options. Its custom action bar carries a back view that closes
 * the activity, and the content area is replaced by SettingsFragment. The fragment loads the
 * preference XML and seeds each preference from G.dv.prefer. Its change listeners write new values
 * back to G.dv.prefer. The two list preferences also call setValue themselves, because
 * HiListPreference only reports a pick.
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

public class PhonePreferActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        if (actionBar!= null) {
        	ActionBar.LayoutParams actionBarLayout = new ActionBar.LayoutParams(
        			ActionBar.LayoutParams.MATCH_PARENT, 
        			ActionBar.LayoutParams.MATCH_PARENT, 
        			Gravity.CENTER);
        	// Inflated with no parent; its sizing comes from the layout params given in
        	// setCustomView.
        	View actionView = LayoutInflater.from(this).inflate(R.layout.setting_actionbar, null);
        	actionBar.setCustomView(actionView,actionBarLayout);
        	// DISPLAY_SHOW_CUSTOM on its own clears the other display flags, leaving only the
        	// custom view in the bar.
        	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        	actionBar.setDisplayShowCustomEnabled(true);
        }
        // No content layout is set, so this id is looked up after the custom action bar view is
        // installed, and that lookup has to follow setCustomView.
        View view = findViewById(R.id.actionback);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		}); 
        // The fragment takes the whole window content area.
        getFragmentManager().beginTransaction().replace(
        		android.R.id.content, 
        		new SettingsFragment()).commit();
    }

	public static class SettingsFragment extends PreferenceFragment {
		private HiListPreference lpDownloadVideo;
		private HiListPreference lpPreviewVideo;
		private CheckBoxPreference cbpSoundPrompt;
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.photopreferences);
			// The casts need the XML to declare these keys with these preference types.
			this.lpDownloadVideo = (HiListPreference) findPreference("download_video");
			this.lpPreviewVideo  = (HiListPreference) findPreference("preview_video");
			this.cbpSoundPrompt = (CheckBoxPreference) findPreference("sound_prompt");
			// HiListPreference.setValue also sets the summary to the matching entry label.
			this.lpDownloadVideo.setValue(G.dv.prefer.downloadVideo);
			this.lpPreviewVideo.setValue(G.dv.prefer.previewVideo);
			this.cbpSoundPrompt.setChecked(G.dv.prefer.soundPrompt);
			
			this.lpDownloadVideo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					G.dv.prefer.downloadVideo = newValue.toString();
					// Needed because HiListPreference does not store a pick; without this call the
					// summary and highlighted row would keep the old value.
					lpDownloadVideo.setValue(newValue.toString());
					return true;
				}
			});
			this.lpPreviewVideo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					G.dv.prefer.previewVideo = newValue.toString();
					lpPreviewVideo.setValue(newValue.toString());
					return true;
				}
			});
			this.cbpSoundPrompt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// For a CheckBoxPreference the new value arrives as a Boolean, and returning
					// true lets the box take the new state.
					G.dv.prefer.soundPrompt = (Boolean) newValue;
					return true;
				}
			});
		}

	}
}
