/*
 * Keeps the favourite file paths with no duplicates and lets callers edit them directly or inside
 * a transaction. startTransaction copies the committed list into a working list, and while the
 * transaction flag is set, addPath and removePath change only that copy. endTransaction makes the
 * copy the committed list and saves it through MyFavoriteXMLManager; cancelTransaction discards
 * it. getFileShareState reads the committed list and getTransactionFileShareState reads the
 * working list.
 */
package com.huawei.android.multiscreen.dlna.sdk.util.favorite;

import com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteManager implements IMyFavoriteManager
{
    private List<String> favoriteFileList = new ArrayList<String>();
    
    private List<String> updateFavoriteFileList;
    
    private boolean transaction = false;
    
    private MyFavoriteXMLManager xmlManager;
    
    public MyFavoriteManager()
    {
        super();
        xmlManager = MyFavoriteXMLManager.getInstance();
        updateFavoriteFileList = new ArrayList<String>();
    }
    
    @Override
    public boolean addPath(String path)
    {
        // Returns false when the path is already in the list being edited.
        if (transaction)
        {
            if (!updateFavoriteFileList.contains(path))
            {
                boolean isAddSucceed = updateFavoriteFileList.add(path);
                return isAddSucceed;
            }
        }
        else
        {
            if (!favoriteFileList.contains(path))
            {
                boolean isAddSucceed = favoriteFileList.add(path);
                return isAddSucceed;
            }
        }
        
        return false;
    }
    
    @Override
    public boolean removePath(String path)
    {
        // Returns false when the path is not in the list being edited.
        if (transaction)
        {
            if (updateFavoriteFileList.contains(path))
            {
                boolean isRemoveSucceed = updateFavoriteFileList.remove(path);
                return isRemoveSucceed;
            }
        }
        else
        {
            if (favoriteFileList.contains(path))
            {
                boolean isRemoveSucceed = favoriteFileList.remove(path);
                return isRemoveSucceed;
            }
        }
        
        return false;
    }
    
    @Override
    public void clear()
    {
        // Clears only the committed list and saves nothing. An open transaction keeps its copy, so
        // ending it brings those paths back.
        favoriteFileList.clear();
    }
    
    @Override
    public ShareStateEnum getFileShareState(String path)
    {
        if (favoriteFileList.contains(path))
        {
            return ShareStateEnum.ALL_SHARE_FLAG;
        }
        else
        {
            return ShareStateEnum.NO_SHARE_FLAG;
        }
    }
    
    @Override
    public ShareStateEnum getTransactionFileShareState(String path)
    {
        if (updateFavoriteFileList.contains(path))
        {
            return ShareStateEnum.ALL_SHARE_FLAG;
        }
        else
        {
            return ShareStateEnum.NO_SHARE_FLAG;
        }
    }
    
    @Override
    public final List<String> getFavorite()
    {
        // Returns a copy so callers cannot change the stored list.
        List<String> temp = new ArrayList<String>();
        temp.addAll(favoriteFileList);
        return temp;
    }


    @Override
    public void startTransaction()
    {
        // Seeding from the committed list makes the edits relative to the current favourites.
        // Calling this again drops any uncommitted edits.
        updateFavoriteFileList.clear();
        updateFavoriteFileList.addAll(favoriteFileList);
        
        transaction = true;
    }

    @Override
    public boolean endTransaction()
    {
        // The working list replaces the committed one, so startTransaction must run first;
        // otherwise the working list is empty and the favourites become empty. A new working list
        // keeps later edits off the committed list.
        favoriteFileList.clear();
        favoriteFileList = updateFavoriteFileList;
        updateFavoriteFileList = new ArrayList<String>();
        
        transaction = false;
        
        //Trigger save XML
        xmlManager.saveFavoriteList(favoriteFileList);
        return true;
    }

    @Override
    public void cancelTransaction()
    {
        updateFavoriteFileList.clear();
        transaction = false;
    }
}
