package com.privenex.taskkiller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.taskkiller.App;

/**
 * Process-wide SQLite helper; all table classes reach the database through i().
 */
public class DbHelper extends SQLiteOpenHelper {
    public static String TAG = DbHelper.class.getSimpleName(); 
    private static DbHelper sInstance;
    public static final String DATABASE_NAME = "privenexTaskKiller";
    public static final int DATABASE_VERSION = 1;
    private Context mContext;

    /**
     * Lazily creates the single helper with the application context; synchronized so concurrent
     * callers get the same instance.
     */
    public static synchronized DbHelper i() {
        if (sInstance == null) {
            sInstance = new DbHelper(App.getContext());
        }
        return sInstance;
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // Called when the database is created for the FIRST time.
    // If a database already exists on disk with the same DATABASE_NAME, this method will NOT be called.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ExceptionAppDB.getCreateQuery());
    }

    // Called when the database needs to be upgraded.
    // This method will only be called if a database already exists on disk with the same DATABASE_NAME,
    // but the DATABASE_VERSION is different than the version of the database that exists on disk.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            ExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
        }

    }

    /**
     * Closes and recreates the helper only if one existed, so later calls to i() open a fresh
     * connection.
     */
    public static synchronized void reloadInstance() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
            System.gc();
            i();
        }
    }
    
    public synchronized void release() {
        this.close();
    }
}
