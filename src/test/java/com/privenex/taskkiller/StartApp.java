package com.privenex.taskkiller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host as the launcher does, with a few apps installed, prints what the main
 * screen shows and draws it to target/main-screen.png. Run by name: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        installApp("com.example.mail", "Mail");
        installApp("com.example.camera", "Camera");
        installApp("com.example.music", "Music");
        installApp("com.example.notes", "Notes", false, 0);
        // 6 GB total and 2.5 GB free: about 58% used, a little less once the app's own heap counts
        // as freeable.
        setMemory(6 * GB, 2 * GB + GB / 2);

        // Starts whatever activity the manifest gives the launcher, not a fixed class.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherActivity =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(launcherActivity, launch).setup().get();
        final RecyclerView list = activity.findViewById(R.id.apps_list);
        // Needs at least one row, so an empty list does not pass early.
        waitFor(() -> list.getAdapter().getItemCount() == list.getChildCount() && list.getChildCount() > 0);

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(root);

        // Drawing needs the NATIVE graphics mode. At xhdpi (2x), the 411 by 731 dp screen is about
        // 822 by 1462 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must exist. PNG is lossless,
        // so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen drawn to target/main-screen.png");
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ArcProgress)
            System.out.println(((ArcProgress) view).getProgress() + "%");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
