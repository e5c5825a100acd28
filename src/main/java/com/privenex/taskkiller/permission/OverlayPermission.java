/*
 * Checks and requests the permission to draw over other apps, choosing the mechanism by Android
 * version. From Marshmallow on, it uses the platform Settings check and the overlay settings
 * screen. On KitKat through Lollipop it acts only on MIUI, detected from build properties: it
 * reads the app op by reflection and opens the MIUI permission editor or the app details page.
 * Below KitKat, or on other vendors before Marshmallow, the permission is reported as granted and
 * no request is made. Settings screens are started for result with request code 10.
 */
package com.privenex.taskkiller.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.App;

import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermission {

    public static boolean hasOverlayPermissionGranted() {
        // Starts as true, so older platforms, non-MIUI devices and any logged exception all count
        // as granted.
        boolean granted = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                granted = Settings.canDrawOverlays(App.getContext());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isMIUI()) {
                    granted = isMiuiFloatWindowOptionAllowed(App.getContext());
                }
            }
        }
        catch (Exception e)
        { LogHelper.logx(e); }

        return granted;
    }

    public static void requestOverlayPermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The package: URI opens the overlay screen for this app directly rather than the
                // general list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + App.getContext().getPackageName()));

                activity.startActivityForResult(intent, 10);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isMIUI()) {
                    // toFloatWindowPermission always yields an intent: the MIUI editor when it can
                    // be built, otherwise the app details page.
                    final Intent intent = toFloatWindowPermission(App.getContext(), App.getContext().getPackageName());

                    activity.startActivityForResult(intent, 10);
                }
            }
        }
        catch (Exception e)
        {
            // If building or starting a settings screen throws, the app info page is opened as a
            // fallback.
            LogHelper.logx(e);
            IntentHelper.showAppInfoPage(App.getContext(), App.getContext().getPackageName());
        }
    }

    private static final String KEY_MIUI_VERSION_CODE   = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME   = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    public static final String MIUI_V5 = "V5";
    public static final String MIUI_V6 = "V6";

    public static boolean isMIUI() {
        try {
            final BuildProperties prop = BuildProperties.newInstance();
            // Any one of the three properties being present counts as MIUI, and a failure reading
            // properties yields false.
            return
                    prop.getProperty(KEY_MIUI_VERSION_CODE, null)   != null
                            || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                            || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        }
        catch (IOException e) {
            // something went wrong
            return false;
        }

    }
    public static boolean isMIUIV5(){
        // Compares against the literal version-name strings held in MIUI_V5 and MIUI_V6.
        return getVersionName().equals(MIUI_V5);
    }
    public static boolean isMIUIV6(){
        return getVersionName().equals(MIUI_V6);
    }
    public static String getVersionName() {
        try {
            final BuildProperties prop = BuildProperties.newInstance();
            return prop.getProperty(KEY_MIUI_VERSION_NAME);
        }
        catch (IOException e) {
            // something went wrong
            return "";
        }

    }

    public static boolean isMiuiFloatWindowOptionAllowed(Context context)
    {
        AppOpsManager ops =(AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class opsClass = ops.getClass();
        try
        {
            Class[] paramTypes = new Class[3];
            paramTypes[0] = int.class; paramTypes[1] = int.class; paramTypes[2] = String.class;
            // The checkOp(int, int, String) overload is found by reflection, and any failure in
            // lookup or invocation is caught and reported as not allowed.
            Method checkOp = opsClass.getMethod("checkOp", paramTypes);
            if (checkOp == null) { return false; }

            // 24 is the system-alert-window app op
            Integer mode = (Integer) checkOp.invoke(ops, 24, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED counts, so ignored, errored or default modes all report false.
            return (mode == AppOpsManager.MODE_ALLOWED);

        }
        catch (Exception  ex) {  }
        return false;
    }


    public static Intent toPermissionManager(Context context, String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");

        PackageInfo pInfo;

        // On V5 it targets the editor inside the settings package and identifies the app by uid;
        // other versions target the security center activity by package name.
        if(MIUI_V5.equals(getVersionName())){
            try {
                pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Returning null makes toFloatWindowPermission fall back to the app details
                // intent.
                return null;
            }

            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
        }else{
            try {
                // The lookup only confirms that the security center package exists; if it is
                // missing, the method returns null.
                pInfo = context.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {

                return null;

            }
            intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);

        }

        return intent;
    }

    public static Intent toFloatWindowPermission(Context context, String packageName) {
        Uri uri = Uri.parse("package:" + packageName);
        Intent detailsIntent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,uri);
        detailsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // On V5 the details page is returned directly and the editor is never tried.
        if(isMIUIV5())
        {
            return detailsIntent;
        }
        Intent editorIntent = toPermissionManager(context, packageName);
        if(editorIntent==null){

            return detailsIntent;
        }
        return editorIntent;
    }
}
