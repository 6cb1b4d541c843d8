/*
 * List adapter that draws one row per editor clip: a thumbnail, a time label and a two-handle trim
 * bar. Rows are recycled through a ViewHolder kept in each row view's tag. Clip data comes from
 * the application's project manager by position, not from the adapter's own list. The trim bar is
 * shown only on the selected row, whose view is also stored as the parent's tag. Moving the bar
 * writes the new trim or duration to the project manager's selected clip and then refreshes the
 * time label of the row held in the parent's tag.
 */
package com.selnelor.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.editor.DoubleTrackerBar;
import com.selnelor.editor.General;
import com.selnelor.editor.ProjectManager;
import com.selnelor.editor.ThumbnailView;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexVideoClipEdit;

import java.util.List;

public class VideoClipAdapter extends ArrayAdapter<nexClip> {

    private LayoutInflater mInflater;

    public VideoClipAdapter(Context context, List<nexClip> list) {
        super(context, R.layout.ve_item_video_clip, list);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ActionCamApp app = (ActionCamApp) getContext().getApplicationContext();
        ProjectManager projectManager = app.projectManager;
        ViewHolder viewHolder = null;
        final View itemView;

        if (convertView == null) {
            itemView = mInflater.inflate(R.layout.ve_item_video_clip, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.thumbnailView = (ThumbnailView) itemView.findViewById(R.id.thumbnailSurfaceView);
            viewHolder.trackerBarCutVideo = (DoubleTrackerBar) itemView.findViewById(R.id.trackerBarCutVideo);
            viewHolder.textVideoTime = (TextView) itemView.findViewById(R.id.textVideoTime);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        // Reads from projectManager.videoClipList instead of getItem, so that list and the one
        // given to the constructor must stay in step for position to pick the right clip.
        viewHolder.clip = projectManager.videoClipList.get(position);
        viewHolder.thumbnailView.setClip(viewHolder.clip);

        // Hidden first because a recycled row may come from the previously selected row; only the
        // selected position makes it visible again below.
        viewHolder.trackerBarCutVideo.setVisibility(View.INVISIBLE);
        updateUiTime(viewHolder);
        updateTrackerBar(viewHolder);

        if (app.projectManager.selectedIndex == position) {
            viewHolder.trackerBarCutVideo.setVisibility(View.VISIBLE);
            // The parent's tag records the selected row's view; the progress listener below reads
            // it to find the ViewHolder whose label to refresh.
            parent.setTag(itemView);
        }


        // A new listener is set on every bind, replacing the one a recycled row had. It edits
        // projectManager.selectedClip, not this row's clip, which matches the bar being visible
        // only on the selected row.
        viewHolder.trackerBarCutVideo.setOnProgressChangeListener(new DoubleTrackerBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DoubleTrackerBar trackerBar, int max, int left, int right, boolean leftChanged) {
                ActionCamApp app = (ActionCamApp) getContext().getApplicationContext();
                ProjectManager projectManager = app.projectManager;
                nexClip clip = projectManager.selectedClip;
                int clipType = clip.getClipType();
                if (clipType == nexClip.kCLIP_TYPE_VIDEO) {
                    nexVideoClipEdit vc = clip.getVideoClipEdit();
                    if (vc != null) {
                        // For a video clip, the left and right handle positions become the trim
                        // start and end.
                        vc.setTrim(left, right);
                    }
                } else if (clipType == nexClip.kCLIP_TYPE_IMAGE) {
                    // For an image clip, the gap between the handles becomes the duration; for
                    // example, left 1000 and right 5000 give 4000.
                    int duration = right - left;
                    clip.setImageClipDuration(duration);
                }

                // Takes the view two levels above the bar and reads its tag as the row stored at
                // bind time. This works only if that ancestor is the parent that received setTag
                // in getView.
                ViewGroup adapterView = (ViewGroup) trackerBar.getParent().getParent();
                ViewHolder viewHolder = (ViewHolder) ((View) adapterView.getTag()).getTag();
                updateUiTime(viewHolder);
            }

            @Override
            public void onStartTrackingTouch(DoubleTrackerBar trackerBar) {

            }

            @Override
            public void onStopTrackingTouch(DoubleTrackerBar trackerBar) {

            }

        });

        return itemView;
    }

    /**
     * Sets the bar's range and handles from the clip. For a video clip, max is the total time and
     * the handles are the trim points; a video clip without edit info leaves the bar as it was.
     */
    private void updateTrackerBar(ViewHolder viewHolder) {
        int left;
        int right;
        int max;
        if (viewHolder.clip.getClipType() == nexClip.kCLIP_TYPE_VIDEO) {
            final nexVideoClipEdit vc = viewHolder.clip.getVideoClipEdit();
            if (vc == null) {
                return;
            }
            left = vc.getStartTrimTime();
            right = vc.getEndTrimTime();
            max = viewHolder.clip.getTotalTime();
            viewHolder.trackerBarCutVideo.setMaxAndProgress(max, left, right);
        } else if (viewHolder.clip.getClipType() == nexClip.kCLIP_TYPE_IMAGE) {
            // image clips use a fixed range, centred on the current duration
            max = 6000;
            int duration = viewHolder.clip.getImageClipDuration();
            // For example, duration 2000 gives left (6000-2000)/2 = 2000 and right 4000, a gap of
            // 2000. Integer division rounds an odd difference down: duration 2001 gives left 1999
            // and right 4001, a gap of 2002.
            left = (max - duration) / 2;
            right = max - left;

            viewHolder.trackerBarCutVideo.setMaxAndProgress(max, left, right);
        }
    }

    /**
     * The label shows the kept length over the full length, both formatted by General.time2String.
     * For example, a video trimmed from 1000 to 4000 in a 10000 clip shows time2String(3000) over
     * time2String(10000).
     */
    private void updateUiTime(ViewHolder viewHolder) {
        int start;
        int end;
        int total;
        if (viewHolder.clip.getClipType() == nexClip.kCLIP_TYPE_VIDEO) {
            start = viewHolder.clip.getVideoClipEdit().getStartTrimTime();
            end = viewHolder.clip.getVideoClipEdit().getEndTrimTime();
            total = end - start;
            // end is reused here to hold the clip's total time for the right-hand side of the
            // label.
            end = viewHolder.clip.getTotalTime();
            viewHolder.textVideoTime.setText(General.time2String(total) + "/" + General.time2String(end));
        } else if (viewHolder.clip.getClipType() == nexClip.kCLIP_TYPE_IMAGE) {
            total = viewHolder.clip.getImageClipDuration();
            // 6000 is the same fixed image range that updateTrackerBar uses.
            viewHolder.textVideoTime.setText(General.time2String(total) + "/" + General.time2String(6000));
        }
    }

    public static class ViewHolder {
        public nexClip clip;
        public ThumbnailView thumbnailView;
        public DoubleTrackerBar trackerBarCutVideo;
        public TextView textVideoTime;
    }
}
