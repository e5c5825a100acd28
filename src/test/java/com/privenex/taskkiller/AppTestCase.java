package com.privenex.taskkiller;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityInteractionClient;

import com.privenex.taskkiller.db.DbHelper;
import com.privenex.taskkiller.logic.AppAccessibilityService;
import com.privenex.taskkiller.logic.AppService;
import com.privenex.taskkiller.prefs.SettingsHelper;
import com.privenex.taskkiller.pro.Upgrader;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every test: installed apps, system settings, and a fresh process after each
 * test (the app keeps its singletons in static fields, which outlive a test in the same sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final long GB = 1024L * 1024L * 1024L;
    private static final int CONNECTION_ID = 7;

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * An installed app with a launcher label; a running one lacks FLAG_STOPPED.
     */
    protected void installApp(String packageName, String label, boolean running, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = flags | (running ? 0 : ApplicationInfo.FLAG_STOPPED);
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    protected void installApp(String packageName, String label) {
        installApp(packageName, label, true, 0);
    }

    protected void setMemory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    protected void enableAccessibilityService() {
        Settings.Secure.putInt(context().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context().getPackageName() + "/" + AppAccessibilityService.class.getName());
    }

    /**
     * Runs the main looper until the condition holds; background threads run for real meanwhile.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The clock moves a little each turn, so delayed work on the app's threads comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * Starts the accessibility service as the system binds it; with service info, the system's
     * connection to it stands in the place of its own.
     */
    protected AppAccessibilityService connectAccessibilityService(boolean withServiceInfo) throws Exception {
        AppAccessibilityService service = Robolectric.setupService(AppAccessibilityService.class);
        if (withServiceInfo) {
            Field connectionId = AccessibilityService.class.getDeclaredField("mConnectionId");
            connectionId.setAccessible(true);
            connectionId.setInt(service, CONNECTION_ID);
            final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            AccessibilityInteractionClient.addConnection(CONNECTION_ID, (IAccessibilityServiceConnection) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{IAccessibilityServiceConnection.class},
                    (proxy, method, args) -> method.getName().equals("getServiceInfo") ? info
                            : method.getReturnType() == boolean.class ? Boolean.FALSE : null), false);
        }
        service.onServiceConnected();
        return service;
    }

    @After
    public void newProcess() throws Exception {
        AccessibilityInteractionClient.removeConnection(CONNECTION_ID);
        clearStatic(SettingsHelper.class, "sInstance");
        clearStatic(DbHelper.class, "sInstance");
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(AppService.class, "sInstance");
        clearStatic(AppAccessibilityService.class, "sInstance");
        Upgrader.i().setPurchased(false);
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
