// Stand-in for the editor SDK's video clip settings (com.lanlaza.nexeditorsdk.nexVideoClipEdit):
// the trim range in ms of the clip file and the speed in percent (100 = normal).
package com.lanlaza.nexeditorsdk;

public class nexVideoClipEdit {
    private int mStartTrim;
    private int mEndTrim;
    private int mSpeed = 100;

    nexVideoClipEdit(int duration) {
        mEndTrim = duration;
    }

    public void setTrim(int startTime, int endTime) {
        mStartTrim = startTime;
        mEndTrim = endTime;
    }

    public int getStartTrimTime() {
        return mStartTrim;
    }

    public int getEndTrimTime() {
        return mEndTrim;
    }

    public void setSpeedControl(int speed) {
        mSpeed = speed;
    }

    public int getSpeedControl() {
        return mSpeed;
    }

    /** The clip's length on the timeline: the trimmed part played at the speed. */
    int getPlayDuration() {
        return (mEndTrim - mStartTrim) * 100 / mSpeed;
    }
}
