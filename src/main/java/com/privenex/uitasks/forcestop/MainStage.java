/*
 * Opens the app-details settings screen for one package, the screen on which StartActionLegacy,
 * the only action this stage adds, looks for its button. showUi and reshowUi send the same request
 * and differ only in launch flags.
 */
package com.privenex.uitasks.forcestop;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.StartActionLegacy;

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

        addAction(new StartActionLegacy(this));

    }

    @Override
    public void showUi() {

        if (Gtaf.isDebug()) LogHelper.log(TAG, "showUi");
        if (Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        intent.setData(Uri.parse("package:" + mAppPackage));
        // NEW_TASK lets the start work from a context that is not an Activity, and NO_HISTORY with
        // EXCLUDE_FROM_RECENTS keep the screen out of the back stack and the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );

        mContext.startActivity(intent);
    }

    @Override
    public void reshowUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        if (Gtaf.isDebug()) {
            // The id is logged only when the stage has a task.
            if (getTask() != null)
                LogHelper.log(TAG, "id " + getTask().getId());
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        intent.setData(Uri.parse("package:" + mAppPackage));

        // REORDER_TO_FRONT brings a details screen that is already running forward instead of
        // starting another.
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
