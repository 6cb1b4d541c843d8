/*
 * Shows a dropdown of capture modes, marks the current one, and on a row tap stores that row's
 * mode number in G.dv.mode and closes itself. The constructor inflates the menu layout, looks up
 * seven rows and seven check marks, and sends every row to one shared click listener. It then
 * shows the mark at index newMode, and hides the video-timelapse and video-loop rows unless the
 * device type is "117". Mode numbers and mark indices follow one order: 0 video, 1 photo, 2 burst,
 * 3 timelapse, 4 timer, 5 video timelapse, 6 video loop.
 */
package com.selnelor.dv.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;

public class PopupWindowMode extends PopupWindow {

	private LinearLayout layoutRowModeVideo;
    private LinearLayout layoutRowModeVideoTimelapse;
	private LinearLayout layoutRowModePhoto;
	private LinearLayout layoutRowModeBurst;
	private LinearLayout layoutRowModeTimelapse;
	private LinearLayout layoutRowModeTimer;
	private LinearLayout layoutRowModeVideoLoop;

	/**
	 * Indexed by mode number, so ivSelected[m] is the check mark of the row that sets mode m.
	 */
	private ImageView[] ivSelected = new ImageView[7];
	
	public PopupWindowMode(Context context, int newMode) {
		// The final true makes the window focusable, so it takes touches and the back key while it
		// is shown.
		super(LayoutInflater.from(context).inflate(R.layout.menu_mode, null),
				 ViewGroup.LayoutParams.WRAP_CONTENT, 
				 ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View contentView = getContentView();
		layoutRowModeVideo = (LinearLayout)contentView.findViewById(R.id.layoutRowModeVideo);
		layoutRowModeVideoTimelapse = (LinearLayout)contentView.findViewById(R.id.layoutRowModeVideoTimelapse); 
		layoutRowModePhoto = (LinearLayout)contentView.findViewById(R.id.layoutRowModePhoto);
		layoutRowModeBurst = (LinearLayout)contentView.findViewById(R.id.layoutRowModeBurst);
		layoutRowModeTimelapse = (LinearLayout)contentView.findViewById(R.id.layoutRowModeTimelapse);
		layoutRowModeTimer = (LinearLayout)contentView.findViewById(R.id.layoutRowModeTimer);
        layoutRowModeVideoLoop = (LinearLayout)contentView.findViewById(R.id.layoutRowModeVideoLoop);
		
		ivSelected[0] = (ImageView)contentView.findViewById(R.id.ivModeVideoSelected);
		ivSelected[1] = (ImageView)contentView.findViewById(R.id.ivModePhotoSelected);
		ivSelected[2] = (ImageView)contentView.findViewById(R.id.ivModeBurstSelected);
		ivSelected[3] = (ImageView)contentView.findViewById(R.id.ivModeTimelapseSelected);
		ivSelected[4] = (ImageView)contentView.findViewById(R.id.ivModeTimerSelected);
        ivSelected[5] = (ImageView)contentView.findViewById(R.id.ivModeVideoTimelapseSelected);
		ivSelected[6] = (ImageView)contentView.findViewById(R.id.ivModeVideoLoopSelected);
		
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		// Colour 0 is fully transparent ARGB, so only the inflated layout is visible.
		this.setBackgroundDrawable(new ColorDrawable(0));
		View.OnClickListener rowOnclickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Any other id leaves the mode unchanged, but the popup still closes.
				switch (v.getId()) {
				case R.id.layoutRowModeVideo:
					G.dv.mode = 0;
					break;

				case R.id.layoutRowModePhoto:
					G.dv.mode = 1;
					break;

				case R.id.layoutRowModeBurst:
					G.dv.mode = 2;
					break;

				case R.id.layoutRowModeTimelapse:
					G.dv.mode = 3;
					break;

				case R.id.layoutRowModeTimer:
					G.dv.mode = 4;
					break;

				case R.id.layoutRowModeVideoTimelapse:
					G.dv.mode = 5;
					break;

				case R.id.layoutRowModeVideoLoop:
					G.dv.mode = 6;
					break;

				default:
					break;
				}
				
				// 关闭模式选择弹窗
				dismiss();
			}
        };

        layoutRowModeVideo.setOnClickListener(rowOnclickListener);
        layoutRowModePhoto.setOnClickListener(rowOnclickListener);
        layoutRowModeBurst.setOnClickListener(rowOnclickListener);
        layoutRowModeTimelapse.setOnClickListener(rowOnclickListener);
        layoutRowModeTimer.setOnClickListener(rowOnclickListener);
        layoutRowModeVideoTimelapse.setOnClickListener(rowOnclickListener);
        layoutRowModeVideoLoop.setOnClickListener(rowOnclickListener);

		// newMode must be 0 to 6, or this throws ArrayIndexOutOfBoundsException. Only this one
		// mark is made visible; the others keep the visibility the layout gives them.
		ivSelected[newMode].setVisibility(View.VISIBLE);

        // 只有117类型的设备才显示循环录像和延时录像
        if (G.dv.deviceAttr != null && G.dv.deviceAttr.type.equals("117")) {
            layoutRowModeVideoLoop.setVisibility(View.VISIBLE);
            layoutRowModeVideoTimelapse.setVisibility(View.VISIBLE);

        } else {
            // GONE rather than INVISIBLE removes the rows from the layout, so the menu shrinks.
            // This branch also runs when deviceAttr is null.
            layoutRowModeVideoLoop.setVisibility(View.GONE);
            layoutRowModeVideoTimelapse.setVisibility(View.GONE);
        }
	}
	
}
