/*
 * Finds and clicks the force-stop button on the app-details screen. Labels are tried in order: the
 * one an earlier run saved in the manager's props, then the Settings app's "force_stop" string,
 * then this app's own force_stop string. A new match is saved under FORCE_STOP_BTN_STRING. An
 * enabled button is clicked for success, a disabled one gives skipTask, and no button keeps the
 * stage.
 */
package com.privenex.uitasks.forcestop.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.R;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class StartActionLegacy extends TaskAction {
    public static String TAG = "StartActionLegacy";

    static String FORCE_STOP_BTN_STRING = "forceStopBtnString";
    static String STRING_RES_FORCE_STOP = "force_stop";

    public StartActionLegacy(TaskStage stage) {
        super(stage);
    }

    protected TResult onExecute() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "onExecute ");

        AccessibilityNodeInfo resultBtn = null;
        String btnText = null;

        // If the saved label no longer finds a node, the two lookups below still run, and a new
        // match replaces the saved label.
        String forceStopBtnText = getManager().getProps().getString(FORCE_STOP_BTN_STRING, null);
        if (forceStopBtnText != null) {
            resultBtn = findButtonByText(forceStopBtnText);
        }

        if (resultBtn == null) {
            btnText = getSettingsString(STRING_RES_FORCE_STOP);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText 1 " + btnText);
            resultBtn = findButtonByText(btnText);
            if (resultBtn != null) {
                getManager().getProps().putString(FORCE_STOP_BTN_STRING, btnText);
            }
        }


        if (resultBtn == null) {
            btnText = getString(R.string.force_stop);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText2 " + btnText);
            resultBtn = findButtonByText(btnText);
            if (resultBtn != null) {
                getManager().getProps().putString(FORCE_STOP_BTN_STRING, btnText);
            }

        }
        if (Gtaf.isDebug()) {
            if (resultBtn != null) {
                LogHelper.log(TAG, "Button found ");
            } else {
                LogHelper.log(TAG, "Button not found ");
            }
        }
        TResult result = TResult.keepStage();
        if (resultBtn != null) {
            if (resultBtn.isEnabled()) {
                performClick(resultBtn);
                result = TResult.success();
            }
            else {
                if (Gtaf.isDebug()) LogHelper.log(TAG, "Button not enabled");
                // A button that is found but disabled ends the task step with skipTask, not
                // keepStage.
                result = TResult.skipTask();
            }
            // The node is released in both branches, after the click when there is one.
            resultBtn.recycle();
        }


        return result;
    }
}
