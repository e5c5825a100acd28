/*
 * Runs an Android accessibility service that, while AppService reports UI tasking enabled, listens
 * only for window-state changes with view IDs reported and hands each event that has a source node
 * to AppService. The connected instance lives in a static field set in onServiceConnected and
 * cleared in onUnbind, so the static helpers act on it or do nothing when no service is bound.
 * updateServiceInfo needs service info from the system, so it only takes effect after connection.
 * It runs on connect, through updateInfo, and from onAccessibilityEvent whenever tasking is off,
 * which removes the subscription.
 */
package com.privenex.taskkiller.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

public class AppAccessibilityService30 extends AccessibilityService {
    public static String TAG = "AppAccessibilityService30";
    Context mContext;
    /**
     * Null whenever no service is bound; each static helper checks it before use.
     */
    private static AppAccessibilityService30 sInstance;
    /**
     * Records whether the last updateServiceInfo call subscribed to events.
     */
    boolean mEnable = false;

    public static AppAccessibilityService30 i() {
        return sInstance;
    }

    public static void updateInfo() {
        if (sInstance != null)
            sInstance.updateServiceInfo();
    }
    /**
     * Asks the system to go to the home screen; skipped silently when no instance is bound.
     */
    public static void performHomeAction() {
        if (sInstance != null)
            sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.log(TAG,"onCreate");
        mContext = this;

    }
    /**
     * Needs both a bound instance and non-null service info, since the service info can be null
     * before the connection completes.
     */
    public static boolean isValid(){
        return sInstance != null && sInstance.getServiceInfo() != null;
    }
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        sInstance = this;

        updateServiceInfo();

    }

    private void updateServiceInfo(){
        LogHelper.log(TAG,"updateServiceInfo() ");
        // Set the type of events that this service wants to listen to.  Others
        // won't be passed to this service.
        AccessibilityServiceInfo serviceInfo = getServiceInfo();
        // Without service info from the system there is nothing to modify yet.
        if (serviceInfo == null) return;

        // Event types and flags are reset to zero first so that turning tasking off drops the
        // earlier subscription instead of leaving it in place; with tasking off the service ends
        // with eventTypes 0 and flags 0.
        serviceInfo.eventTypes = 0;
        serviceInfo.flags = 0;
        mEnable = false;
        if(AppService.isUiTaskingEnabled()){
            serviceInfo.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            serviceInfo.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
            mEnable = true;
        }

            // The changes above only take effect once the modified info is handed back to the
            // system here.
            setServiceInfo(serviceInfo);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            // Events can still arrive after tasking is switched off; reapplying the configuration
            // here stops further delivery and discards this event.
            if (!AppService.isUiTaskingEnabled()) {
                updateServiceInfo();
                return;
            }
            if (event == null) return;

            AccessibilityNodeInfo root = event.getSource();
            // Events without a source node are dropped, so AppService only receives events that
            // have one.
            if (root == null) return ;

            AppService.postAccessibilityEvent(event);
        } catch (Exception ex) {
            // Exceptions are logged and swallowed so a single failing event does not escape the
            // callback.
            LogHelper.logx(ex);
        }

    }

    /**
     * Maps an event type to its constant name; a type not in the switch comes back as its decimal
     * number as a string.
     */
    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                return "TYPE_GESTURE_DETECTION_START";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                return "TYPE_TOUCH_INTERACTION_START";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                return "TYPE_TOUCH_INTERACTION_END";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                return "TYPE_GESTURE_DETECTION_END";
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                return "TYPE_VIEW_CONTEXT_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
        }

        return ""+event.getEventType();
    }


    @Override
    public void onInterrupt() {
        LogHelper.log(TAG, "onInterrupt");

    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG, "onUnbind");

        // Clearing the reference makes isValid return false and turns the static helpers into
        // no-ops after unbinding.
        sInstance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
    }

}
