/*
 * Builds themed alert dialogs that explain why a permission or setting is needed and, from the
 * positive button, send the user to the matching settings screen. Three factory methods pass a
 * message resource and a Runnable to createRequestPermissionDialog. That method sets the app name
 * as title and the launcher icon. Dialogs are returned unshown, so callers must call show. The
 * accessibility runnables fall back to the general settings screen when the helper throws, and the
 * overlay runnable delegates to OverlayPermission.
 */
package com.privenex.taskkiller.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.R;

public class PermissionManager {
    public static String TAG = "PermissionManager";



    public static AppCompatDialog createAccessibilityErrorDialog(final Activity activity) {

       return createRequestPermissionDialog(activity, R.string.msg_error_accessibilityServiceError, R.string.perm_action_openSettings, new Runnable() {
           @Override
           public void run() {
               try {

                   AccessibilityHelper.openAccessibilitySettingsForEnable(activity, App.getLocalizedContext());
               } catch (Exception ex) {
                   LogHelper.logx(ex);
                   // NEW_TASK is added because this intent is started from
                   // App.getLocalizedContext() rather than from the activity.
                   Intent intent = new Intent(Settings.ACTION_SETTINGS);
                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   App.getLocalizedContext().startActivity(intent);
               }
           }
       });
    }

    public static AppCompatDialog createRequestOverlayPermissionDialog(final Activity activity) {

        return createRequestPermissionDialog(activity, R.string.perm_msg_enableOverlayPermission, R.string.perm_action_openSettings, new Runnable() {
            @Override
            public void run() {
                // Runs only from the positive button, and the settings result returns to the
                // activity with request code 10.
                OverlayPermission.requestOverlayPermission(activity);
            }
        });
    }

    public static AppCompatDialog createRequestAccessibilityPermissionDialog(final Activity activity) {
        return createRequestPermissionDialog(activity, R.string.perm_msg_enableAccessibility, R.string.perm_action_openSettings, new Runnable() {
            @Override
            public void run() {

                try {
                    AccessibilityHelper.openAccessibilitySettingsForEnable(activity, App.getLocalizedContext());
                }catch (Exception ex) {
                    LogHelper.logx(ex);
                    // Same fallback as the accessibility error dialog: general settings when the
                    // accessibility screen cannot be opened.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getLocalizedContext().startActivity(intent);
                }
            }
        });
    }


    public static AppCompatDialog createRequestPermissionDialog(final Activity activity, int messageResId, int positiveBtnRes, final Runnable callback) {
        // Title and message come from the localized application context, while the theme below
        // comes from the activity.
        String title = ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        String message = App.getLocalizedContext().getString(messageResId);


        // Resolves the customDialog theme attribute against the activity's theme, so the dialog
        // follows that activity's style.
        int theme =  ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);
        // Only a positive button is set, so dismissing the dialog any other way runs nothing.
        builder.setPositiveButton(positiveBtnRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.run();
            }
        });

        return  builder.create();
    }


}
