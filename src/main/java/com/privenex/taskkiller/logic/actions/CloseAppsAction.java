/*
 * Runs one pass that force-stops a list of apps through UiTaskManager, optionally behind a
 * progress overlay. execute creates the Handler on the calling thread and calls start. start
 * resolves the app list (the given one, or running apps minus the exception database) and wires
 * the overlay callbacks. It then either shows the overlay, whose onShown begins the tasks, or
 * begins them directly. Task callbacks feed progress to the overlay and record closed apps; when
 * the chain ends, onCloseOverlay schedules the hide and onActionCompleted, which calls stop. stop
 * runs the onStopped cleanup, clears pending handler messages and wakes a thread blocked in
 * waitForCompletion.
 */
package com.privenex.taskkiller.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.R;
import com.privenex.taskkiller.db.AppEntity;
import com.privenex.taskkiller.db.ExceptionAppDB;
import com.privenex.taskkiller.logic.AppService;
import com.privenex.taskkiller.logic.SystemUtil;
import com.privenex.taskkiller.utils.Util;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.UiTaskManager;
import com.privenex.uitasks.UiTaskOverlay;
import com.privenex.uitasks.forcestop.ForceStopTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloseAppsAction {
    /**
     * Set only after onExecute succeeds and cleared by stop, so a second stop returns early
     * without repeating cleanup.
     */
    protected boolean mRunning;
    protected Context mContext;
    protected boolean mDimScreen;
    protected int mTimeout;
    public static String TAG = "CloseAppsAction";
    Handler mHandler;
    /**
     * Set by cancel and by the overlay close button.
     */
    boolean mCancelled;
    OverlayWaitScreen mOverlayWaitScreen;
    protected ActionManager mActionManager;
    UiTaskManager mUiTaskManager;
    /**
     * Null means running apps minus the exception list, built in start; an empty list given by the
     * caller makes start fail.
     */
    List<String> mApps;
    /**
     * Apps from mClosedApps that still are not stopped 500 ms after the task chain finishes.
     */
    List<String> mPersistentApps;
    /**
     * Package ids of each non-settings task that completed, whether it succeeded or not.
     */
    List<String> mClosedApps;
    String mApp = "";
    boolean mShowResult = false;
    /**
     * Force-stopped as the last task of every run; its progress update carries no app name.
     */
    static String SETTINGS_PACKAGE = "com.android.settings";


    public CloseAppsAction(Context context, Context overlayContext, ActionManager actionManager, List<String> apps){
        mContext = context;
        mRunning = false;
        mActionManager = actionManager;

        mDimScreen = false;
        mCancelled = false;
        mApps = new CopyOnWriteArrayList<>();

        mClosedApps = new CopyOnWriteArrayList<>();
        mOverlayWaitScreen = new OverlayWaitScreen(context, overlayContext);

        mPersistentApps = new CopyOnWriteArrayList<>();
        // Default for waitForCompletion(), in milliseconds as passed to Object.wait.
        mTimeout = 3500010;
        // Replaces the empty list made above and may be null, which start treats as a request to
        // use running apps.
        mApps = apps;
    }


     public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Synchronized so the flag is read under the same monitor that execute and stop use.
     */
    public synchronized boolean isRunning() {
        LogHelper.log(TAG, "isRunning " + mRunning);
        return mRunning;
    }




    public void waitForCompletion() {
        waitForCompletion(mTimeout);
    }

    /**
     * Blocks on this object's monitor until stop calls notify or the timeout elapses, and returns
     * at once when not running. wait releases the monitor, so stop can enter while a caller waits
     * here.
     */
    public synchronized void waitForCompletion(int timeout) {
        LogHelper.log(TAG, "waitForCompletion start " + mRunning + " " + timeout);
        if (!mRunning) {
            return;
        }
        long startTime = System.currentTimeMillis();
        try {

            // we specifying a timeout, because we can stuck if the cleanup didn't properly close the task
            wait(timeout);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long time = (System.currentTimeMillis() - startTime);
        LogHelper.log(TAG, "waitForCompletion end " +time+ " ms");

    }

    public synchronized void cancel() {
        mCancelled = true;
        stop();
    }

    public synchronized void stop() {
        LogHelper.log(TAG, "stop start " + mRunning);
        if (!mRunning) {
            return;
        }
        // Cleared before onStopped so pending handler runnables and overlay callbacks that check
        // isRunning become no-ops.
        mRunning = false;
        onStopped();

        // Drops the delayed hide runnable that onCloseOverlay may have posted.
        mHandler.removeCallbacksAndMessages(null);
        // Wakes one thread waiting in waitForCompletion.
        notify();

        mActionManager = null;
        LogHelper.log(TAG, "stop end");
    }

    public synchronized boolean execute(boolean showResult){
        return execute(false, showResult);
    }
    /**
     * Calling this while already running returns true without restarting. The Handler binds to the
     * calling thread's Looper; on a thread without one the constructor throws, and the catch below
     * turns that into a failed start.
     */
    public synchronized boolean execute(boolean dimScreen, boolean showResult) {
        LogHelper.log(TAG, "execute " + mRunning);

        if (mRunning) {
            return true;
        }

        mDimScreen = dimScreen;
        mShowResult = showResult;

        try {
            mHandler = new Handler();

            boolean res = onExecute();
            if (res) {
                // mRunning is set only after start returns, so isRunning is false for the whole of
                // start.
                mRunning = true;
                return true;
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return false;
    }

    protected void onActionCompleted(){
        LogHelper.log(TAG, "onActionCompleted");
        stop();
    }

    //called when the user closes the wait screen
    protected void setCancelled(){
        mCancelled = true;
    }

    public OverlayWaitScreen getWaitScreen(){
        return mOverlayWaitScreen;
    }

    protected boolean onExecute(){
       return start();
    }


    /**
     * Listeners are removed before hiding, so the hide cannot fire onPreHide again; then the
     * UiTaskManager is released. If the overlay was switched to error mode by an app lock, that
     * app-lock package is launched.
     */
    protected void onStopped() {
        LogHelper.log(TAG, "onStopped");
        if (mOverlayWaitScreen.isShown()) {
            stopTasks();
            mOverlayWaitScreen.hide();
        }

        AppService.disableUiTasking();

        mUiTaskManager.release();
        mUiTaskManager = null;

        if(mOverlayWaitScreen.isErrorLayout()){
            LogHelper.log(TAG, "isErrorLayout launching applock  ");
            // launch the app locked
            IntentHelper.launchApp(mContext, mOverlayWaitScreen.getAppLockPackage());

        }
    }


    private boolean start() {
        LogHelper.log(TAG, "start ");

        try {
            mUiTaskManager = new UiTaskManager();

            if(mUiTaskManager.isRunning())
                mUiTaskManager.stop();

            // Clears listeners left from any previous use of the overlay before this run's
            // listener is added below.
            mOverlayWaitScreen.removeAllListeners();
            if(mOverlayWaitScreen.isShown())
                mOverlayWaitScreen.hide();

            if(mApps != null){

                // An explicit empty list means the chosen apps are already closed: a toast is
                // shown and execute returns false.
                if(mApps.isEmpty()){
                    MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_selectedAppsAreClosed));
                    return false;
                }
            }
            else {

                // No list given: running apps sorted alphabetically, with every package from the
                // exception database removed.
                mApps = new ArrayList<>();
                List<String> exceptions = new ArrayList<>();
                List<AppEntity> appsEntities = ExceptionAppDB.getAll();
                for (AppEntity ent : appsEntities) {
                    exceptions.add(ent.getPackage());
                }
                // build the app list
                mApps.addAll(Util.sortAppsAlpha(SystemUtil.getRunningApps(App.getContext())));
                for (String app : exceptions) {
                    // List.remove(Object) drops the first match, and exception packages that are
                    // not running are ignored.
                    mApps.remove(app);
                }
                if(mApps.isEmpty()){
                    MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_noRunningApps));
                    return false;
                }
            }

            // A failed show or an outside hide ends the run, the shown event starts the
            // force-stops, and the close button marks the run cancelled and winds it down.
            mOverlayWaitScreen.addListener(new UiTaskOverlay.Listener() {
                public void onShowFailed(){
                    LogHelper.log(TAG, "onShowFailed ");
                    if(isRunning()){
                        onActionCompleted();
                    }
                }
                public void onPreShow(){
                    LogHelper.log(TAG, "onPreShow ");
                }
                public void onShown() {
                    LogHelper.log(TAG, "onShown ");
                    if(isRunning()) {
                        startTasks();
                    }
                }
                public void onPreHide(){
                    LogHelper.log(TAG, "onPreHide ");
                    if(isRunning()) {
                        onActionCompleted();
                    }
                }
                public void onHidden() {
                }

                public void onCloseClicked() {
                    LogHelper.log(TAG, "onCloseClicked ");
                    setCancelled();
                    onCloseOverlay(true);
                }
            });

            if(mDimScreen)
                mOverlayWaitScreen.dim();
            else
                mOverlayWaitScreen.undim();

            // With the progress window off no overlay is shown, so the tasks start at once and
            // onShown never runs.
            if(App.settings().getShowProgressWindow())
                mOverlayWaitScreen.show();
            else
                startTasks();
        }
        catch (Exception e) {
            LogHelper.logx(e);
            return  false;
        }

        return true;
    }

    /**
     * Posted to the handler, so it runs on the thread that called execute. Listeners are removed
     * first, and the final hide and onActionCompleted are delayed 500 ms, or 1000 ms when
     * MainActivity is being brought up.
     */
    void onCloseOverlay(final boolean dimScreen) {

        LogHelper.log(TAG, "onCloseOverlay ");

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if(!isRunning())
                    return;

                try {

                    stopTasks();

                    System.gc();
                    //close overlay
                    int delay = 500;
                    if(mShowResult) {
                        mActionManager.showResult();
                        delay = 1000;
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isRunning() && mOverlayWaitScreen.isShown()) {
                                mOverlayWaitScreen.hide();
                            }
                            // Runs even when the overlay was never shown, so the run always
                            // reaches stop.
                            onActionCompleted();
                        }
                    }, delay);

                }catch (Exception e){
                    LogHelper.logx(e);
                    onActionCompleted();
                }
            }
        });
    }

    /**
     * Only detaches overlay listeners; the UiTaskManager itself is released in onStopped.
     */
    void stopTasks() {
        LogHelper.log(TAG, "stopTasks ");
        mOverlayWaitScreen.removeAllListeners();
    }


    /**
     * Force-stops every app in the list, then the settings app.
     */
    void startTasks() {

        // Registers this run's manager with AppService; onStopped disables it again.
        AppService.enableUiTasking(mUiTaskManager);

        List<UiTask> tasks = new ArrayList<>();

        for(String app: mApps){
            LogHelper.log(TAG, "mApps app " + app);
            tasks.add(new ForceStopTask(app));
        }

        // Stopped last, and its completion is not counted as a closed app.
        tasks.add(new ForceStopTask(SETTINGS_PACKAGE));




        // A failing app does not halt the chain, so the later apps are still attempted.
        mUiTaskManager.setContinueTaskChainOnError(true);

        // This app's own package is passed to the manager as ignored.
        mUiTaskManager.addIgnoredApp(mContext.getPackageName());
        mUiTaskManager.execute(tasks, new UiTaskManager.TaskListener() {
            public void onTasksCompleted(boolean success, List<UiTask> failedTasks) {

                // Waits 500 ms before checking each recorded app; any that is still running goes
                // into mPersistentApps.
                LangHelper.sleep(500);
                for (String app : mClosedApps) {
                    if (!SystemUtil.isAppStopped(app)) {
                        mPersistentApps.add(app);
                    }
                }

                onCloseOverlay(mDimScreen);
            }

            public void onTaskCompleted(String taskId, float progress, boolean success) {
               // A successful task switches the overlay from error mode back to the default
               // layout.
               if(success)
                   mOverlayWaitScreen.enableDefaultModeOnUi();

                // The task id is compared with the package name; for the settings task a null is
                // passed on, so the overlay keeps the previous app name.
                if(SETTINGS_PACKAGE.equalsIgnoreCase(taskId)){
                    taskId = null;
                }
                else
                    mClosedApps.add(taskId);

                mOverlayWaitScreen.updateProgress(progress, taskId);
            }

            // Shows the error layout for the detected app lock; if that layout is still on when
            // the run stops, onStopped launches the lock app.
            public void onAppLockDetected(String app){
                LogHelper.log(TAG, "onAppLockDetected " + app);
                mOverlayWaitScreen.enableErrorModeOnUi(app);
            }
        });
    }



}
