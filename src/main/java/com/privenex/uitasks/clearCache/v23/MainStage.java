/*
 * Opens the system app-details settings screen for one package so that the action added in the
 * constructor can work on it. showUi starts the screen in a cleared task, and reshowUi repeats the
 * request with flags that reorder an existing instance to the front.
 */
package com.privenex.uitasks.clearCache.v23;

import android.content.Intent;
import android.net.Uri;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

public class MainStage extends TaskStage {

    public static String TAG = "MainStage";

    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";

    /**
     * Appended to "package:" for the request data, so "com.example.app" gives
     * "package:com.example.app".
     */
    private String mAppPackage;

    public MainStage(UiTask task, String appPackage) {
        super(task);

        mAppPackage = appPackage;

        addAction(new OpenDetailAction(this));

    }

    @Override
    public void showUi() {

        if (Gtaf.isDebug()) if (Gtaf.isDebug()) LogHelper.log(TAG, "showUi");
        if (Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());


        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

        intent.setData(Uri.parse("package:" + mAppPackage));
        // NEW_TASK lets the start work from a context that is not an Activity, CLEAR_TASK wipes
        // any task already holding the screen, and NO_HISTORY with EXCLUDE_FROM_RECENTS keep it
        // out of the back stack and the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );

        mContext.startActivity(intent);
    }


    @Override
    public void reshowUi() {
        if (Gtaf.isDebug()) if (Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        if (Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

        intent.setData(Uri.parse("package:" + mAppPackage));

        // Without CLEAR_TASK, REORDER_TO_FRONT can bring a running details screen forward rather
        // than starting it again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );

        mContext.startActivity(intent);
    }


}
