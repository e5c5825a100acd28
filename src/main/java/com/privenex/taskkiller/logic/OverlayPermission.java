/*
 * Checks and requests the permission to draw over other apps, with a separate path for KitKat
 * through Lollipop devices that isMIUI() detects. From Marshmallow on, it uses the platform's
 * Settings.canDrawOverlays and ACTION_MANAGE_OVERLAY_PERMISSION. On the older releases, detection
 * reads system properties through BuildProperties, the grant state comes from AppOpsManager by
 * reflection, and the request opens a vendor permission editor or the app details page. Both
 * public entry points catch every exception, so callers get a boolean, or an activity start,
 * instead of a crash.
 */
package com.privenex.taskkiller.logic;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.permission.BuildProperties;

import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermission {

    /**
     * System property keys whose presence marks the vendor build; isMIUI() checks all three.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * Values that isMIUIV5() and isMIUIV6() compare against the KEY_MIUI_VERSION_NAME property.
     */
    public static final String MIUI_V5 = "V5";
    public static final String MIUI_V6 = "V6";

    /**
     * The result starts as true, so the permission is reported as granted below KitKat, before
     * Marshmallow when isMIUI() is false, and when an exception is thrown before result changes.
     */
    public static boolean hasOverlayPermissionGranted() {
        boolean result = true;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(App.getContext())) {
                    result = false;
                }
            }
            else if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The app-ops check is used only on these older releases with the vendor build; it
                // returns false whenever the reflective call fails.
                if (isMIUI()) {
                    result = OverlayPermission.isMiuiFloatWindowOptionAllowed(App.getContext());
                }
            }
        }catch(Exception e){
            LogHelper.logx(e);
        }
        return result;
    }

    /**
     * Opens the settings screen for the overlay grant, and the fragment gets the outcome through
     * onActivityResult with request code 10. Below KitKat, or before Marshmallow on non-vendor
     * builds, nothing is started.
     */
    public static void requestOverlayPermission(Fragment fragment) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" +  App.getContext().getPackageName()));
                fragment.startActivityForResult(intent,10);

            }
            else if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (OverlayPermission.isMIUI()) {
                    fragment.startActivityForResult(
                            OverlayPermission.toFloatWindowPermission(App.getContext(),App.getContext().getPackageName()), 10);
                }
            }
        }catch(Exception e){
            // Any failure, such as no activity handling the intent, falls back to this app's
            // information page so the user can still reach its settings.
            LogHelper.logx(e);
            IntentHelper.showAppInfoPage(App.getContext(), App.getContext().getPackageName());
        }
    }


    /**
     * True when any one of the three properties has a value; if the property source throws
     * IOException, the result is false instead of an error.
     */
    public static boolean isMIUI(){
        boolean result = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            result =  (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null);
        } catch (final IOException e) {
            return false;
        }
        return result;
    }

    public static boolean isMIUIV5(){
        return OverlayPermission.getVersionName().equals(MIUI_V5);
    }

    public static boolean isMIUIV6(){
        return OverlayPermission.getVersionName().equals(MIUI_V6);
    }

    /**
     * Returns the raw KEY_MIUI_VERSION_NAME value, or an empty string when reading the properties
     * throws IOException.
     */
    public static String getVersionName() {
        String miuiVersion = "";
        try {
            BuildProperties prop = BuildProperties.newInstance();

            miuiVersion = prop.getProperty(KEY_MIUI_VERSION_NAME);
        } catch (final IOException e) {
            return "";
        }

        return miuiVersion;
    }


    /**
     * Calls AppOpsManager.checkOp through reflection with the uid from Binder.getCallingUid (the
     * app's own uid outside an incoming IPC call) and this package name. Only MODE_ALLOWED counts
     * as granted, and any lookup or invocation failure returns false.
     */
    public static boolean isMiuiFloatWindowOptionAllowed(Context context){
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        Class<?> appOpsClass = appOps.getClass();
        Class<?>[] paramTypes = new Class[] { int.class, int.class, String.class };
        try {
            // op 24 is the system alert window (floating window) operation
            Method op = appOpsClass.getMethod("checkOp", paramTypes);
            if (op == null) {
                return false;
            }
            Object[] param = new Object[] {24, Binder.getCallingUid(),context.getPackageName()};
            int result = ((Integer) op.invoke(appOps,param ));
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds an intent for the vendor permission editor, or returns null when a needed package
     * cannot be found. For version V5 the editor lives inside com.android.settings and is given
     * the target's uid, so the target package must be installed. For other versions the security
     * center package must exist, and the target is passed by name.
     */
    public static Intent toPermissionManager(Context ctx, String pkgName){
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        if (MIUI_V5.equals(OverlayPermission.getVersionName())){

            PackageInfo packageInfo;
            try {
                 packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }

            ComponentName comp = new ComponentName("com.android.settings",
                    "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.setComponent(comp);
            intent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
        }
        else {
            try {
                ctx.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", pkgName);
        }
        return intent;
    }

    /**
     * The default is the app details page with the DEFAULT category. On V5 that default is
     * returned directly; otherwise the editor intent from toPermissionManager is preferred, and
     * the default is used only when it returns null.
     */
    public static Intent toFloatWindowPermission(Context ctx, String pkgName){
        Uri uri = Uri.parse("package:" + pkgName );
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addCategory("android.intent.category.DEFAULT");
        if (isMIUIV5()){
            return intent;
        }
        else {
            Intent tentativeIntent = toPermissionManager(ctx, pkgName);
            if (tentativeIntent != null){
                return tentativeIntent;
            }
        }

        return intent;
    }
}
