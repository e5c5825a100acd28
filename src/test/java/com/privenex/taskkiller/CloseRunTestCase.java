package com.privenex.taskkiller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.taskkiller.logic.AppAccessibilityService;
import com.privenex.taskkiller.logic.AppService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A close run started from the main screen; the Settings app's screens are stood in by nodes that
 * search their own children, as the system would search its windows (the host's part).
 */
public abstract class CloseRunTestCase extends AppTestCase {
    /**
     * Every node of the Settings screens below carries this package name, and a close run ends
     * with it in the list of closed packages.
     */
    static final String SETTINGS = "com.android.settings";

    protected AppAccessibilityService mAccessibility;
    protected ServiceController<AppService> mService;
    /**
     * Filled by forceStop in click order: "force stop <package>", then "ok <package>".
     */
    final List<String> mClicks = new ArrayList<>();

    /**
     * A node of another app's window whose searches look through its children.
     */
    static class Node extends AccessibilityNodeInfo {
        final List<Node> mChildren;

        Node(String packageName, String className, String text, Node... children) {
            setPackageName(packageName);
            setClassName(className);
            setText(text);
            // Only leaf nodes are clickable, so a screen's root, which has children, is never a
            // click target.
            setClickable(children.length == 0);
            setEnabled(true);
            mChildren = Arrays.asList(children);
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (Node child : mChildren) {
                // Case-insensitive substring match on direct children only, not deeper
                // descendants. An empty query matches nothing. Children need non-null text.
                if (!text.isEmpty() && child.getText().toString().toLowerCase().contains(text.toLowerCase()))
                    found.add(child);
            }
            return found;
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
            // No node has a view id, so a search by id always comes back empty and buttons can
            // only be found by text.
            return new ArrayList<>();
        }

        /**
         * True once ACTION_CLICK was performed on this node, as Robolectric's shadow recorded it.
         */
        boolean clicked() {
            return shadowOf(this).getPerformedActions().contains(ACTION_CLICK);
        }
    }

    /**
     * The overlay permission and the setting are both in place before the accessibility service
     * connects.
     */
    void showProgressWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        App.settings().setShowProgressWindow(true);
        mAccessibility = connectAccessibilityService(true);
    }

    /** Checks every app on the main screen, taps close and starts the service it asks for. */
    void closeAllFromMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.apps_list);
        // Assumes exactly two apps are listed on the main screen.
        waitFor(() -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++)
            list.getChildAt(i).findViewById(R.id.app_selected).performClick();
        activity.findViewById(R.id.close).performClick();

        Application app = (Application) context();
        final Intent[] start = new Intent[1];
        // getNextStartedService removes the intent it returns, so it is read only inside the wait.
        waitFor(() -> (start[0] = shadowOf(app).getNextStartedService()) != null);
        mService = Robolectric.buildService(AppService.class, start[0]).create().startCommand(0, 1);
    }

    /**
     * What AppService.postAccessibilityEvent does with an event's source node. The host copies a
     * node set as an event's source, and a copy would not search its children, so the node is
     * handed on directly.
     */
    void send(final Node root) {
        // The node is only processed when the posted task runs, so callers wait for the expected
        // click rather than checking right after.
        AppService.i().postTask(() -> AppService.i().processAccessibilityEvent(root));
    }

    /** Waits for the next app details page the run opens, and returns its package. */
    String nextDetailsPage() throws Exception {
        final Intent[] next = new Intent[1];
        // Started activities other than a details page are taken off the queue and dropped.
        waitFor(() -> {
            next[0] = shadowOf((Application) context()).getNextStartedActivity();
            return (next[0] != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next[0].getAction()))
                    || shadowOf(mService.get()).isStoppedBySelf();
        });
        // Null once the service has stopped itself, which ends a caller's loop. The details
        // intent's data is a "package:<name>" URI.
        return shadowOf(mService.get()).isStoppedBySelf() ? null : next[0].getData().getSchemeSpecificPart();
    }

    /** The Settings app: the details page's "Force stop", then the confirmation's OK. */
    void forceStop(String packageName) throws Exception {
        final Node forceStop = new Node(SETTINGS, "android.widget.Button", "Force stop");
        send(new Node(SETTINGS, "com.android.settings.SubSettings", null,
                new Node(SETTINGS, "android.widget.Button", "Open"), forceStop));
        waitFor(forceStop::clicked);
        mClicks.add("force stop " + packageName);

        // The confirmation dialog is only sent after "Force stop" was clicked, as the system would
        // show it.
        final Node ok = new Node(SETTINGS, "android.widget.Button", "OK");
        send(new Node(SETTINGS, "android.app.AlertDialog", null,
                new Node(SETTINGS, "android.widget.Button", "Cancel"), ok));
        waitFor(ok::clicked);
        mClicks.add("ok " + packageName);
    }

    View overlay() throws Exception {
        WindowManager windowManager = (WindowManager) mAccessibility.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        final ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        final View[] overlay = new View[1];
        waitFor(() -> {
            for (View view : shadow.getViews()) {
                // If several views hold main_layout, the last one in the list is kept.
                if (view.findViewById(R.id.main_layout) != null)
                    overlay[0] = view;
            }
            return overlay[0] != null;
        });
        return overlay[0];
    }
}
