/*
 * Plain ImageView with only a Context constructor, so it is created in code, not inflated from
 * XML.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.widget.ImageView;

/**
 * Thumbnail view of one grid cell in the file browser.
 */
public class HiImageView extends ImageView {

    public HiImageView(Context context) {
        super(context);
    }
}
