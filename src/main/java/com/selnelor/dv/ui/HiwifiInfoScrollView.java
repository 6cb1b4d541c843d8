/*
 * A scroll view that lists key and value pairs as stacked text rows inside its child LinearLayout
 * with id device_info_option. Each pair adds a smaller key label followed by a larger value line,
 * with sizes and margins scaled by screen density. A fixed spacer goes at the end. The inner
 * layout is found on the first call to setKeyAndCode, once the inflated children exist.
 */
package com.selnelor.dv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnelor.dv.R;

import java.util.ArrayList;

public class HiwifiInfoScrollView  extends ScrollView{
	/**
	 * Sizes in density-independent units; they are multiplied by density where used.
	 */
	private static final int LEFT_MARGIN 		  = 30;
	private static final int TOP_BOTTOM_MARGIN    = 20;
	private static final int TEXT_SIZE_CODE_HEIGHT= 25;
	private static final int TEXT_SIZE_KEY_HEIGHT = 20;
	private LinearLayout linLayout;
	private DisplayMetrics mDispalyMetrix;
	public HiwifiInfoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mDispalyMetrix == null)
			mDispalyMetrix = new DisplayMetrics();
		mDispalyMetrix = context.getResources().getDisplayMetrics();
	}

	public void setKeyAndCode(ArrayList<String> listKey,ArrayList<String> listCode) {
		// Looked up here rather than in the constructor, because children declared in XML are only
		// added after the constructor returns.
		if(linLayout == null)
			linLayout     = (LinearLayout) findViewById(R.id.device_info_option);
		if (null != listKey && null != listCode) {
			// Rows follow listKey's size, so listCode needs at least as many items. Each call
			// appends rows and a spacer and never clears earlier ones.
			for (int n = 0; n < listKey.size(); n++)
				addWifiDevice(listKey.get(n), listCode.get(n));
			addBottomMargin();
		}

	}

	private void addWifiDevice(String key,String code) {
		LinearLayout.LayoutParams layoutParamkey = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (TEXT_SIZE_KEY_HEIGHT * mDispalyMetrix.density));
		LinearLayout.LayoutParams layoutParamCode = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (TEXT_SIZE_CODE_HEIGHT * mDispalyMetrix.density));
		
		// Example: at density 2.0 the key row is 40px tall with a 60px left and 40px top margin,
		// and the value row is 50px tall.
		layoutParamkey.leftMargin  = (int) (LEFT_MARGIN * mDispalyMetrix.density);
		layoutParamkey.topMargin   = (int) (TOP_BOTTOM_MARGIN * mDispalyMetrix.density);

		TextView tvKey = new TextView(getContext());
		tvKey.setLayoutParams(layoutParamkey);
		// setTextSize with one argument uses scaled pixels (sp).
		tvKey.setTextSize(16);
		tvKey.setText(key);

		TextView tvCode = new TextView(getContext());
		layoutParamCode.leftMargin  = (int) (LEFT_MARGIN * mDispalyMetrix.density);
		tvCode.setLayoutParams(layoutParamCode);
		tvCode.setTextSize(18);
		tvCode.setText(code);
		
		linLayout.addView(tvKey);
		linLayout.addView(tvCode);
	}

	private void addBottomMargin() {
		LinearLayout.LayoutParams parmDeviceMargin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 40);
		ImageView imageMargin = new ImageView(getContext());
		imageMargin.setLayoutParams(parmDeviceMargin);
		linLayout.addView(imageMargin);
	}

}
