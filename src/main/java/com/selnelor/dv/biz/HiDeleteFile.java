/*
 * Starts the two screens of a delete: a confirmation activity, then a progress activity that gets
 * the paths through the ActionCamApp instance rather than through the Intent.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;

import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForProcessActivity;

import java.util.ArrayList;

public class HiDeleteFile {

    public void confirmDeletefile(Activity context)
    {
        Intent confirmIntent = new Intent(context, ConfirmForActivity.class);
        context.startActivityForResult(confirmIntent, 0);
    }

    /**
     * 对 dv,mainpage 中的文件进行删除.
     *
     * @param listPath 待删除的文件路径
     * @param listID 删除的 ID 的异步队列,可以为空.
     */
    public void startDeleteDlg(ArrayList<String> listPath, ArrayList<Integer> listID, Activity context) {

        Intent progessIntent = new Intent(context, DlgForProcessActivity.class);
        progessIntent.putExtra("progressType", HiDefine.PROGRESS_DELETE);

        // The cast requires the application object to be an ActionCamApp; the path list is handed
        // over there instead of as an extra.
        ActionCamApp app = (ActionCamApp) context.getApplication();
        app.setPathList(listPath);

        // Task IDs are optional; with null, no nTaskIDArray extra is added.
        if (listID != null) {
            progessIntent.putIntegerArrayListExtra("nTaskIDArray", listID);
        }
        context.startActivityForResult(progessIntent, 0);
    }
}
