package com.privenex.uitasks;

import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taskkiller.AppTestCase;
import com.privenex.taskkiller.logic.actions.OverlayWaitScreen;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the UI-automation part that a close run rests on.
 */
public class UiTasksTest extends AppTestCase {

    /** A task whose only stage ends as soon as it is shown. */
    static class Step extends UiTask {
        final String mId;

        Step(String id, final boolean success) {
            mId = id;
            // The stage completes within showUi, with the success it was given.
            addStage(new TaskStage(this) {
                @Override
                public void showUi() {
                    getTask().onStageCompleted(new TResult(success));
                }
            });
        }

        @Override
        public String getId() {
            return mId;
        }
    }

    static class Recorder implements UiTaskManager.TaskListener {
        /**
         * Synchronized because the manager's callbacks fill it while the test's wait reads it.
         */
        final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

        public void onTaskCompleted(String taskId, float progress, boolean success) {
            mEvents.add(taskId + " " + success);
        }

        public void onTasksCompleted(boolean allSuccess, List<UiTask> failedTasks) {
            List<String> failed = new ArrayList<>();
            for (UiTask task : failedTasks)
                failed.add(task.getId());
            mEvents.add("end " + allSuccess + " " + failed);
        }

        public void onAppLockDetected(String lockedApp) {
        }
    }

    private List<String> run(Runnable execute, final Recorder recorder, int events) throws Exception {
        // Cleared first so only this run's events count.
        recorder.mEvents.clear();
        execute.run();
        // Waits for at least this many events. Any that arrive after the copy are not seen.
        waitFor(() -> recorder.mEvents.size() >= events);
        return new ArrayList<>(recorder.mEvents);
    }

    @Test
    public void eachRunOfAManagerReportsItsOwnTasks() throws Exception {
        final UiTaskManager manager = new UiTaskManager();
        final Recorder recorder = new Recorder();
        // The same manager runs twice with new tasks, and each run reports only its own.
        for (int i = 0; i < 2; i++) {
            final List<UiTask> tasks = Arrays.<UiTask>asList(new Step("a", true), new Step("b", true));
            assertEquals(Arrays.asList("a true", "b true", "end true []"),
                    run(() -> manager.execute(tasks, recorder), recorder, 3));
        }
        // An empty run still reports its end, as a success.
        assertEquals(Arrays.asList("end true []"),
                run(() -> manager.execute(new ArrayList<UiTask>(), recorder), recorder, 1));
        // A failed task is named in the end event. The next run starts without it.
        assertEquals(Arrays.asList("c false", "end false [c]"),
                run(() -> manager.execute(new Step("c", false), recorder), recorder, 2));
        assertEquals(Arrays.asList("d true", "end true []"),
                run(() -> manager.execute(new Step("d", true), recorder), recorder, 2));
        manager.release();
    }

    @Test
    public void hidingTheOverlayTellsItsListeners() throws Exception {
        OverlayWaitScreen overlay = new OverlayWaitScreen(context(), context());
        final List<String> events = new ArrayList<>();
        overlay.addListener(new UiTaskOverlay.Listener() {
            public void onPreShow() {
                events.add("pre show");
            }

            public void onShown() {
                events.add("shown");
            }

            public void onPreHide() {
                events.add("pre hide");
            }

            public void onHidden() {
                events.add("hidden");
            }

            public void onCloseClicked() {
            }

            public void onShowFailed() {
                events.add("show failed");
            }
        });

        overlay.show();
        waitFor(() -> events.contains("shown"));
        overlay.hide();
        // Lets the hide finish so onHidden is delivered.
        shadowOf(Looper.getMainLooper()).idle();

        // "show failed" never appears, and each pre-event comes before its matching event.
        assertEquals(Arrays.asList("pre show", "shown", "pre hide", "hidden"), events);
    }

    @Test
    public void aChildGoneFromTheWindowEndsTheSearchWithoutAMatch() {
        // The window changed after the child count was read: the child can no longer be fetched.
        AccessibilityNodeInfo panel = new AccessibilityNodeInfo() {
            @Override
            public int getChildCount() {
                return 1;
            }

            @Override
            public AccessibilityNodeInfo getChild(int index) {
                // The count says one child, but the child cannot be fetched.
                return null;
            }
        };

        // The search gives null rather than failing on the missing child.
        assertNull(UiTaskUtil.searchPanelByChildText(panel, "Force stop"));
    }
}
