/*
 * Lists clip effects as icons, marking the one whose id equals the id of the selected clip's
 * current clip effect; rows reuse views through a tagged ViewHolder.
 */
package com.selnelor.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.editor.ProjectManager;
import com.lanlaza.nexeditorsdk.nexClipEffect;

import java.util.List;

public class TitleAdapter extends ArrayAdapter<nexClipEffect> {

	private LayoutInflater mInflater;

	public TitleAdapter(Context context, List<nexClipEffect> objects) {
		super(context, R.layout.ve_item_title_effect, objects);

		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if( convertView == null ) {
			convertView = mInflater.inflate(R.layout.ve_item_title_effect, parent, false);
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			holder.imageSelected = (ImageView) convertView.findViewById(R.id.imageSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Stored on the holder so the selection check below compares against this row's effect.
		holder.clipEffect = getItem(position);

		ActionCamApp app = (ActionCamApp)(ActionCamApp)getContext().getApplicationContext();
		ProjectManager mgr = app.projectManager;

		holder.imageIcon.setImageBitmap((getItem(position)).getIcon());

		// Matches by id, so distinct effect objects with the same id count as selected; needs a
		// selected clip with a clip effect whose id is not null.
		if( mgr.selectedClip.getClipEffect().getId().equals(holder.clipEffect.getId())){
			holder.imageSelected.setVisibility(View.VISIBLE);
		}
		else{
			holder.imageSelected.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Cached row views and the effect last bound to them.
	 */
	public static class ViewHolder {
		public nexClipEffect clipEffect;
		public ImageView imageIcon;
		public ImageView imageSelected;
	}
}
