/*
 * Opens the system app-details settings screen for one package so that the action added in the
 * constructor can work on that screen. showUi starts the screen fresh, while reshowUi sends the
 * same request with flags that bring an existing instance forward.
 */
package com.privenex.uitasks.clearCache.legacy;

import android.content.Intent;
import android.net.Uri;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

public class MainStageLegacy extends TaskStage {

    public static String TAG = "MainStageLegacy";

    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";

    /**
     * Appended to "package:" for the request data, so "com.example.app" gives
     * "package:com.example.app".
     */
    private String mAppPackage;

    public MainStageLegacy(UiTask task, String appPackage) {
        super(task);

        mAppPackage = appPackage;

        addAction(new TriggerActionLegacy(this));

    }

    @Override
    public void showUi() {

        if (Gtaf.isDebug()) if (Gtaf.isDebug()) LogHelper.log(TAG, "showUi");
        if (Gtaf.isDebug()) LogHelper.log(TAG, "id "+getTask().getId());


        Intent intent1 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

        intent1.setData(Uri.parse("package:" + mAppPackage));
        // NEW_TASK lets the start work from a context that is not an Activity, CLEAR_TASK clears
        // any task already holding the screen, and NO_HISTORY with EXCLUDE_FROM_RECENTS keep it
        // out of the back stack and the recents list.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );

        mContext.startActivity(intent1);
    }



    @Override
    public void reshowUi() {
        if (Gtaf.isDebug()) if (Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        if (Gtaf.isDebug()) LogHelper.log(TAG, "id "+getTask().getId());

        Intent intent1 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

        intent1.setData(Uri.parse("package:" + mAppPackage));

        // CLEAR_TASK is left out here, so REORDER_TO_FRONT can bring a running details screen
        // forward instead of rebuilding it.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                );

        mContext.startActivity(intent1);
    }


}
