package com.privenex.taskkiller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.taskkiller.db.AppEntity;
import com.privenex.taskkiller.db.ExceptionAppDB;
import com.privenex.taskkiller.logic.AppService;
import com.privenex.taskkiller.ui.listDialog.DefaultListDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExceptionsTest extends CloseRunTestCase {
    MainActivity mActivity;

    private List<String> titles(int listId, int titleId) throws Exception {
        RecyclerView list = mActivity.findViewById(listId);
        // Waits until every adapter item has a bound row. Assumes all rows fit on screen.
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        return titles;
    }

    private List<String> exceptionsShown(String... expected) throws Exception {
        // Waits for exactly these titles in this order. With no arguments it waits for an empty
        // list.
        waitFor(() -> titles(R.id.apps_list, R.id.app_title).equals(Arrays.asList(expected)));
        return titles(R.id.apps_list, R.id.app_title);
    }

    /** Opens the add dialog, checks the apps with the given labels and presses the button. */
    private List<String> addThroughDialog(int button, String... labels) throws Exception {
        mActivity.findViewById(R.id.add).performClick();
        // Runs the fragment transaction so the dialog exists. The add click has to show a
        // DefaultListDialog, or dialog stays null.
        shadowOf(Looper.getMainLooper()).idle();
        DefaultListDialog dialog = null;
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DefaultListDialog)
                dialog = (DefaultListDialog) fragment;
        }
        final ListView list = dialog.getDialog().findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String label = ((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
            offered.add(label);
            // Returns every offered label, checked or not. Labels that are not offered are
            // ignored.
            if (Arrays.asList(labels).contains(label))
                list.performItemClick(list.getChildAt(i), i, i);
        }
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Lets the button's effect run before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }

    @Test
    public void exceptionsAreAddedRemovedAndNeverClosed() throws Exception {
        installApp("com.example.delta", "Delta");
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.gamma", "Gamma");
        installApp("com.example.beta", "Beta");
        enableAccessibilityService();
        mAccessibility = connectAccessibilityService(true);

        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(mActivity).clickMenuItem(R.id.action_exceptions);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.uiMain_whitelist_apps), mActivity.getTitle().toString());
        // The menu is built by hand and the prepare step run, which is where settings is hidden on
        // the exceptions screen.
        Menu menu = new MenuBuilder(mActivity);
        mActivity.onCreateOptionsMenu(menu);
        mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
        exceptionsShown();

        // The dialog lists installed apps by label, not in install order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"),
                addThroughDialog(DialogInterface.BUTTON_POSITIVE, "Beta", "Delta"));
        exceptionsShown("Beta", "Delta");

        // Beta and Delta, already exceptions, are no longer offered. The negative button drops
        // Alpha, which was checked.
        assertEquals(Arrays.asList("Alpha", "Gamma"), addThroughDialog(DialogInterface.BUTTON_NEGATIVE, "Alpha"));
        // Pressing the positive button with nothing checked adds nothing.
        addThroughDialog(DialogInterface.BUTTON_POSITIVE);
        exceptionsShown("Beta", "Delta");

        RecyclerView exceptions = mActivity.findViewById(R.id.apps_list);
        // Row 0 is Beta.
        exceptions.getChildAt(0).findViewById(R.id.remove).performClick();
        exceptionsShown("Delta");

        mActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the main list, only Delta is still an exception, so it is the only app left out.
        waitFor(() -> titles(R.id.apps_list, R.id.app_title).equals(Arrays.asList("Alpha", "Beta", "Gamma")));

        // A close of every running app, as when no list is given.
        Intent closeAll = new Intent(context(), AppService.class).setAction(AppService.ACTION_CLOSE_APPS);
        mService = Robolectric.buildService(AppService.class, closeAll).create().startCommand(0, 1);
        List<String> closed = new ArrayList<>();
        String packageName;
        while ((packageName = nextDetailsPage()) != null) {
            closed.add(packageName);
            forceStop(packageName);
        }
        // Delta is never closed. The Settings app comes last in the run.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", "com.example.gamma", SETTINGS), closed);
    }

    @Test
    public void readingExceptionsPrunesUninstalledAppsAndTheFirstRunExceptsTheMakersApps() throws Exception {
        // Never added, yet listed as an exception on the first run.
        installApp("com.privenex.other", "Other");
        installApp("com.example.alpha", "Alpha");
        ExceptionAppDB.add(new AppEntity("com.example.alpha"));
        // Not installed, so reading the exceptions drops it from the database.
        ExceptionAppDB.add(new AppEntity("com.example.gone"));

        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(mActivity).clickMenuItem(R.id.action_exceptions);
        exceptionsShown("Alpha", "Other");

        assertFalse(ExceptionAppDB.exists("com.example.gone"));
    }

    @Test
    public void readingAndRemovingExceptionsLeaveNoCursorOpen() {
        ExceptionAppDB.add(new AppEntity("com.example.alpha"));
        // The result is unused. Only the cursor it opens matters.
        ExceptionAppDB.getAll();
        ExceptionAppDB.delete("com.example.alpha");

        // The database itself stays open for the process; its cursors are to be closed.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            // Only leaked cursors count. String.valueOf covers an error without a message.
            if (!String.valueOf(open.getMessage()).contains("Cursor"))
                continue;
            // A leaked cursor whose recorded stack passes through ExceptionAppDB was left open by
            // it.
            for (StackTraceElement frame : open.getStackTrace())
                assertNotEquals(ExceptionAppDB.class.getName(), frame.getClassName());
        }
    }
}
