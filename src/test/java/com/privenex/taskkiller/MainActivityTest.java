package com.privenex.taskkiller;

import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.taskkiller.db.AppEntity;
import com.privenex.taskkiller.db.ExceptionAppDB;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void mainScreenListsRunningAppsLessExceptionsWithMemory() throws Exception {
        installApp("com.example.beta", "Beta");
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.gamma", "Gamma");
        // Gamma is an exception, so two apps are listed.
        ExceptionAppDB.add(new AppEntity("com.example.gamma"));
        // 4 GB total and 1 GB free.
        setMemory(4 * GB, 1 * GB);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.apps_list);
        // Waits for both the item count and the bound rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        // Sorted by label, although Beta was installed first.
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.app_title)).getText().toString());
        assertEquals("Beta", ((TextView) list.getChildAt(1).findViewById(R.id.app_title)).getText().toString());
        assertEquals("2", text(activity, R.id.running_apps_count));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_panel).getVisibility());
        // The app's own heap counts as freeable, so used memory is a little under 3 GB.
        int percent = ((ArcProgress) activity.findViewById(R.id.ram_progress)).getProgress();
        // 3 GB used of 4 is 75%. Counting the app's heap as free brings it a little lower, hence
        // the range from 65 (exclusive) to 75.
        assertEquals(true, percent > 65 && percent <= 75);
        assertEquals(Formatter.formatFileSize(activity, 4 * GB), text(activity, R.id.total_ram));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void selectAllKeepsItsStateWhenTheScreenIsBuiltAgainUntilARowIsUnchecked() throws Exception {
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.beta", "Beta");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.select_all)).setChecked(true);

        // A second activity, as when the screen is built again, takes select-all from the stored
        // setting.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.apps_list);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(((CheckBox) activity.findViewById(R.id.select_all)).isChecked());
        for (int i = 0; i < 2; i++)
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.app_selected)).isChecked());

        // Unchecking one app means not all are selected: the box clears and, with it, the selection.
        list.getChildAt(0).findViewById(R.id.app_selected).performClick();
        waitFor(() -> true);
        assertFalse(((CheckBox) activity.findViewById(R.id.select_all)).isChecked());
        // The stored setting clears as well, so a rebuilt screen no longer selects every app.
        assertFalse(App.settings().getSelectAllApps());
    }
}
