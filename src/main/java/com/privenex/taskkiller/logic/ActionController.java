/*
 * Runs one close-apps action at a time. start turns the call away while a task is running or
 * ServerManager reports the start conditions unmet; otherwise it asks ActionManager for a
 * CloseAppsAction. A background thread then waits for that action to finish, clears the running
 * flag, releases the manager and queues a stop on AppService. stop clears the flag and releases
 * the manager at once.
 */
package com.privenex.taskkiller.logic;

import android.content.Context;
import android.os.HandlerThread;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.logic.actions.ActionManager;
import com.privenex.taskkiller.logic.actions.CloseAppsAction;

import java.util.List;

public class ActionController {
    public static String TAG = ActionController.class.getSimpleName();

    private Context mContext;
    private HandlerThread mThread;
    /**
     * Set by start and cleared by stop or by the waiting thread; while it is true, start returns
     * without doing anything.
     */
    private boolean mRunning = false;

    ActionManager mActionManager;


    public ActionController(Context context){
        mContext = context;

        LogHelper.log(TAG, "onCreate");
        mActionManager = new ActionManager(mContext);
    }

    synchronized public boolean isRunning(){
        return mRunning;
    }

    synchronized public void stop() {
        LogHelper.log(TAG, "cancel");
        mRunning = false;
        mActionManager.release();
    }

    /**
     * Returns true when nothing needed starting or when the action was handed off, and false only
     * when closeApps throws; in that case mRunning is already true, and AppService answers false
     * by calling stopCloseAction.
     */
    public boolean start(Context context, Context uiContext, List<String> apps, boolean showResult) {
        LogHelper.log(TAG, "start " + mRunning);
        LogHelper.log(TAG, "showActivity " + showResult);

        if(mRunning){
            // Task is running don't start a new one
            return true;
        }

        if(!ServerManager.hasStartConditions()){
            // Conditions not satisfied
            return true;
        }

        // Set before the action is built, so a start call arriving while closeApps runs sees the
        // task as running.
        mRunning = true;

        final CloseAppsAction finalAction;
        try{
            finalAction = mActionManager.closeApps(context, uiContext, apps, showResult);
        }catch (Exception ex){
            LogHelper.logx(ex);
            return false;
        }

        // The wait happens off the caller's thread; if stop has already cleared mRunning, the
        // thread skips the wait and goes straight to cleanup.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if(mRunning){
                    if(finalAction!=null){
                        finalAction.waitForCompletion();
                    }
                }

                mRunning = false;
                mActionManager.release();

                System.gc();

                // Queues a stop on AppService's worker thread, which stops this controller again
                // and then stops the service.
                AppService.invokeStopActions();
            }
        }).start();

        return true;
    }
}
