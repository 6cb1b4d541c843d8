// Stand-in for the editor SDK's preview view (com.lanlaza.nexeditorsdk.nexEngineView). The
// stand-in engine renders no frames, so the view only shows black when blacked out.
package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class nexEngineView extends View {
    public nexEngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlackOut(boolean blackOut) {
        setBackgroundColor(blackOut ? Color.BLACK : Color.TRANSPARENT);
    }
}
