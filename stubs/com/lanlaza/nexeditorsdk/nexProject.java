// Stand-in for the editor SDK's project (com.lanlaza.nexeditorsdk.nexProject): the primary items
// (video and image clips, played one after another), other items (audio clips), the background
// music and the theme. updateProject lays the primary items out on the timeline.
package com.lanlaza.nexeditorsdk;

import java.util.ArrayList;
import java.util.List;

public class nexProject {
    private final List<nexClip> mPrimaryItems = new ArrayList<>();
    private final List<nexClip> mSecondaryItems = new ArrayList<>();
    private nexClip mBackgroundMusic;
    private String mThemeId;

    public List<nexClip> getPrimaryItems() {
        return mPrimaryItems;
    }

    public nexClip getClip(int index, boolean primary) {
        return (primary ? mPrimaryItems : mSecondaryItems).get(index);
    }

    /** Audio clips go to the other items, the rest to the primary items. */
    public void add(nexClip clip) {
        (clip.getClipType() == nexClip.kCLIP_TYPE_AUDIO ? mSecondaryItems : mPrimaryItems).add(clip);
    }

    public void add(int index, boolean primary, nexClip clip) {
        (primary ? mPrimaryItems : mSecondaryItems).add(index, clip);
    }

    public void remove(nexClip clip) {
        if (!mPrimaryItems.remove(clip)) {
            mSecondaryItems.remove(clip);
        }
    }

    public void updateProject() {
        int time = 0;
        for (nexClip clip : mPrimaryItems) {
            clip.mProjectStartTime = time;
            time += clip.getPlayDuration();
            clip.mProjectEndTime = time;
        }
    }

    /** Clears the primary items, and the other items too when all is true. */
    public void allClear(boolean all) {
        mPrimaryItems.clear();
        if (all) {
            mSecondaryItems.clear();
        }
    }

    /** Null, or a file the engine can't read, leaves the project without music. */
    public void setBackgroundMusicPath(String path) {
        mBackgroundMusic = (path == null) ? null : nexClip.getSupportedClip(path);
    }

    public nexClip getBackgroundMusic() {
        return mBackgroundMusic;
    }

    public void setThemeId(String id) {
        mThemeId = id;
    }

    /** The export's header: theme and music. */
    @Override
    public String toString() {
        return "theme=" + mThemeId + " music=" + (mBackgroundMusic == null ? "none" : mBackgroundMusic.getPath());
    }
}
