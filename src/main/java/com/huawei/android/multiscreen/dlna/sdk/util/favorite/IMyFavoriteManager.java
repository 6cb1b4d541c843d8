package com.huawei.android.multiscreen.dlna.sdk.util.favorite;

import com.huawei.android.multiscreen.dlna.sdk.dms.share.IFilePathCollection;

import java.util.List;

/**
 * A set of favourite file paths, with a staged copy for edits made inside a transaction.
 */
public interface IMyFavoriteManager extends IFilePathCollection
{
    /**
     * Clear favorites list
     */
    void clear();
    
    /**
     * Get favorites list
     * @return favorites list
     */
    List<String> getFavorite();
}
