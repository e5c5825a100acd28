/*
 * Derives feature flags from app state: ads show only for non-pro users, and the accessibility
 * check combines two library probes for the app's accessibility service.
 */
package com.privenex.taskkiller.utils;

import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.logic.AppAccessibilityService;

public class FeatureUtil
{

    public static boolean hasAds()
    {
        return !App.isPro();
    }

    public static boolean isAccessibilityServiceEnabled()
    {
        boolean result = false;
        try {
            result = AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext(), AppAccessibilityService.class);
            LogHelper.log("isAccessibilityServiceEnabled : "+result);
            boolean isEnabled = AccessibilityHelper.isAccessibilitySettingsOn(App.getContext(), AppAccessibilityService.class);
            LogHelper.log("isAccessibilitySettingsOn : "+isEnabled);

            // Either probe reporting true is enough. Any exception from either probe is logged,
            // and the answer becomes false.
            result = result || isEnabled;
        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }

        return result;
    }
}
