/*
 * Shows the project's clips as thumbnails with a type badge and selection mark, and lets the user
 * reorder them by dragging onto a row. getView reads clips from the project manager's
 * videoClipList by position and stores that position in the row's holder, which onDrag later reads
 * to choose where the selected clip moves. After a drop the adapter redraws all rows so positions
 * and selection marks match the new order.
 */
package com.selnelor.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.editor.EditActivity;
import com.selnelor.editor.ProjectManager;
import com.lanlaza.nexeditorsdk.nexClip;

import java.util.List;

public class FileAdapter extends ArrayAdapter<nexClip> implements View.OnDragListener {

	private static final String TAG = "FileAdapter";
	private LayoutInflater mInflater;

	public FileAdapter(Context context, List<nexClip> objects) {
		super(context, R.layout.ve_item_file, objects);

		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // Clips come from the project manager's list rather than the adapter's own items, so the
        // two must be kept the same length and order.
        ActionCamApp app = (ActionCamApp)(ActionCamApp)getContext().getApplicationContext();
        ProjectManager mgr = app.projectManager;

		ViewHolder holder;

		if( convertView == null ) {
			convertView = mInflater.inflate(R.layout.ve_item_file, parent, false);
			holder = new ViewHolder();
			holder.imageFileThumb = (ImageView) convertView.findViewById(R.id.imageFileThumb);
			holder.imageFileSelected = (ImageView) convertView.findViewById(R.id.imageFileSelected);
			holder.imageFileType = (ImageView) convertView.findViewById(R.id.imageFileType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Stored on each bind because recycled views change position; onDrag relies on it.
		holder.position = position;
        holder.clip = mgr.videoClipList.get(position);

        int clipType = holder.clip.getClipType();
        if (clipType == nexClip.kCLIP_TYPE_IMAGE) {
            Bitmap thumb = holder.clip.getMainThumbnail(72.f, getContext().getResources().getDisplayMetrics().density);
            holder.imageFileThumb.setImageBitmap(thumb);
        } else if (clipType == nexClip.kCLIP_TYPE_VIDEO) {
        	// Copied into finals so the callback keeps the clip and view captured at this bind.
        	final nexClip clip = holder.clip;
            final ImageView imageFileThumb = holder.imageFileThumb;
			holder.clip.loadVideoClipThumbnails(new nexClip.OnLoadVideoClipThumbnailListener() {
				@Override
				public void onLoadThumbnailResult(int ignoredResult) {
					final int[] timeLine = clip.getVideoClipTimeLineOfThumbnail();
					// Guards against a load that left no timeline; the first entry gives the
					// thumbnail.
					if (timeLine != null && timeLine.length > 0) {
						Bitmap thumb = clip.getVideoClipTimeLineThumbnail(0, timeLine[0], false, false);
						imageFileThumb.setImageBitmap(thumb);
					}
				}
			});
        }

        if (clipType == nexClip.kCLIP_TYPE_IMAGE) {
            holder.imageFileType.setImageResource(R.drawable.ve_type_image);
        } else if (clipType == nexClip.kCLIP_TYPE_VIDEO) {
            holder.imageFileType.setImageResource(R.drawable.ve_type_video);
        }

		// Compares against the selected index, not the clip, so the mark follows the position.
		if( app.projectManager.selectedIndex == position){
			holder.imageFileSelected.setVisibility(View.VISIBLE);
		}
		else{
			holder.imageFileSelected.setVisibility(View.INVISIBLE);
		}

        // Every row is its own drop target, each sharing this adapter as listener.
        convertView.setOnDragListener(this);

		return convertView;
	}

    @Override
    public boolean onDrag(View target, DragEvent event) {

        // The adapter's context must be the EditActivity, or this cast fails.
        EditActivity activity = (EditActivity)getContext();
        ActionCamApp  app     = (ActionCamApp)activity.getApplication();
        ProjectManager mgr    = app.projectManager;

        ViewHolder holder = (ViewHolder)target.getTag();
        int	position = holder.position;

        int i = event.getAction();
        float	x, y;
        // Measured width of the target row, used to split it into left and right halves.
        int		viewWidth = target.getMeasuredWidth();
        switch(i){
            case DragEvent.ACTION_DRAG_STARTED:
                Log.d(TAG, "Target = " + holder.position + ", ACTION_DRAG_STARTED");
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                Log.d(TAG, "Target = " + holder.position + ", ACTION_DRAG_ENDED");
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.d(TAG, "Target = " + holder.position + ", ACTION_DRAG_ENTERED");
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                Log.d(TAG, "Target = " + holder.position + ", ACTION_DRAG_EXITED");
                break;
            case DragEvent.ACTION_DROP:
                x = event.getX();
                y = event.getY();
                Log.d(TAG, String.format("Target = %d, %s, [%3.0f,%3.0f]", holder.position, "ACTION_DROP", x,y));
                // Dropping on the right half inserts after the target.
                if(x > viewWidth/2){
                    // With a row 200 wide, a drop at x 150 exceeds 100, so a target at position 3
                    // becomes 4; viewWidth/2 is integer division, so a width of 201 also splits at
                    // 100.
                    position++;
                }
                // Passes only the destination position; which clip moves is left to
                // moveSelectedClip.
                mgr.moveSelectedClip(position);
                this.notifyDataSetChanged();
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                Log.d(TAG, "Target = " + holder.position + ", ACTION_DRAG_LOCATION");
                break;
            default:
                break;
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // receiving the drag's later events.
        return true;
    }

    public static class ViewHolder {
		public int position;
        public nexClip clip;
        public ImageView imageFileSelected;
		public ImageView imageFileThumb;
		public ImageView imageFileType;
	}
}
