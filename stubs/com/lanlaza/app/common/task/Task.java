// Stand-in for the editor SDK's task class: a small working replacement. A task collects listeners,
// is signalled with events or a failure, and calls each listener once; a listener added after the
// event or failure is called at once.
package com.lanlaza.app.common.task;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class Task {
    public enum Event { SUCCESS, COMPLETE, FAIL, RESULT_AVAILABLE }

    public interface TaskError {
        String getMessage();
    }

    public interface OnFailListener {
        void onFail(Task task, Event event, TaskError error);
    }

    public interface OnTaskEventListener {
        void onTaskEvent(Task task, Event event);
    }

    private static int sLastTaskId = 0;

    private final int mTaskId;
    private final EnumSet<Event> mSignalled = EnumSet.noneOf(Event.class);
    private final List<OnTaskEventListener> mCompleteListeners = new ArrayList<>();
    private final List<OnFailListener> mFailListeners = new ArrayList<>();
    private TaskError mError;

    public Task() {
        synchronized (Task.class) {
            mTaskId = ++sLastTaskId;
        }
    }

    public static TaskError makeTaskError(final Exception e) {
        return new TaskError() {
            @Override
            public String getMessage() {
                return e.toString();
            }
        };
    }

    public int getTaskId() {
        return mTaskId;
    }

    public Task onComplete(OnTaskEventListener listener) {
        if (mSignalled.contains(Event.COMPLETE)) {
            listener.onTaskEvent(this, Event.COMPLETE);
        } else {
            mCompleteListeners.add(listener);
        }
        return this;
    }

    public Task onFailure(OnFailListener listener) {
        if (mError != null) {
            listener.onFail(this, Event.FAIL, mError);
        } else {
            mFailListeners.add(listener);
        }
        return this;
    }

    public void signalEvent(Event... events) {
        for (Event event : events) {
            mSignalled.add(event);
            if (event == Event.COMPLETE) {
                for (OnTaskEventListener l : new ArrayList<>(mCompleteListeners)) {
                    l.onTaskEvent(this, event);
                }
                mCompleteListeners.clear();
            }
        }
    }

    public void sendFailure(TaskError error) {
        mError = error;
        for (OnFailListener l : new ArrayList<>(mFailListeners)) {
            l.onFail(this, Event.FAIL, error);
        }
        mFailListeners.clear();
    }
}
