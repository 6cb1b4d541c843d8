/*
 * Application subclass that builds an SdkManager once at process start and acts as a process-wide
 * store for a string list and an integer list that other components set and read back.
 */
package com.selnelor.dv.biz;

import android.app.Application;

import com.selnelor.editor.ProjectManager;
import com.selnelor.editor.SdkManager;

import java.util.ArrayList;

public class ActionCamApp extends Application {
    private ArrayList<String> mArrayPathlist = null;
    private ArrayList<Integer> mArrayInt = null;
    public SdkManager nexSDK;
    public ProjectManager projectManager;

    @Override
    public void onCreate() {
        super.onCreate();

        G.initFileDataPath(getApplicationContext());
        nexSDK = new SdkManager(getApplicationContext());
    }

    public void setPathList(ArrayList<String> listImage) {
        // Keeps the caller's list object itself, so later changes to it show through getPathList;
        // the getter returns null until this is called.
        mArrayPathlist = listImage;
    }

    public ArrayList<String> getPathList() {
        return mArrayPathlist;
    }

    public void setIntArray(ArrayList<Integer> listIntArray) {
        // Same as the path list: the reference is stored as given.
        mArrayInt = listIntArray;
    }

    public ArrayList<Integer> getIntArray() {
        return mArrayInt;
    }
}
