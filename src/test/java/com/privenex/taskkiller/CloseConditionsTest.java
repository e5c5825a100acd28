package com.privenex.taskkiller;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.taskkiller.logic.AppService;
import com.privenex.taskkiller.logic.ServerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app says when a close cannot start or has to end early.
 */
public class CloseConditionsTest extends CloseRunTestCase {

    private MainActivity mainScreen(int apps) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.apps_list);
        waitFor(() -> list.getAdapter().getItemCount() == apps);
        return activity;
    }

    private String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void pressPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertNoServiceStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((Application) context()).getNextStartedService());
    }

    @Test
    public void closeWithNothingToCloseSaysWhy() throws Exception {
        enableAccessibilityService();
        mainScreen(0).findViewById(R.id.close).performClick();
        assertEquals(context().getString(R.string.msg_emptyList), latestMessage());

        installApp("com.example.alpha", "Alpha");
        mainScreen(1).findViewById(R.id.close).performClick();
        assertEquals(context().getString(R.string.msg_noAppSelected), latestMessage());
        assertNoServiceStarted();
    }

    @Test
    public void missingPermissionsPromptForTheirSettingsScreens() throws Exception {
        installApp("com.example.alpha", "Alpha");
        MainActivity activity = mainScreen(1);

        activity.findViewById(R.id.close).performClick();
        assertEquals(context().getString(R.string.perm_msg_enableAccessibility), latestMessage());
        pressPositive();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        enableAccessibilityService();
        App.settings().setShowProgressWindow(true);
        activity.findViewById(R.id.close).performClick();
        assertEquals(context().getString(R.string.perm_msg_enableOverlayPermission), latestMessage());
        pressPositive();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNoServiceStarted();
    }

    private Intent startServiceAndTakeActivity(String action) throws Exception {
        ServerManager.closeApps(Collections.singletonList("com.example.alpha"));
        final Intent[] start = new Intent[1];
        waitFor(() -> (start[0] = shadowOf((Application) context()).getNextStartedService()) != null);
        mService = Robolectric.buildService(AppService.class, start[0]).create().startCommand(0, 1);
        final Intent[] activity = new Intent[1];
        waitFor(() -> (activity[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
        assertEquals(action, activity[0].getAction());
        return activity[0];
    }

    @Test
    public void serviceWithoutStartConditionsAsksTheMainScreenForThem() throws Exception {
        installApp("com.example.alpha", "Alpha");
        ShadowSettings.setCanDrawOverlays(true);

        Intent intent = startServiceAndTakeActivity(MainActivity.ACTION_CHECK_PERMISSIONS);
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertEquals(context().getString(R.string.perm_msg_enableAccessibility), latestMessage());
        waitFor(() -> shadowOf(mService.get()).isStoppedBySelf());
    }

    @Test
    public void boundAccessibilityServiceWithoutInfoShowsTheAccessibilityError() throws Exception {
        installApp("com.example.alpha", "Alpha");
        enableAccessibilityService();
        ShadowSettings.setCanDrawOverlays(true);
        connectAccessibilityService(false);

        Intent intent = startServiceAndTakeActivity(MainActivity.ACTION_ACCESSIBILITY_ERROR);
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertEquals(context().getString(R.string.msg_error_accessibilityServiceError), latestMessage());
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }

    @Test
    public void withTheProgressWindowHiddenAnEventFromThisAppEndsTheRun() throws Exception {
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.beta", "Beta");
        enableAccessibilityService();
        mAccessibility = connectAccessibilityService(true);
        closeAllFromMainScreen();
        assertEquals("com.example.alpha", nextDetailsPage());

        // The user goes back to this app: the accessibility service forwards the event.
        AccessibilityNodeInfo source = new AccessibilityNodeInfo();
        source.setPackageName(context().getPackageName());
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        mAccessibility.onAccessibilityEvent(event);

        assertNull(nextDetailsPage());
        assertTrue(mClicks.isEmpty());
    }
}
