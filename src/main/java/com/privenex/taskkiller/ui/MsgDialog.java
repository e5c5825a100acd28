package com.privenex.taskkiller.ui;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.privenex.taskkiller.R;
import com.privenex.taskkiller.utils.UiUtil;

public class MsgDialog {

    /**
     * An alert titled with the app's name that shows the message until OK is pressed.
     */
    public static AlertDialog alertAppMsg(Activity activity, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(activity, UiUtil.getDialogTheme(activity))
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton(R.string.tafDialog_ok, null)
                .create();
        dialog.show();
        return dialog;
    }
}
