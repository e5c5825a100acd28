/*
 * Runs one stage of a UI automation task by executing an ordered list of actions against an
 * accessibility root. When a run fails on another app's user activity, the stage posts a reshow of
 * its UI up to five times, then tells the manager of a suspected app lock. start sets the running
 * flag and calls showUi. release stops the stage, releases each action and drops the task.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskStage  {
	public static String TAG = "TaskStage";
	
	protected UiTask mTask;
        protected  Context mContext ;
        
	protected boolean mCompleted;
	protected List<TaskAction> mActions;
        Bundle mExtras;
        /**
         * The posted reshow runnable reads this flag, so stopping the stage cancels a reshow that
         * has not yet run.
         */
        boolean mRunning;

        String mWindowClass;
        /**
         * Both record the package and window class of the latest executeActions call; they start
         * empty.
         */
        String mPackageName;

        public static int STAGE_DELAY_BEFORE_ACTIONS = 100;

        protected long mDelayBeforeActions = STAGE_DELAY_BEFORE_ACTIONS;

        /**
         * With the <= check in execute, qualifying failures one to five each post a reshow. The
         * sixth and every later one report an app lock, since nothing here resets mReshowCount.
         */
        public static int RESHOW_STAGE_MAX_COUNT=5;
        protected int mReshowCount ;

	public TaskStage(UiTask task)
	{
                mReshowCount = 0;
		mCompleted = false;
                mExtras = new Bundle();
		mActions = new ArrayList<TaskAction>();
                mRunning = false;
                mContext = UiTaskLib.getContext();
                mTask = task;

            mWindowClass = "";
            mPackageName = "";
	}

        public Bundle getExtras(){
            return mExtras;
        }

        public void initialize(){
            for(TaskAction action : mActions){
                action.initialize();
            }
        }

	public void release()
	{
            if(mRunning)
                stop();
            for(TaskAction action : mActions){
                action.release();
            }            
            mTask = null;
	}


	public UiTaskManager getManager(){
            return mTask.getManager();
	}

	public UiTask getTask(){
            return mTask;
	}

	public String getWindowClass()
	{
            return mWindowClass;
	}
	public String getPackageName()
	{
            return mPackageName;
	}

	public boolean start()
	{	
            // The flag is set before showUi, so it stays true even when showUi throws and start
            // returns false.
            mRunning = true;
            try{
                 showUi();
                 return true;
            }catch (Exception e){
                LogHelper.logx(e);
            }

            return false;
	}
	public void showUi()
	{

	}	
	
	public void reshowUi()
	{
		
	}	

	public TResult execute(String packageName, String windowClass, AccessibilityNodeInfo root)
	{
                try{
                    if(Gtaf.isDebug())
                        LogHelper.log(TAG, "execute ");
                    TResult result = executeActions(packageName, windowClass, root);
                    // A reshow is considered only when all of these hold: the run failed, the
                    // package is non-null and not the settings app, the stage allows reshowing,
                    // the window is a user activity and the package is not a launcher. Skip
                    // statuses count as success, so they never qualify.
                    if(!result.getSuccess()
                            && packageName!= null
                            && !packageName.equalsIgnoreCase("com.android.settings")
                            && canReshowUi()
                            && PackageHelper.isUserActivity(mContext, packageName, windowClass )
                            && !getManager().getLaunchers().contains(packageName) ){
                        mReshowCount++;
                        if(Gtaf.isDebug())
                            LogHelper.log(TAG, "mReshowCount "+mReshowCount);
                        if(mReshowCount <= RESHOW_STAGE_MAX_COUNT){
                            getManager().post(new Runnable(){
                                @Override
                                public void run()
                                {
                                    // The stage may have been stopped between posting and running,
                                    // so the flag is checked again at run time.
                                    if(!isRunning())return;
                                    reshowUi();
                                }});
                        }
                        else{
                            getManager().notifyAppLockDetected(packageName);
                        }
                    }

                    return result;
                }catch (Exception e){
                    // Any exception, including one thrown while checking the reshow conditions, is
                    // logged and turned into an error result.
                    LogHelper.logx(e);
                }
                return new TResult(false);
	}

	public boolean canReshowUi()
	{
            // Subclasses return false to opt out of the reshow path in execute.
            return true;
	}

	public void stop()
	{
            mRunning = false;
	}

	public boolean isRunning()
	{
            return mRunning;
	}

	public boolean isCompleted()
	{
            return mCompleted;
	}


	public void addAction(TaskAction action)
	{
            mActions.add(action);
	}

	public void addAction(int pos, TaskAction action)
	{
            mActions.add(pos, action);
	}

	public void removeAction(TaskAction action)
	{
            mActions.remove(action);
	}	
	
	public List<TaskAction> getActions()
	{
            return mActions;
	}	

	public TaskStage getPreviousStage()
	{
		return getTask().getPreviousStage();
	}	
	protected TResult executeActions(String packageName, String windowClass, AccessibilityNodeInfo root){
            if(Gtaf.isDebug())
                LogHelper.log(TAG, "executeActions ");
            mWindowClass = windowClass;
            mPackageName = packageName;
            
            // Actions run in insertion order until one returns something other than plain success.
            // For a list answering success and then skipStage, status 2 is returned and later
            // actions never run. An empty list yields success.
            for(TaskAction action : mActions){
                TResult result = action.execute(root);
                // skipActions ends the loop but is reported as plain success (status 0), so
                // callers cannot tell it apart from success.
                if(result.getSkipActions())
                    return new TResult(true);
                else if(result.getKeepStage()){
                    return result;
                }
                else if(result.getSkipTask()){
                    return result;
                }
                else if(result.getSkipStage()){
                    return result;
                }
                else if(!result.getSuccess()){
                                // Reached for error, prevStage and repeatStage, which are returned
                                // unchanged and count as failure in execute. keepStage, returned
                                // above, also fails getSuccess there.
                                return result;
                }
            }
                return new TResult(true);
	}

}
