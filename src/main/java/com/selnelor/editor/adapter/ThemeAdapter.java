/*
 * Lists themes as icons, one ImageView per row with no holder.
 */
package com.selnelor.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selnelor.dv.R;
import com.lanlaza.nexeditorsdk.nexTheme;

import java.util.List;

public class ThemeAdapter extends ArrayAdapter<nexTheme> {

	private LayoutInflater mInflater;

	public ThemeAdapter(Context context, List<nexTheme> objects) {
		super(context, R.layout.ve_item_theme, objects);

		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if( convertView == null ) {
			convertView = mInflater.inflate(R.layout.ve_item_theme, parent, false);
		}

		// The inflated layout's root is cast directly, so the item layout must be a bare
		// ImageView.
		ImageView imageView = (ImageView) convertView;
		// The icon is fetched on every bind, including for recycled views.
		imageView.setImageBitmap((getItem(position)).getIconSyncEx());

		return convertView;
	}
}
