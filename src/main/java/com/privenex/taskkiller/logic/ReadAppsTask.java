/*
 * Builds, off the main thread, the list of apps to offer: the packages from
 * SystemUtil.getRunningApps, passed through Util.sortAppsAlpha, minus those saved in
 * ExceptionAppDB, minus any no longer installed, each wrapped in an AppInfo. doInBackground builds
 * this list on a worker thread, and onPostExecute hands it to the Listener on the main thread.
 */
package com.privenex.taskkiller.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.db.AppEntity;
import com.privenex.taskkiller.db.ExceptionAppDB;
import com.privenex.taskkiller.model.AppInfo;
import com.privenex.taskkiller.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {
    public static String TAG = ReadAppsTask.class.getSimpleName();

    Listener mListener;
    /**
     * Working lists that doInBackground fills; AsyncTask allows one execution per instance, so
     * they are empty at the start of every run.
     */
    List<String> apps;
    List<AppInfo> entries;
    Handler mHandler;
    int mParamCount = 0;


    /**
     * Gets the result on the main thread; register it with setListener before execute, or the
     * result is dropped.
     */
    public interface Listener {
        void onReadAppsCompleted(List<AppInfo> apps);
    }

    public ReadAppsTask(Handler handler) {
        mHandler = handler;
        apps = new ArrayList<>();
        entries = new ArrayList<>();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }


    @Override
    protected List<AppInfo> doInBackground(Void... params) {
         if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<String> exceptions = new ArrayList<>();
        List<AppEntity> exceptionEntities = ExceptionAppDB.getAll();
        for (AppEntity exEntity: exceptionEntities) {
            exceptions.add(exEntity.getPackage());
        }
        apps.addAll(Util.sortAppsAlpha(SystemUtil.getRunningApps(App.getContext())));

        // List.remove(Object) drops the first matching entry for each exception package; exception
        // names absent from the list are ignored.
        for (String ex: exceptions) {
            apps.remove(ex);
        }

        // Each remaining name is checked again with isPackageInstalled before it becomes an
        // AppInfo, so a package removed meanwhile is left out.
        for (String entry: apps) {
           if (PackageHelper.isPackageInstalled(App.getContext(), entry)) {
               AppInfo info = new AppInfo(entry);
               entries.add(info);
           }
        }
        return entries;
    }

    @Override
    protected void onPostExecute(List<AppInfo> list) {
        if (list != null && mListener != null) {
            mListener.onReadAppsCompleted(list);
        }
    }


}
