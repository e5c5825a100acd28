package com.privenex.taskkiller;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.taskkiller.logic.ServerManager;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CloseAppsTest extends CloseRunTestCase {

    @Before
    public void setUp() {
        installApp("com.example.beta", "Beta");
        installApp("com.example.alpha", "Alpha");
        enableAccessibilityService();
    }

    @Test
    public void closeForceStopsEachCheckedAppThenSettingsAndStops() throws Exception {
        showProgressWindow();
        closeAllFromMainScreen();
        final View overlay = overlay();
        final TextView appName = overlay.findViewById(R.id.app_name);

        String packageName;
        while ((packageName = nextDetailsPage()) != null) {
            forceStop(packageName);
            final String label = packageName.equals(SETTINGS) ? "" : packageName.equals("com.example.alpha") ? "Alpha" : "Beta";
            if (!label.isEmpty())
                waitFor(() -> appName.getText().toString().equals(label));
        }

        assertEquals(Arrays.asList("force stop com.example.alpha", "ok com.example.alpha",
                "force stop com.example.beta", "ok com.example.beta",
                "force stop " + SETTINGS, "ok " + SETTINGS), mClicks);
        assertEquals("100%", ((DonutProgress) overlay.findViewById(R.id.progress)).getText());
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
    }

    @Test
    public void overlayCloseStopsTheRunBeforeTheSecondApp() throws Exception {
        showProgressWindow();
        closeAllFromMainScreen();
        View overlay = overlay();
        assertEquals("com.example.alpha", nextDetailsPage());

        overlay.findViewById(R.id.close).performClick();

        assertEquals(null, nextDetailsPage());
        assertTrue(mClicks.isEmpty());
    }

    @Test
    public void stopActionsEndsARunWithoutTheProgressWindow() throws Exception {
        closeAllFromMainScreen();
        assertEquals("com.example.alpha", nextDetailsPage());

        ServerManager.stopActions();
        final Intent[] stop = new Intent[1];
        waitFor(() -> (stop[0] = shadowOf((Application) context()).getNextStartedService()) != null);
        mService.withIntent(stop[0]).startCommand(0, 2);

        assertEquals(null, nextDetailsPage());
        assertTrue(mClicks.isEmpty());
    }

    @Test
    public void anAppCoveringTheDetailsPageEndsInTheErrorLayoutAndIsLaunchedOnClose() throws Exception {
        String lock = "com.example.lock";
        PackageInfo info = new PackageInfo();
        info.packageName = lock;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = lock;
        info.applicationInfo.nonLocalizedLabel = "Locker";
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = lock;
        activityInfo.name = lock + ".LockActivity";
        activityInfo.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{activityInfo};
        shadowOf(context().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = activityInfo;
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(lock), launcher);

        showProgressWindow();
        closeAllFromMainScreen();
        View overlay = overlay();
        assertEquals("com.example.alpha", nextDetailsPage());

        // Each time the details page is opened again, the lock comes back over it.
        final TextView errorName = overlay.findViewById(R.id.error_app_name);
        for (int i = 0; i <= 5 && errorName.getText().length() == 0; i++) {
            send(new Node(lock, lock + ".LockActivity", null, new Node(lock, "android.widget.EditText", "PIN")));
            waitFor(() -> true);
        }
        // The overlay's own thread fills the error layout and shows it last.
        final View errorLayout = overlay.findViewById(R.id.error_layout);
        waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
        assertEquals("Locker", errorName.getText().toString());
        assertEquals(View.GONE, overlay.findViewById(R.id.main_layout).getVisibility());

        overlay.findViewById(R.id.error_close).performClick();
        final Intent[] launched = new Intent[1];
        waitFor(() -> (launched[0] = shadowOf((Application) context()).getNextStartedActivity()) != null
                && lock.equals(launched[0].getComponent() == null ? null : launched[0].getComponent().getPackageName()));
    }
}
