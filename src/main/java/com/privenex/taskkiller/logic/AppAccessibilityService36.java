/*
 * Runs as an Android accessibility service that stores its connected instance in a static field,
 * so other code can trigger global back and home actions or reconfigure it through static methods.
 * On connection it publishes itself and calls updateServiceInfo, which always subscribes to
 * window-state changes and, when AppService reports UI tasking enabled, also turns on view-id
 * reporting and event forwarding. onAccessibilityEvent passes events that have a source node to
 * AppService, and reconfigures the service once tasking has been switched off. The static
 * reference is cleared in onUnbind, so the static helpers do nothing before connection or after
 * unbinding.
 */
package com.privenex.taskkiller.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

public class AppAccessibilityService36  extends AccessibilityService {
	public static String TAG = "AppAccessibilityService36";


	/**
	 * Set in onServiceConnected and cleared in onUnbind; while null, every static helper is a
	 * no-op.
	 */
	private static AppAccessibilityService36 sInstance;
	Context mContext;

	/**
	 * Gates onAccessibilityEvent; becomes true only when updateServiceInfo finds UI tasking
	 * enabled.
	 */
	boolean mEnable = false;


	/**
	 * Maps an event type to its constant name for logging; any type not listed falls back to its
	 * numeric value as text.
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
		case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
			return "TYPE_VIEW_HOVER_ENTER";
		case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
			return "TYPE_VIEW_HOVER_EXIT";
		case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
			return "TYPE_WINDOW_CONTENT_CHANGED";
		case AccessibilityEvent.TYPE_VIEW_SCROLLED:
			return "TYPE_VIEW_SCROLLED";
		case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
			return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
		case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
			return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
		case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
			return "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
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
		case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
			return "TYPE_VIEW_CONTEXT_CLICKED";
		}
		return event.getEventType() + "";
	}
	public static AppAccessibilityService36 i() {
		return sInstance;
	}
	
	/**
	 * Also requires getServiceInfo to be non-null, so an instance without service info counts as
	 * invalid.
	 */
	public static boolean isValid() {
		return sInstance != null && sInstance.getServiceInfo() != null;
	}

	public static void performBackAction() {
		if (sInstance != null)
			sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
	}

	public static void performHomeAction() {
		if (sInstance != null)
			sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
	}
	
	public static void updateInfo() {
		if (sInstance != null)
			sInstance.updateServiceInfo();
	}
	private void updateServiceInfo() {
		LogHelper.log(TAG, "updateServiceInfo() ");

		AccessibilityServiceInfo info = getServiceInfo();
		if (info != null) {
			// Resets both fields so view-id reporting from an earlier call does not linger once
			// tasking is off.
			info.eventTypes = 0 ;
			info.flags = 0;
			mEnable = false;
	
			// Window state changes are always listened to
			info.eventTypes = info.eventTypes | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
	
			if (AppService.isUiTaskingEnabled()) {
				info.flags =  AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
				mEnable = true;
			}
	
			// The edits to info take effect only once passed back here.
			setServiceInfo(info);
		}
		
	}
	


	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Drops every event until updateServiceInfo has enabled forwarding.
		if (!mEnable) {
			return;
		}
		
		try {
			// Tasking was turned off since the last configuration, so reconfigure; this clears
			// mEnable and later events return early.
			if (!AppService.isUiTaskingEnabled()) {
				updateServiceInfo();
			} else {
				if (event != null) {
					AccessibilityNodeInfo root = event.getSource();
					// Events without a source node are dropped; root is used only for this check.
					if (root != null) {
						AppService.postAccessibilityEvent(event);
					}
				}



			}

		} catch (Exception e) {
			// Exceptions are logged and swallowed so one failing event does not escape the
			// callback.
			LogHelper.logx(e);
		}


	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogHelper.log(TAG, "onCreate");
		mContext = this;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.log(TAG, "onDestroy");
	}
	@Override
	public void onInterrupt() {
		LogHelper.log(TAG, "onInterrupt");
	}
	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		LogHelper.log(TAG, "onServiceConnected");
		// Published before updateServiceInfo runs, so static callers can reach the service from
		// here on.
		sInstance = this;
		updateServiceInfo();

	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		LogHelper.log(TAG, "onUnbind");
		// Cleared so static helpers stop acting on an unbound service.
		sInstance = null;
		return super.onUnbind(intent);
	}

}
