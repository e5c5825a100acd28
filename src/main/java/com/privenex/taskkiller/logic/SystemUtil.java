/*
 * Queries PackageManager to classify packages and to build lists of package names. The
 * single-package checks look up the ApplicationInfo for one name and fall back to a fixed default
 * when the lookup throws. The list builders walk every installed package, skip this app, empty
 * names and disabled apps, and filter by the system flags, a launch intent and FLAG_STOPPED.
 * getApps is the shared filter behind the running, stopped and installed variants, and it also
 * applies a fixed ignore list and the include-system-apps setting.
 */
package com.privenex.taskkiller.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taskkiller.App;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {
    public static String TAG = SystemUtil.class.getSimpleName();
    /**
     * An unknown or unreadable package counts as enabled, because result starts as true and only a
     * successful lookup changes it.
     */
    public static boolean isAppEnabled(String aPackage) {
        boolean result = true;
        PackageManager packageManager = App.getContext().getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(aPackage, 0);
            result = appInfo.enabled;
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
        return result;
    }

    /**
     * Both the original system flag and the updated-system flag count as system. One hard-coded
     * package is reported as non-system without a lookup, and a failed lookup also gives false.
     */
    public static boolean isSystemApp(String aPackage) {
        boolean result = false;
        PackageManager packageManager = App.getContext().getPackageManager();
        try {
            if(aPackage.equals("com.android.chrome")){
                return false;
            }
            ApplicationInfo appInfo = packageManager.getApplicationInfo(aPackage, 0);
            if((appInfo.flags &  ApplicationInfo.FLAG_SYSTEM) != 0
                    || (appInfo.flags &  ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
            {
                result = true;
            }
        } catch (Exception ex){
            LogHelper.logx(ex);
        }
        return result;
    }

    /**
     * FLAG_STOPPED marks a package in the stopped state (force-stopped or never launched). Because
     * result starts as true, a package that cannot be looked up is reported as stopped.
     */
    public static boolean isAppStopped(String aPackage) {
        boolean result = true;
        PackageManager packageManager = App.getContext().getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(aPackage, 0);
            if((appInfo.flags &  ApplicationInfo.FLAG_STOPPED) == 0
            )
            {
                result = false;
            }
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
        return result;
    }


    /**
     * Collects enabled packages that carry neither system flag, excluding this app by exact name.
     * A package whose lookup fails is logged and left out, and the loop goes on.
     */
    public static List<String> getUserApps(Context ctx){
        PackageManager packageManager = ctx.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> apps = new ArrayList<String>();

        for(PackageInfo pkgInfo : packageInfos){
            try {

                if(pkgInfo.packageName != null && !pkgInfo.packageName.isEmpty()
                        && !ctx.getPackageName().equals(pkgInfo.packageName))
                {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgInfo.packageName, 0);

                    // ignore disabled applications
                    if(!appInfo.enabled){
                        continue;
                    }

                    if((appInfo.flags &  ApplicationInfo.FLAG_SYSTEM) == 0
                            && (appInfo.flags &  ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                    {
                        apps.add(pkgInfo.packageName);
                    }
                }

            }catch (Exception ex){
                LogHelper.logx(ex);
            }
        }
        return apps;
    }

    /**
     * Here "running" means only that FLAG_STOPPED is clear; no process list is consulted.
     */
    public static List<String> getRunningApps(Context ctx){
        return getApps(ctx, false, false);
    }

    public static List<String> getStoppedApps(Context ctx){
            return getApps(ctx, true, true);
    }

    public static List<String> getInstalledApps(Context ctx){
            return getApps(ctx, true, false);
    }

    public static List<String> getApps(Context ctx, boolean includeStopped){
        return getApps(ctx, includeStopped, false);
    }

    /**
     * The flags combine as follows: (false, false) keeps only packages without FLAG_STOPPED,
     * (true, false) keeps both kinds, (true, true) keeps only stopped ones, and (false, true)
     * drops every package because the two tests exclude opposite cases.
     */
    public static List<String> getApps(Context ctx, boolean includeStopped, boolean onlyStopped){
        PackageManager packageManager = ctx.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> apps = new ArrayList<String>();
        List<String> ignoredItems = new ArrayList<>();
        // The active launcher is resolved on each call and excluded along with the fixed names
        // below; matching uses exact names through List.contains.
        ignoredItems.add(PackageHelper.getActiveLauncher(ctx));
        ignoredItems.add("com.android.systemui");
        ignoredItems.add("com.android.phone");
        ignoredItems.add("com.android.cellbroadcastreceiver");
        ignoredItems.add("com.android.defcontainer");
        ignoredItems.add("com.android.settings");
        ignoredItems.add("android.process.media");
        ignoredItems.add("android.process.acore");
        ignoredItems.add("system_process");
        ignoredItems.add("android");
        ignoredItems.add("com.android.externalstorage");
        ignoredItems.add("com.android.providers.contacts");

        ignoredItems.add("com.google.android.googlequicksearchbox"); //google search
        ignoredItems.add("com.google.android.gms"); //google play services

        ignoredItems.add("com.android.inputmethod");
        ignoredItems.add("com.samsung.android.SettingsReceiver");
        ignoredItems.add("com.sec.android.inputmethod");
        ignoredItems.add("com.wssyncmldm");
        ignoredItems.add("com.samsung.android.SettingsReceiver");

        for(PackageInfo pkgInfo : packageInfos){
            try {
                // This app is excluded by a case-insensitive comparison, unlike getUserApps, which
                // compares exactly.
                if(pkgInfo.packageName != null && !pkgInfo.packageName.isEmpty()
                        && !ctx.getPackageName().equalsIgnoreCase(pkgInfo.packageName)
                        && !ignoredItems.contains(pkgInfo.packageName))
                {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgInfo.packageName, 0);

                    // ignore disabled applications
                    if(!appInfo.enabled){
                        continue;
                    }

                    // The empty branch lets non-system apps fall through to the stopped-state
                    // check below.
                    if((appInfo.flags &  ApplicationInfo.FLAG_SYSTEM) == 0
                            && (appInfo.flags &  ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                    {
                        ;
                    }else { // the app belongs to system
                        // skip it unless system apps are included and it has a launch intent
                        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pkgInfo.packageName);
                        if(!App.settings().getIncludeSystemApps() || launchIntent == null){
                            continue;
                        }
                    }
                    // Example: a user app with FLAG_STOPPED set is dropped by getRunningApps and
                    // kept by getInstalledApps and getStoppedApps; one without the flag is dropped
                    // only by getStoppedApps.
                    if((!includeStopped && (appInfo.flags &  ApplicationInfo.FLAG_STOPPED)!= 0)
                            || (onlyStopped && (appInfo.flags &  ApplicationInfo.FLAG_STOPPED) == 0)){
                        continue;
                    }

                    apps.add(pkgInfo.packageName);
                }

            }catch (Exception ex){
                LogHelper.logx(ex);
            }
        }
        // System.gc() is only a request to the runtime; the returned list does not depend on it.
        System.gc();
        return apps;
    }


    /**
     * Returns enabled system or updated-system packages that have a launch intent, excluding this
     * app. Unlike getApps, it ignores the include-system-apps setting, the ignore list and the
     * stopped state.
     */
    public static List<String> getSystemApps(Context ctx){
        PackageManager packageManager = ctx.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> apps = new ArrayList<String>();


        for(PackageInfo pkgInfo : packageInfos){
            try {
                if(pkgInfo.packageName != null && !pkgInfo.packageName.isEmpty()
                        && !ctx.getPackageName().equalsIgnoreCase(pkgInfo.packageName))
                {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgInfo.packageName, 0);

                    // ignore disabled applications
                    if(!appInfo.enabled){
                        continue;
                    }

                    if((appInfo.flags &  ApplicationInfo.FLAG_SYSTEM) == 0
                            && (appInfo.flags &  ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                    {
                        continue;
                    }else { // the app belongs to system
                        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pkgInfo.packageName);
                        if(launchIntent == null){
                            continue;
                        }
                    }

                    apps.add(pkgInfo.packageName);

                }

            }catch (Exception ex){
                LogHelper.logx(ex);
            }
        }
        System.gc();
        return apps;
    }
}
