/*
 * Reads the saved exception packages on a worker thread and delivers the names of those still
 * installed to the Listener on the main thread. Every entry whose package is no longer installed
 * is deleted from ExceptionAppDB during the read, so running the task also prunes the database.
 */
package com.privenex.taskkiller.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.db.AppEntity;
import com.privenex.taskkiller.db.ExceptionAppDB;

import java.util.ArrayList;
import java.util.List;

public class ReadExceptionAppsTask extends AsyncTask<Void, Void, List<String>> {

    public interface Listener {
        void onReadExceptionAppsCompleted(List<String> apps);
    }

    public static String TAG = ReadExceptionAppsTask.class.getSimpleName();


    Listener mListener;
    Handler mHandler;

    public ReadExceptionAppsTask(Handler handler) {
        mHandler = handler;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }


    @Override
    protected List<String> doInBackground(Void... params) {
         if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<String> exceptions = new ArrayList<>();
        List<AppEntity> exceptionEntities = ExceptionAppDB.getAll();
        for (AppEntity exEntity: exceptionEntities) {
            // An uninstalled package is both removed from the database and left out of the
            // returned list.
            if(!PackageHelper.isPackageInstalled(App.getContext(), exEntity.getPackage())) {
                ExceptionAppDB.delete(exEntity.getPackage());
            }else {
                exceptions.add(exEntity.getPackage());
            }
        }

        return exceptions;
    }

    @Override
    protected void onPostExecute(List<String> list) {
        // Unlike ReadAppsTask, this passes the list on without a null check; only a missing
        // listener suppresses the callback.
        if (mListener != null) {
            mListener.onReadExceptionAppsCompleted(list);
        }
    }


}
