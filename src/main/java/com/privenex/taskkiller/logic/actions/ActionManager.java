/*
 * Keeps at most one close-apps run at a time. closeApps stops any current CloseAppsAction, then
 * builds a new one bound to the given context and starts it, keeping it only if execute reports
 * that it started. cancelActions and release stop the current run and drop the reference. The
 * action calls back into showResult to bring MainActivity to the front.
 */
package com.privenex.taskkiller.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.MainActivity;

import java.util.List;

public class ActionManager
{
    public static String TAG = "ActionManager";
    private Context mContext;

    Handler mHandler;
    HandlerThread mThread;

    CloseAppsAction mCloseApps;


   public ActionManager(Context context)
    {
        mContext = context;
    }

    public void release()
    {
        cancelActions();
    }



    public void cancelActions(){
        LogHelper.log(TAG, "cancelActions");

        if(mCloseApps != null)
            mCloseApps.stop();

        mCloseApps = null;
    }

    public void showResult(){
        LogHelper.log(TAG, "showResult");

        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-Activity context, and CLEAR_TOP with
        // SINGLE_TOP reuses an existing MainActivity instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    public CloseAppsAction closeApps(Context ctx, Context overlayContext, List<String> apps, boolean showResult){
        LogHelper.log(TAG, "mCloseApps");

        if(mCloseApps != null) {
            LogHelper.log(TAG, "mCloseApps != null");
            mCloseApps.stop();
        }

        // The context is replaced on every call, so later showResult calls launch from the latest
        // caller's context.
        mContext = ctx;

        mCloseApps = new CloseAppsAction(mContext, overlayContext, this, apps);
        // execute returns false when nothing started, for example an empty list or an exception;
        // the reference is then cleared and null is returned.
        if(mCloseApps.execute(showResult))
            return mCloseApps;
        mCloseApps = null;
        return null;
    }



}
