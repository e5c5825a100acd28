/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.helpers;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

public class AccessibilityHelper {

    /**
     * Asks the accessibility manager whether the service is among the enabled ones.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        for (AccessibilityServiceInfo info : manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            if (info.getResolveInfo() != null && info.getResolveInfo().serviceInfo != null
                    && context.getPackageName().equals(info.getResolveInfo().serviceInfo.packageName)
                    && service.getName().equals(info.getResolveInfo().serviceInfo.name))
                return true;
        }
        return false;
    }

    /**
     * Reads the secure settings: accessibility on, and the service listed among the enabled ones.
     */
    public static boolean isAccessibilitySettingsOn(Context context, Class<?> service) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1)
            return false;
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services))
            return false;
        ComponentName expected = new ComponentName(context.getPackageName(), service.getName());
        for (String entry : services.split(":")) {
            if (expected.equals(ComponentName.unflattenFromString(entry)))
                return true;
        }
        return false;
    }

    /**
     * Opens the accessibility settings and names the app whose entry is to be turned on.
     */
    public static void openAccessibilitySettingsForEnable(Activity activity, Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
        Toast.makeText(context, context.getApplicationInfo().loadLabel(context.getPackageManager()), Toast.LENGTH_LONG).show();
    }
}
