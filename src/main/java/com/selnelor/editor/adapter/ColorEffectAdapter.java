/*
 * Lists color effects as tinted swatches and marks the one applied to the project's selected clip;
 * rows reuse their views through a ViewHolder kept in the view tag.
 */
package com.selnelor.editor.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.editor.ProjectManager;
import com.lanlaza.nexeditorsdk.nexColorEffect;

import java.util.List;

public class ColorEffectAdapter extends ArrayAdapter<nexColorEffect> {

	private LayoutInflater mInflater;

	public ColorEffectAdapter(Context context, List<nexColorEffect> objects) {
		super(context, R.layout.ve_item_color_effect, objects);
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if( convertView == null ) {
			convertView = mInflater.inflate(R.layout.ve_item_color_effect, parent, false);
			holder = new ViewHolder();
			holder.imageHintColor = (ImageView) convertView.findViewById(R.id.imageHintColor);
			holder.imageSelected = (ImageView) convertView.findViewById(R.id.imageSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Selection is decided on every bind, so a recycled row is reset to visible or invisible
		// below.
		holder.colorEffect = getItem(position);

		ActionCamApp app = (ActionCamApp)(ActionCamApp)getContext().getApplicationContext();
		ProjectManager mgr = app.projectManager;

		// Keep the tint's RGB and replace its alpha with a fixed one.
		int color = (getItem(position)).getTintColor();
		// For example a tint of 0xff336699 becomes 0xaa336699.
		holder.imageHintColor.setImageDrawable(new ColorDrawable((color & 0xffffff) | 0xaa000000));

		// Requires the project manager to have a selected clip; the match uses equals between the
		// clip's current color effect and this row's effect.
		if( mgr.selectedClip.getColorEffect().equals(holder.colorEffect)){
			holder.imageSelected.setVisibility(View.VISIBLE);
		}
		else{
			holder.imageSelected.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Cached child views of one row plus the effect it last showed.
	 */
	public static class ViewHolder {
		public nexColorEffect colorEffect;
		public ImageView imageHintColor;
		public ImageView imageSelected;
	}
}
