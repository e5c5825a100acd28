/*
 * Connects the system accessibility service to AppService. On connect it stores itself in a static
 * field so other code can reach it through i() and check isValid, and on unbind it clears that
 * field. Each incoming event is dropped unless AppService reports UI tasking as enabled; otherwise
 * it goes to AppService.postAccessibilityEvent, which queues the event's source node on the
 * service's worker thread. getEventType turns an event type constant into its name and falls back
 * to the number.
 */
package com.privenex.taskkiller.logic;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.taflib.helpers.LogHelper;

public class AppAccessibilityService extends AccessibilityService {
    public static String TAG = AppAccessibilityService.class.getSimpleName();
    /**
     * Set in onServiceConnected and cleared in onUnbind; null means no connected service.
     */
    private static AppAccessibilityService sInstance = null;

    Context mContext;


    static public AppAccessibilityService i(){
        return sInstance;
    }

    /**
     * True only when an instance exists and the system still returns service info for it;
     * AppService treats a non-null instance that fails this check as an accessibility error and
     * refuses to start.
     */
    static public boolean isValid(){

        if(sInstance != null){
            return sInstance.getServiceInfo()!=null;
        }else{
           return false;
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        // Published after the framework has finished connecting, so callers of i() get a connected
        // service.
        sInstance = this;

    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Checked first, so events are discarded cheaply while no UI task is active.
        if(!AppService.isUiTaskingEnabled()){
            return;
        }

        // The framework can pass a null event; it is ignored rather than forwarded.
        if(event == null){
            return;
        }

        // Exceptions are logged here instead of propagating into the accessibility framework's
        // callback.
        try{
            AppService.postAccessibilityEvent(event);
        }catch (Exception ex){
            LogHelper.logx(ex);
        }

    }

    @Override
    public void onInterrupt() {
        LogHelper.log(TAG, "onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG, "onUnbind");
        // Cleared before unbinding so i() returns null and isValid returns false from now on.
        sInstance = null;
        return super.onUnbind(intent);
    }

    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                return "TYPE_GESTURE_DETECTION_START";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                return "TYPE_GESTURE_DETECTION_END";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                return "TYPE_TOUCH_INTERACTION_START";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                return "TYPE_TOUCH_INTERACTION_END";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                return "TYPE_VIEW_CONTEXT_CLICKED";
        }
        // Event types not listed above, such as ones added on newer platforms, come back as their
        // decimal number as a string.
        return event.getEventType() + "";
    }

}
