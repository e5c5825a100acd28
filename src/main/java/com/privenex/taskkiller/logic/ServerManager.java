/*
 * Packs requests for AppService into Intents and checks or reports the conditions the service
 * needs. closeApps and stopActions build an action Intent and pass it to startService, which posts
 * the start onto the main looper. hasStartConditions decides whether the service may run. The two
 * alert methods tell the user what is missing, with a toast or by opening MainActivity with an
 * action it handles.
 */
package com.privenex.taskkiller.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.MainActivity;
import com.privenex.taskkiller.R;
import com.privenex.taskkiller.utils.FeatureUtil;

import java.util.List;

public class ServerManager {
    private static String TAG = ServerManager.class.getSimpleName();

    public static void closeApps(List<String> apps){
        Intent query = new Intent(App.getContext(), AppService.class);
        query.setAction(AppService.ACTION_CLOSE_APPS);

        // The package list travels as a String array under ARG_APPS; an empty list gives an empty
        // array.
        query.putExtra(AppService.ARG_APPS, apps.toArray(new String[apps.size()]));
        startService(App.getContext(), query);
    }

    public static void stopActions(){
        Intent query = new Intent(App.getContext(), AppService.class);
        query.setAction(AppService.ACTION_STOP_ACTIONS);
        startService(App.getContext(), query);
    }

    /**
     * Accessibility must be enabled, and the overlay permission is required only when the progress
     * window setting is on. Example: accessibility on, no overlay grant and progress window off
     * gives true.
     */
    public static boolean hasStartConditions() {
        return FeatureUtil.isAccessibilityServiceEnabled()
                && (com.privenex.taskkiller.permission.OverlayPermission.hasOverlayPermissionGranted()
                || !App.settings().getShowProgressWindow());
    }

    /**
     * Posting to the main looper makes the start asynchronous and lets callers use this from any
     * thread. From Oreo on, the platform expects a service started with startForegroundService to
     * call startForeground soon afterwards. Any exception from the start is logged and swallowed.
     */
    public static void startService(final Context ctx, final Intent query){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                             ctx.startForegroundService(query);
                        }
                        else {
                             ctx.startService(query);
                        }

                    } catch (Exception ex) {
                        LogHelper.logx(ex);
                    }
                }
            });
    }

    public static void alertAccessibilityError(Context ctx){
        LogHelper.log(TAG, "alertAccessibilityError");
        // From Android 10 the platform restricts activity starts from the background, and holding
        // the overlay permission is one of the exemptions; without it, only a toast is shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !com.privenex.taskkiller.permission.OverlayPermission.hasOverlayPermissionGranted()){
            MsgHelper.toastSlow(ctx, R.string.msg_error_accessibilityServiceError);
        }else {

            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction(MainActivity.ACTION_ACCESSIBILITY_ERROR);
            // NEW_TASK allows the start from a non-Activity context such as a service; CLEAR_TOP
            // with SINGLE_TOP reuses an existing MainActivity, which then gets the action through
            // onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Uses the same split as alertAccessibilityError: on Android 10 and later without the overlay
     * permission, a toast asks for it; otherwise MainActivity opens with ACTION_CHECK_PERMISSIONS.
     */
    public static void alertStartConstraints(Context ctx){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !com.privenex.taskkiller.permission.OverlayPermission.hasOverlayPermissionGranted()){
            if (!com.privenex.taskkiller.permission.OverlayPermission.hasOverlayPermissionGranted()) {
                MsgHelper.toastSlow(ctx, R.string.perm_msg_enableOverlayPermission);

            }
            else if (!FeatureUtil.isAccessibilityServiceEnabled()) {
                MsgHelper.toastSlow(ctx, R.string.perm_msg_enableAccessibility);
            }
        }else {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

}
