/*
 * Holds the editing state shared across the editor: a nexProject, lists of video and audio clips,
 * the current selection and the export settings. makeVideoClip appends each clip to both
 * videoClipList and the project, and moveSelectedClip relies on that matching order when it moves
 * one clip in both at once. export builds a timestamped output path and keeps it in
 * exportingFileName for deleteExportingFile and for reporting, then starts the engine's encoding
 * with the stored size and bitrate. allClear returns everything to the empty state.
 */
package com.selnelor.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.selnelor.dv.biz.Utility;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexCrop;
import com.lanlaza.nexeditorsdk.nexEngine;
import com.lanlaza.nexeditorsdk.nexProject;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectManager {
    private static final String TAG = "ProjectManager";

    // default export settings
    private int exportWidth = 1080;
    private int exportHeight = 720;
    /**
     * 6 × 1048576 = 6291456; setExportResolution replaces all three defaults.
     */
    private int exportBitRate = 6 * (1024*1024);

    public String exportingFileName = "";
    public nexClip selectedClip = null;
    /**
     * -1 together with a null selectedClip means nothing is selected, as after allClear.
     */
    public int selectedIndex = -1;
    public List<nexClip> videoClipList = new ArrayList<>();
    public List<nexClip> audioClipList = new ArrayList<>();

    public nexProject project = new nexProject();

    public void setOriginalAudioOnOff(boolean onOff) {
        List<nexClip> primaryItems = project.getPrimaryItems();
        // Only primary items of the video clip type are switched; other clip types are skipped.
        for (nexClip clip : primaryItems) {
            if (clip.getClipType() == nexClip.kCLIP_TYPE_VIDEO) {
                clip.setAudioOnOff(onOff);
            }
        }
    }

    public void setExportResolution(int width, int height, int bitrate) {
        exportWidth = width;
        exportHeight = height;
        exportBitRate = bitrate;
    }

    public void export(Context context, nexEngine engine) {
        exportingFileName = getNewFileName(context);
        engine.export(exportingFileName, exportWidth, exportHeight, exportBitRate, Long.MAX_VALUE, 0);
    }

    public void deleteExportingFile() {
        File f = new File(exportingFileName);
        if (f.exists()) {
            f.delete();
        }
        exportingFileName = "";
    }

    public void moveSelectedClip(int destination) {
        // destination is an insertion slot counted before the clip is removed. With 4 clips and
        // selectedIndex 1, destination 3 removes index 1, inserts at 2 and selects 2. With source
        // 3, destination 0 inserts at 0 directly. Destination 2 would put the clip back where it
        // was, so it is skipped just like destination 1.
        int size = videoClipList.size();
        int source = selectedIndex;
        Log.d(TAG, String.format("moveSelectedClip, size=%d, src=%d, dest=%d", size, source, destination));
        if (source != destination) {
            if(source<destination && (destination-source)==1) {
                Log.d(TAG, "moveSelectedClip skiped");
                return;
            }

            // The list and the project are edited at the same indices, so they must already hold
            // the clips in the same order.
            nexClip clipToMove = project.getClip(source, true);
            if(source>destination) {
                videoClipList.remove(source);
                project.remove(clipToMove);

                videoClipList.add(destination, clipToMove);
                project.add(destination, true, clipToMove);
            } else {
                videoClipList.remove(source);
                project.remove(clipToMove);

                // Removing the source shifts every later index down by one, hence the insertion at
                // destination-1.
                videoClipList.add(destination-1, clipToMove);
                project.add(destination-1, true, clipToMove);
                destination--;
            }
            selectedIndex = destination;
            selectedClip = videoClipList.get(destination);

            project.updateProject();
        } else {
            Log.d(TAG, "moveSelectedClip skiped");
        }
    }

    public boolean makeVideoClip(String filePath) {
        nexClip newClip = nexClip.getSupportedClip(filePath);
        // A clip type of 0 counts as unsupported, the same test isSupportable applies.
        if (newClip == null || newClip.getClipType() == 0) {
            return false;
        } else {
            videoClipList.add(newClip);
            project.add(newClip);
            if(newClip.getClipType() == nexClip.kCLIP_TYPE_IMAGE) {
                // Image clips last 6000 milliseconds and get a pan crop that starts from a
                // full-frame rectangle, then is randomized in PAN_RAND mode.
                final int IMAGE_DURATION = 1000 * 6; // as millisecond
                newClip.setImageClipDuration(IMAGE_DURATION);
                final nexCrop.CropMode CROP_MODE = nexCrop.CropMode.PAN_RAND;
                Rect startRect = new Rect(0,0, newClip.getWidth(), newClip.getHeight());
                Rect endRect = new Rect(200,200, 200, 200);
                newClip.getCrop().setStartPosition(startRect);
                newClip.getCrop().setEndPosition(endRect);
                newClip.getCrop().randomizeStartEndPosition(false, CROP_MODE);
            }
            return true;
        }
    }

    public boolean makeAudioClip(String filePath) {
        nexClip newClip = nexClip.getSupportedClip(filePath);
        if (newClip == null || newClip.getClipType() == 0) {
            return false;
        } else {
            audioClipList.add(newClip);
            // Audio clips are also added to the project, but only to audioClipList, so they never
            // enter the selection lists.
            project.add(newClip);
            return true;
        }

    }

    public static boolean isSupportable(String filePath) {
        nexClip newClip = nexClip.getSupportedClip(filePath);
        return !(newClip == null || newClip.getClipType() == 0);
    }

    public void allClear() {
        // Clears the project's clips and background music as well as both lists, and resets the
        // selection to none.
        project.allClear(true);
        project.setBackgroundMusicPath(null);
        videoClipList.clear();
        audioClipList.clear();
        selectedClip = null;
        selectedIndex = -1;
    }

    @SuppressLint("SimpleDateFormat")
    private String getNewFileName(Context context) {
        // The path is download/Edit_ followed by a yyyyMMddHHmmss stamp and .MP4, under the app
        // data directory. If that file exists, suffixes _0, _1 and so on are tried, with up to 100
        // existence checks, stopping at the first name not found.
        File rootDir = Utility.getLocalDataPath(context);
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowTimeString = dateFormat.format(new Date());
        String fullPath = rootDir.getAbsolutePath() + "/download/Edit_" + nowTimeString + ".MP4";
        for(int i=0; i<100; i++) {
            File targetFile = new File(fullPath);
            if(targetFile.exists()) {
                fullPath = rootDir.getAbsolutePath() + "/download/Edit_" + nowTimeString + "_" + i + ".MP4";
            } else {
                break;
            }
        }
        return fullPath;
    }
}
