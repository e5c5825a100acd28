/*
 * Runs one UiTask or a chain of them against accessibility events on its own HandlerThread.
 * execute posts the setup to that thread, which starts the first task. onAccessibilityEvent reads
 * the root's package and class on the caller's thread and posts the root to processEventTask,
 * which hands it to the active task and then recycles it. Each task reports back through
 * onTaskCompleted, which tracks failures, reports progress, and either starts the next task or
 * ends the run with notifyTasksCompleted and stop. release quits the thread, and nothing restarts
 * it.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class UiTaskManager implements UiTask.Listener {
    public static String TAG = "UiTaskManager";

    UiTask mActiveTask;
    private int mTaskPointer;
    Context mContext;
    private List<UiTask> mTasks;
    /**
     * Seeded with every task of a run; successes are removed, so at the end it holds the tasks
     * that failed or were never reached.
     */
    private List<UiTask> mFailedTasks;
    private List<String> mLaunchers;
    private TaskListener mTaskListener;
    private Handler mAsyncHandler;
    private HandlerThread mThread;
    boolean mRunning = false;
    /**
     * When true, the chain moves on after a failed task instead of ending.
     */
    private boolean mContinueTaskChainOnError = false;
    private List<String> mIgnoredApps = new ArrayList<>();
    /**
     * Shared bundle exposed through getProps, cleared by stop at the end of each run.
     */
    private Bundle mProps =new Bundle();
    private boolean mInitialized;

    public List<String> getLaunchers() {
        return mLaunchers;
    }

    public interface TaskListener {
        void onTaskCompleted(String taskId, float progress, boolean success);

        void onTasksCompleted(boolean allSuccess, List<UiTask> failedTasks);

        void onAppLockDetected(final String lockedApp);

    }

    public UiTaskManager() {
        mTasks = new ArrayList<>();
        mFailedTasks = new ArrayList<>();

        // Requires UiTaskLib.init to have run; the launcher list is computed once, here.
        mContext =  UiTaskLib.getContext();

        mLaunchers = PackageHelper.getLauncherApps(mContext);

        mContinueTaskChainOnError= false;

        startBackgroundThread();
        mInitialized = true;
    }

    public void addIgnoredApp(String packageName) {
        mIgnoredApps.add(packageName);
    }

    public void removeIgnoredApp(String packageName) {
        mIgnoredApps.remove(packageName);
    }

    public void setContinueTaskChainOnError (boolean arg) {
        mContinueTaskChainOnError = arg;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getProps() {
        return mProps;
    }


    public void release(){
        if (isRunning())
            stop();

        mInitialized = false;

        stopBackgroundThread();
    }


    public synchronized boolean isRunning() {
        return mRunning;
    }

    public void onAccessibilityEvent(final AccessibilityNodeInfo root) {
        if (Gtaf.isDebug()) LogHelper.log(TAG,  "onAccessibilityEvent " + isRunning() );

        // Idle events are not posted, so the root is recycled here.
        if (!mRunning) {
            if (root != null)
                root.recycle();
            return;
        }

        if (root == null) return;

        String windowClass = "";
        if (root.getClassName() != null)
            windowClass = root.getClassName().toString();

        String packageName = "";
        if (root.getPackageName() != null)
            packageName = root.getPackageName().toString();

        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "getPackageName " + packageName);
            LogHelper.log(TAG, "windowClass " + windowClass);
        }

        // Roots from ignored apps are recycled and dropped without reaching the task.
        if (mIgnoredApps.contains(root.getPackageName())) {
            if (Gtaf.isDebug())
                LogHelper.log(TAG, "Ignored app " + packageName);

            root.recycle();
            return;
        }

        final String finalPackageName = packageName;
        final String finalWindowClass = windowClass;
        // Ownership of the root passes to processEventTask, which recycles it in its finally
        // block.
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                processEventTask(finalPackageName, finalWindowClass, root);
            }
        });
    }

    /**
     * Runs a single task while the task list stays empty; onTaskCompleted then takes the branch
     * that reports the end of the run directly. The task counts as failed until it succeeds.
     */
    public void execute(final UiTask task, final TaskListener listener) {
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {

                // The check runs on the handler thread, so an execute during an active run is
                // dropped and its listener never hears back.
                if (mRunning) {
                    if (Gtaf.isDebug()) LogHelper.log(TAG, "Already running!");
                    return;
                }

                mRunning = true;
                mTaskListener = listener;
                mTaskPointer = 0;
                mTasks.clear();
                mFailedTasks.clear();
                mFailedTasks.add(task);

                mActiveTask = task;
                mActiveTask.start(UiTaskManager.this);
            }
        });
    }

    public void execute(final List<UiTask> tasks, final TaskListener listener) {
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mRunning) {
                    if (Gtaf.isDebug()) LogHelper.log(TAG, "Already running!");
                    return;
                }

                // An empty list reports completion, with nothing failed, without marking the
                // manager running.
                if (tasks.size() == 0) {
                    if (Gtaf.isDebug()) LogHelper.log(TAG, "Empty tasks list");
                    mTaskListener = listener;
                    mFailedTasks.clear();
                    notifyTasksCompleted();
                    return;
                }

                mRunning = true;
                mTaskListener = listener;
                mTaskPointer = 0;
                mTasks.clear();
                // The caller's list is copied, so changing it later does not alter the running
                // chain.
                mTasks.addAll(tasks);

                mFailedTasks.clear();
                mFailedTasks.addAll(tasks);


                mActiveTask = mTasks.get(0);
                mActiveTask.start(UiTaskManager.this);
            }
        });
    }

    public void stop() {
        if (Gtaf.isDebug()) LogHelper.log(TAG,  "stop");
        if (!mRunning)
            return;

        mRunning = false;


        mActiveTask = null;
        // Only tasks in mTasks are released; a single-task run leaves mTasks empty, so its task is
        // not released here.
        for (UiTask task: mTasks) {
            task.release();
        }
        mTasks.clear();
        mProps.clear();

        // Clearing the listener means any later notification for this run goes nowhere.
        mTaskListener = null;
    }



    @Override
    public void onTaskCompleted(UiTask task, boolean success) {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "onTaskCompleted");

        // Arrives on the background thread through UiTask's posted notification. For example, with
        // three tasks where the first succeeds and the second fails without chain continuation,
        // the listener gets false with tasks two and three.
        if (success) {
            mFailedTasks.remove(task);
        }

        notifyTaskCompleted(mActiveTask, success);

        // An empty mTasks means a single-task run, which ends after its only task.
        if (mTasks.size() > 0) {
            if (hasNextTask() && (success || mContinueTaskChainOnError)) {
                startNextTask();
            }
            else {
                onTasksCompleted();

            }
        } else {
            notifyTasksCompleted();
            stop();
        }
    }


    private void processEventTask(String packageName, String windowClass, AccessibilityNodeInfo root) {
        try {
            if (Gtaf.isDebug()) LogHelper.log(TAG,  "processEventTask  " );
            if (mRunning ) {
                mActiveTask.onWindowEvent(packageName, windowClass, root);
            }
            else {
                if (Gtaf.isDebug()) LogHelper.log(TAG,  "Event is ignored " );
                if (Gtaf.isDebug()) LogHelper.log(TAG,  "mRunning  " + mRunning);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        finally {
            // The root is recycled whether the task handled it, ignored it or threw.
            if (root != null)
                root.recycle();
        }

    }


    protected boolean hasNextTask() {
        // With four tasks, pointer 3 gives 3 < 3, so the last task has no successor.
        return mTaskPointer < mTasks.size()-1;
    }

    protected void startNextTask() {
        if (mTaskPointer < mTasks.size()-1) {
            mTaskPointer++;
            mActiveTask =  mTasks.get(mTaskPointer);
            mActiveTask.start(this);
        }
        else {
            onTasksCompleted();
        }
    }


    private void onError() {
        onTaskCompleted(mActiveTask, false);
    }

    private void onTasksCompleted() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "onTasksCompleted ");
        notifyTasksCompleted();
        stop();
    }

    protected void notifyTaskCompleted(final UiTask task, boolean success) {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "notifyTaskCompleted ");

        float progress;
        // Progress is the 1-based position over the list size: the second of four tasks gives 2/4
        // = 0.5. A single-task run reports 1, and a task missing from the list gives indexOf -1,
        // so 0.
        if (mTasks.isEmpty()) {
            progress = 1;
        }
        else {
            int currentIndex = mTasks.indexOf(task) + 1;
            progress = ((float)currentIndex / (float)mTasks.size());
        }

        if (mTaskListener != null && task != null) {
            mTaskListener.onTaskCompleted(task.getId(), progress, success);
        }
    }

    protected void notifyTasksCompleted() {
        boolean success = mFailedTasks.isEmpty();
        if (mTaskListener != null) {
            // The listener gets a copy, so the next run clearing mFailedTasks cannot change what
            // it received.
            mTaskListener.onTasksCompleted(success, new ArrayList<>(mFailedTasks));
        }

    }



    protected void notifyAppLockDetected(final String lockedApp) {
        if (mTaskListener != null) {
            mTaskListener.onAppLockDetected(lockedApp);
        }

    }

    protected void post(Runnable runnable) {
        // Runnables posted while the manager is idle are dropped, including late task completions.
        if (mRunning) {
            mAsyncHandler.post(runnable);
        }
    }

    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            // Handlers built on this looper run every posted setup and event step in order on one
            // thread.
            mAsyncHandler = new Handler(mThread.getLooper());

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread() {
        try {
            if (mThread != null) {
                // On API 18 and newer, quitSafely lets messages already due run first; quit
                // discards everything pending.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }

                mThread = null;
            }

            mAsyncHandler = null;
        } catch (Exception e) {
            LogHelper.logx(e);
        }


    }


}
