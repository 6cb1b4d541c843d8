/*
 * Lists transition effects as icons and marks the one whose id equals the id of the selected
 * clip's transition effect, recycling rows through a ViewHolder stored in the view tag.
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
import com.lanlaza.nexeditorsdk.nexTransitionEffect;

import java.util.List;

public class TransitionAdapter extends ArrayAdapter<nexTransitionEffect> {

	private LayoutInflater mInflater;

	public TransitionAdapter(Context context, List<nexTransitionEffect> objects) {
		super(context, R.layout.ve_item_transition, objects);

		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if( convertView == null ) {
			convertView = mInflater.inflate(R.layout.ve_item_transition, parent, false);
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			holder.imageSelected = (ImageView) convertView.findViewById(R.id.imageSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Kept on the holder so the id check below uses this row's effect.
		holder.transitionEffect = getItem(position);

		ActionCamApp app = (ActionCamApp)(ActionCamApp)getContext().getApplicationContext();
		ProjectManager mgr = app.projectManager;

		holder.imageIcon.setImageBitmap(getItem(position).getIcon());
		// Compares ids rather than objects; the selected clip and its transition effect must be
		// non-null, and that id must not be null since equals is called on it.
		if( mgr.selectedClip.getTransitionEffect().getId().equals(holder.transitionEffect.getId())){
			holder.imageSelected.setVisibility(View.VISIBLE);
		}
		else{
			// Set explicitly because a recycled row may still show the mark from another position.
			holder.imageSelected.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public static class ViewHolder {
		public nexTransitionEffect transitionEffect;
		public ImageView imageIcon;
		public ImageView imageSelected;
	}
}
