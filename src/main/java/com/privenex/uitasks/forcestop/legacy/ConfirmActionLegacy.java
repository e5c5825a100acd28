/*
 * Finds and clicks the button that confirms the force-stop dialog. A label or view id that worked
 * before is read from the manager's props first. Failing that, a fixed list of labels is tried and
 * then dialog button ids, and the first label or id that finds a node is written back to the props
 * for later runs. An enabled match is clicked and yields success, while a missing or disabled
 * button keeps the stage.
 */
package com.privenex.uitasks.forcestop.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.R;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

import java.util.LinkedHashSet;
import java.util.Set;

public class ConfirmActionLegacy extends TaskAction {
    public static String TAG = "ConfirmActionLegacy";

    /**
     * Props keys, one for the label text and one for the view id of a button matched earlier.
     */
    static String PROP_BTN_ID = "propBtnId";
    static String PROP_BTN_STRING = "propBtnString";

    // android.R.id.button1
    static String RES_ID_BUTTON_1 = "android:id/button1";
    static String RES_ID_BUTTON_2 = "android:id/button2";



    /**
     * The Settings-package ids are tried before the framework ids with the same button number.
     */
    static String RES_ID_BUTTON_1_2 = "com.android.settings:id/button1";
    static String RES_ID_BUTTON_2_2 = "com.android.settings:id/button2";

    static String STRING_RES_FORCE_STOP = "force_stop";

    public ConfirmActionLegacy(TaskStage stage) {
        super(stage);
    }

    protected TResult onExecute(){
        if (Gtaf.isDebug()) LogHelper.log(TAG, "onExecute ");

        AccessibilityNodeInfo okNodeInfo = null;

        // LinkedHashSet keeps the tries in insertion order and holds an equal string only once, so
        // a system "OK" identical to an app string is searched for once.
        Set<String> names = new LinkedHashSet<String> ();

        // A stored label takes precedence, and the stored id is read only when no label has been
        // stored, so once a label is saved a stored id is no longer consulted.
        String propBtnString = getManager().getProps().getString(PROP_BTN_STRING, null);
        if (propBtnString != null){
            okNodeInfo = findButtonByText(propBtnString);
        }
        else {
            String propBtnId = getManager().getProps().getString(PROP_BTN_ID, null);
            if (propBtnId != null)
                okNodeInfo = findButtonById(propBtnId);
        }

        if (okNodeInfo == null) {
            // noinspection deprecation
            names.add(getSystemString(android.R.string.ok));
            names.add(getString(R.string.okay));
            names.add(getString(R.string.okay2));

            names.add(getSystemString(android.R.string.yes));
            names.add(getString(R.string.yes));
            names.add(getString(R.string.yes2));

            names.add(getString(R.string.force_stop));
            names.add(getSettingsString(STRING_RES_FORCE_STOP));

            // The first label that finds a node ends the loop and is saved. For example, if no OK
            // or Yes button exists but a force-stop one does, the force-stop label is stored.
            for (String name : names) {
                okNodeInfo = findButtonByText(name);
                if (okNodeInfo != null) {
                    getManager().getProps().putString(PROP_BTN_STRING, name);
                    break;
                }
            }
            if (okNodeInfo == null){
                // When the app's is_right_to_left boolean resource is true, the button2 ids are
                // tried, and otherwise the button1 ids.
                if (mContext.getResources().getBoolean(R.bool.is_right_to_left)) {
                    if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText id2 ");
                    okNodeInfo = findButtonById(RES_ID_BUTTON_2_2);
                    if (okNodeInfo != null)
                        getManager().getProps().putString(PROP_BTN_ID, RES_ID_BUTTON_2_2);
                    else {
                        okNodeInfo = findButtonById(RES_ID_BUTTON_2);
                        if (okNodeInfo != null)
                            getManager().getProps().putString(PROP_BTN_ID, RES_ID_BUTTON_2);
                    }
                }
                else{
                    if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText id1 ");
                    okNodeInfo = findButtonById(RES_ID_BUTTON_1_2);
                    if (okNodeInfo != null)
                        getManager().getProps().putString(PROP_BTN_ID, RES_ID_BUTTON_1_2);
                    else{
                        okNodeInfo = findButtonById(RES_ID_BUTTON_1);
                        if (okNodeInfo != null)
                            getManager().getProps().putString(PROP_BTN_ID, RES_ID_BUTTON_1);
                    }
                }
            }
        }

        if (Gtaf.isDebug()){
            if (okNodeInfo != null) {
                LogHelper.log(TAG, "Button found ");
            }
            else {
                LogHelper.log(TAG, "Button not found ");
            }
        }


        if (okNodeInfo != null) {
            if (okNodeInfo.isEnabled()) {
                performClick(okNodeInfo);
                okNodeInfo.recycle();
                return TResult.success();
            }
            else{
                if (Gtaf.isDebug()) LogHelper.log(TAG, "Button not enabled");
                // A disabled button is released without a click, and the method falls through to
                // keepStage.
                okNodeInfo.recycle();
            }
        }

        return TResult.keepStage();
    }
}
