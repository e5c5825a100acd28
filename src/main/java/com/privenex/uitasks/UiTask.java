/*
 * Drives a sequence of TaskStage objects against accessibility window events, with one stage
 * active at a time. start initializes every stage, starts the first and arms a timeout that ends
 * the task as failed. Each accepted event goes through processWindowEvent to the active stage's
 * execute, and the TResult it returns makes onStageCompleted go back, skip the task, advance or
 * finish. finish marks the task completed, stops it and posts the outcome through the manager to
 * its listener. Calls are synchronized on the task, and release clears the stages and the
 * references to the manager.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class UiTask {
    /**
     * Default limit, read into mTimeout when each instance is created, so changing it affects only
     * tasks built afterwards.
     */
    public static int TASK_TIMEOUT_MILLIS = 7000;

    public static String TAG = "UiTask";
    protected UiTaskManager mManager;
    List<TaskStage> mStages = new ArrayList<>();
    boolean mRunning = false;
    /**
     * Index of the active stage in mStages; the move methods keep it between 0 and size - 1.
     */
    protected int mStagePointer = 0;
    /**
     * Set only by finish, so isRunning turns false before stop runs and late events or the timeout
     * are ignored.
     */
    protected  boolean mCompleted = false;
    protected TaskStage mActiveStage;
    protected AccessibilityEvent mEvent;
    protected Listener mListener;
    Context mContext;
    protected int mTimeout = TASK_TIMEOUT_MILLIS;
    protected Handler mTimeoutHandler;
    protected long mStartTime;
    /**
     * When true, events with a null root still reach the active stage instead of being consumed
     * unprocessed.
     */
    protected boolean mAcceptNullableRoot = false;


    public interface Listener {
        void onTaskCompleted(UiTask task, boolean success);
    }

    public UiTask setTimeout (int timeout){
        mTimeout = timeout;
        return this;
    }

    public void setAcceptNullableRoot (boolean enable){
        mAcceptNullableRoot = enable;
    }

    public UiTaskManager getManager() {
        return mManager;
    }

    public TaskStage getPreviousStage() {
        // At the first stage there is no previous one, so null is returned.
        if (mStagePointer > 0)
            return mStages.get(mStagePointer -1);

        return null;
    }

    public synchronized void start(final UiTaskManager manager) {
        // A second start while running is ignored, so stages are not re-initialized mid-run.
        if (mRunning) return;

        mRunning = true;
        mCompleted = false;
        if (Gtaf.isDebug()) LogHelper.log(TAG, "start " + getId());
        mManager = manager;

        for (TaskStage stage: mStages) {
            stage.initialize();
        }

        mListener = manager;
        mContext = mManager.getContext();
        mStagePointer = 0;
        // Requires at least one stage; with an empty list, get throws.
        mActiveStage = mStages.get(mStagePointer);

        boolean startResult = mActiveStage.start();
        mStartTime = System.currentTimeMillis();

        if (startResult) {
            // The Handler binds to the calling thread's Looper; the manager calls start from its
            // background thread, so the timeout fires there too.
            mTimeoutHandler = new Handler();
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Gtaf.isDebug()) LogHelper.log(TAG,  "Task timeouted - " + getId() );
                    // The check keeps a task that already finished from being finished again.
                    if (isRunning()) {
                        finish(false);
                    }
                }
            }, mTimeout);
        }
        else {
            if (Gtaf.isDebug()) LogHelper.log(TAG,  "startResult " + startResult );
            // When the first stage refuses to start, the task only stops: finish is not called, so
            // no completion is posted to the listener.
            stop();
        }
    }

    public synchronized void stop() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "stop ");
        // stop does not touch mCompleted; finish sets it first when the task ends with a result.
        if (!mRunning) return;

        mActiveStage.stop();
        long taskDuration = System.currentTimeMillis()-mStartTime;
        if (Gtaf.isDebug()) LogHelper.log(TAG, "task duration " + (taskDuration) + " (" + getId() + ")");

        // Cancels the pending timeout so it cannot fire after the task has stopped.
        if (mTimeoutHandler != null)
            mTimeoutHandler.removeCallbacksAndMessages(null);

        mRunning = false;

    }

    public synchronized void release() {
        if (mRunning)
            stop();

        for (TaskStage stage: mStages) {
            stage.release();
        }

        mListener = null;

        if (mTimeoutHandler != null){
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler = null;
        }

        mManager = null;
    }

    public synchronized boolean isRunning() {
        return mRunning && !mCompleted;
    }

    /**
     * Returns true when the event was consumed, including a null root dropped without processing,
     * and false when the task or active stage is not running or an exception occurred.
     */
    public synchronized boolean onWindowEvent(String packageName, String windowClass, AccessibilityNodeInfo root) {
        if (Gtaf.isDebug()) LogHelper.log(TAG,  "onWindowEvent " + windowClass);
        boolean accepted = false;
        try {
            if (!isRunning() || !mActiveStage.isRunning()) return accepted;

            if (root == null && !mAcceptNullableRoot) {
                if (Gtaf.isDebug()) LogHelper.log(TAG,  "onWindowEvent root is null" );
                accepted = true;
            }
            else {
                processWindowEvent(packageName, windowClass, root);
                accepted = true;
            }

        }
        catch (Exception e) {
            LogHelper.logx(e);
        }

        return accepted;
    }


    protected synchronized void processWindowEvent(String packageName, String windowClass, AccessibilityNodeInfo root) {
        if (Gtaf.isDebug()) LogHelper.log(TAG,  "processWindowEvent ");
        try {
            TResult aResult = mActiveStage.execute(packageName, windowClass, root);
            if (!aResult.getKeepStage()) {
                onStageCompleted(aResult);
            }
        }
        catch (Exception e) {
            // An exception from the stage counts as a failed stage result, which usually ends the
            // task as failed.
            LogHelper.logx(e);
            onStageCompleted(new TResult(false));

        }
    }


    public void addStage(TaskStage stage) {
        mStages.add(stage);
    }

    public void addStage(int index, TaskStage stage) {
        mStages.add(index, stage);
    }

    public void removeStage(TaskStage stage) {
        mStages.remove(stage);
    }

    public List<TaskStage> getStages() {
        return mStages;
    }

    public String getId() {
        // The id is the decimal hashCode, which distinct tasks are not guaranteed not to share.
        return hashCode() + "";
    }

    /**
     * Branch order matters: a back request wins over skip, and advancing needs success or a
     * skipped stage. For example, success on the last of three stages finds no next stage and
     * calls finish(true).
     */
    public synchronized void onStageCompleted(TResult result) {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "onStageCompleted " + result.getStatus());
        if (result.getPrevStage() && hasPrevStage()) {
            moveToPrevStage();
        }
        else if (result.getSkipTask()) {
            skipTask();
        }
        else if ((result.getSuccess() || result.getSkipStage()) && hasNextStage()) {
            moveToNextStage();
        } else {
            finish(result.getSuccess());
        }
    }

    protected void onCompleted(boolean success) {
        notifyTaskCompleted(success);
    }

    protected void skipTask() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "skipTask");
        // A skipped task is reported as successful.
        finish(true);
    }

    protected synchronized void finish(final boolean success) {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "finish");
        mCompleted = true;
        stop();
        onCompleted(success);
    }

    protected void notifyTaskCompleted(final boolean success) {
        // Delivery goes through the manager's post, which drops it while the manager is not
        // running; mListener is read when the runnable runs, so a release before then suppresses
        // it.
        getManager().post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onTaskCompleted(UiTask.this, success);
                }
            }
        });
    }



    protected synchronized boolean hasNextStage() {
        // With three stages, pointer 2 gives 2 < 2, so the last stage has no next stage.
        return mStagePointer < mStages.size() - 1;
    }
    protected synchronized boolean hasPrevStage() {
        return mStagePointer > 0;
    }

    protected synchronized void moveToNextStage() {
        if (Gtaf.isDebug()) LogHelper.log(TAG,"moveToNextStage ");
        mActiveStage.stop();
        if (mStagePointer < mStages.size() - 1) {
            mStagePointer++;
            mActiveStage = mStages.get(mStagePointer);
            mActiveStage.start();
        }
    }

    public synchronized void moveToPrevStage() {
        if (Gtaf.isDebug()) LogHelper.log(TAG,"moveToPrevStage ");
        mActiveStage.stop();
        if (mStagePointer > 0) {
            mStagePointer--;
            mActiveStage = mStages.get(mStagePointer);
            mActiveStage.start();
        }
    }

    /**
     * Restarts the active stage without moving the pointer.
     */
    public synchronized void repeatStage() {
        if (Gtaf.isDebug()) LogHelper.log(TAG,"repeatStage ");
        mActiveStage.stop();
        mActiveStage.start();
    }


}
