// Stand-in for the editor SDK's result task: a Task that also hands a result to its listeners
// (see Task).
package com.lanlaza.app.common.task;

import java.util.ArrayList;
import java.util.List;

public class ResultTask<T> extends Task {
    public interface OnResultAvailableListener<T> {
        void onResultAvailable(ResultTask<T> task, Event event, T result);
    }

    private final List<OnResultAvailableListener<T>> mResultListeners = new ArrayList<>();
    private boolean mHasResult;
    private T mResult;

    public ResultTask<T> onResultAvailable(OnResultAvailableListener<T> listener) {
        if (mHasResult) {
            listener.onResultAvailable(this, Event.RESULT_AVAILABLE, mResult);
        } else {
            mResultListeners.add(listener);
        }
        return this;
    }

    public void sendResult(T result) {
        mResult = result;
        mHasResult = true;
        for (OnResultAvailableListener<T> l : new ArrayList<>(mResultListeners)) {
            l.onResultAvailable(this, Event.RESULT_AVAILABLE, result);
        }
        mResultListeners.clear();
        signalEvent(Event.SUCCESS, Event.COMPLETE);
    }
}
