/*
 * Looks for the clear-cache button on the current screen by its label and clicks it. The label
 * comes first from this app's own string resource and, when no button matches, from the Settings
 * app's string named by STRING_RES_CLEAR_CACHE. A click returns success, and no match keeps the
 * stage.
 */
package com.privenex.uitasks.clearCache.v23;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.R;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class TriggerAction extends TaskAction{
    public static String TAG = "TriggerAction";


    static String STRING_RES_CLEAR_CACHE = "clear_cache_btn_text";

    public TriggerAction(TaskStage stage) {
        super(stage);
    }

    protected TResult onExecute(){

        String btnText = getString(R.string.clear_cache_btn_text);
        if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText " + btnText);
        AccessibilityNodeInfo btn = findButtonByText(btnText);
        if (Gtaf.isDebug()) LogHelper.log(TAG, "btn " + btn);


        if (btn == null) {
            btnText = getSettingsString(STRING_RES_CLEAR_CACHE);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText2 " + btnText);
            btn = findButtonByText(btnText);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btn2 " + btn);
        }

        TResult result = TResult.keepStage();
        if (btn != null) {
            performClick(btn);
            // The node is released right after the click and must not be used afterwards.
            btn.recycle();
            result = TResult.success();
        }
        else{
            Gtaf.isDebug();
        }

        return result;
    }
}
