package com.privenex.uitasks.forcestop;

import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.ConfirmActionLegacy;

/**
 * Force-stops one app through the Settings app: its details page is opened and "Force stop"
 * pressed, then the confirmation is accepted. The task's id is the app's package.
 */
public class ForceStopTask extends UiTask {
    private String mAppPackage;

    public ForceStopTask(String appPackage) {
        mAppPackage = appPackage;

        addStage(new MainStage(this, appPackage));

        TaskStage confirmStage = new TaskStage(this);
        confirmStage.addAction(new ConfirmActionLegacy(confirmStage));
        addStage(confirmStage);
    }

    @Override
    public String getId() {
        return mAppPackage;
    }
}
