/*
 * Keeps a list of package names in one SQLite table of the shared DbHelper database. Every data
 * method is static and synchronized, so calls from different threads run one at a time on the
 * class lock. Failures are logged and turned into default results (null, an empty or partial list,
 * zero, false) instead of being thrown. AppEntity carries the rows, but only its id and package
 * are read or written here, and getAll fills the table once, guarded by a settings flag.
 */
package com.privenex.taskkiller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.logic.SystemUtil;
import com.privenex.taskkiller.prefs.SettingsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExceptionAppDB {
    public static String TAG = ExceptionAppDB.class.getSimpleName(); 
    public static final String TABLE_NAME = "ExceptionApp";
    
    // Table Columns
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";
    
    private SQLiteDatabase mDB;
    private Context mContext;
    
    /**
     * Holder class: the JVM creates INSTANCE lazily and only once, on the first access from i().
     */
    private static class Loader {
        static final ExceptionAppDB INSTANCE = new ExceptionAppDB();
    }
 
    /**
     * Each call replaces the shared instance's context, so the most recent caller's context is the
     * one kept.
     */
    public static ExceptionAppDB i(Context context) {
        ExceptionAppDB instance = Loader.INSTANCE;
        instance.setContext(context);
        return instance;
    }
    
    public void setContext(Context context) {
        mContext = context;
    }
    
    /**
     * Column names in table order, matching getCreateQuery.
     */
    public static String[] getColumns() {
        return new String[] {
            COL_ID,
            COL_PACKAGE
        };
    }
    
    /**
     * Packages already present are skipped, which keeps packages unique when rows are added
     * through this method. The row id returned by insert is written back into the entity; insert
     * returns -1 when the row could not be added.
     */
    public static synchronized void add(AppEntity entity) {
        try {
            if (exists(entity.getPackage())) return;
            
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            ContentValues cv = getContentValues(entity);
            long id = db.insert(TABLE_NAME, null, cv);
            
            entity.setId((int)id);
        } catch(Exception e) {
           LogHelper.logx(e);
        }        
    }
    
    public static synchronized AppEntity getOne(int id) {
        AppEntity entity = null;
        
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();
        try {
            // The int id is turned into a string with id + "" because selection arguments must be
            // strings.
            Cursor cursor = db.query(TABLE_NAME, null,
                    COL_ID + "=?", new String[]{id + ""}, null, null, null, null);
            
            if (cursor.moveToFirst()) {
                entity = new AppEntity();
                readCursor(cursor, entity);
            }
            cursor.close();
            
        }catch(Exception e) {
            LogHelper.logx(e);
        }
      
        return entity;
    }
    /**
     * A null package returns null before any query is run.
     */
    public static synchronized AppEntity getOneByPackage(String package_) {
        if (package_ == null) return null;
        
        return getOne(COL_PACKAGE, package_);
    }
    
    /**
     * The column name is concatenated into the SQL, so it must be a real column, and only the
     * value is bound as a parameter; when several rows match, the first is returned.
     */
    public static synchronized AppEntity getOne(String column, String value) {
        AppEntity entity = null;

        SQLiteDatabase db = DbHelper.i().getReadableDatabase();
        try {
            Cursor cursor = db.query(TABLE_NAME, null,
                    column + "=?", new String[]{value}, null, null, null, null);
            
            if (cursor.moveToFirst()) {
                entity = new AppEntity();

                readCursor(cursor, entity);
            }
            cursor.close();
            
        }catch(Exception e) {
            LogHelper.logx(e);
        }
      
        return entity;
    }
    
    /**
     * On the first call ever, seeds the table with every installed package starting with
     * "com.privenex." before reading all rows.
     */
    public static synchronized List<AppEntity> getAll() {
        List<AppEntity> recordsList = new ArrayList<AppEntity>();
        try {
            // The flag is set only after the loop ends, so if an exception stops seeding, the next
            // call seeds again and add skips the packages already inserted.
            if (!SettingsHelper.i().getDbInitialized()) {
                Iterator<String> iterator = SystemUtil.getInstalledApps(App.getContext()).iterator();
                while( iterator.hasNext()) {

                    String pkg = iterator.next();
                    if (pkg.startsWith("com.privenex.")) {
                        AppEntity entity = new AppEntity(pkg);
                        // The class lock is already held here; Java monitors are reentrant, so
                        // this nested synchronized call does not block.
                        ExceptionAppDB.add(entity);
                    }
                }

                SettingsHelper.i().setDbInitialized(true);
            }
            
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;

            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // An empty table gives an empty list; an exception partway through returns the rows
            // read so far.
            if (cursor.moveToFirst()) {
                do {
                    AppEntity entity = new AppEntity();

                    readCursor(cursor, entity);
                    recordsList.add(entity);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception e) {
            LogHelper.logx(e);
        }
        return recordsList;
    }
    
    /**
     * Counts by loading every row into a cursor; returns 0 if the query fails.
     */
    public static synchronized int getCount() {
        int count = 0;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            
            count = cursor.getCount();

            cursor.close();
        } catch(Exception e) {
            LogHelper.logx(e);
        }
        return count;
    }
    
    /**
     * Matches the row by the entity's id, so the entity should come from a read or from add; only
     * the package column is written.
     */
    public static synchronized void update(AppEntity entity) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            ContentValues values = getContentValues(entity);
    
            // updating row
            db.update(TABLE_NAME, values, COL_ID + " = ?",
                    new String[] { String.valueOf(entity.getId()) });
        } catch(Exception e) {
            LogHelper.logx(e);
        } 
    }
    
    /**
     * Finds the row by package first and then deletes it by id; nothing happens when the package
     * is null or not found.
     */
    public static synchronized void delete(String package_) {
        
        AppEntity entity = getOneByPackage(package_);
        if (entity != null) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();
                db.delete(TABLE_NAME, COL_ID + " = ?",new String[] { String.valueOf(entity.getId()) });
            } catch(Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static synchronized void delete(AppEntity entity) {
        delete(entity, true);
    }

    public static synchronized void delete(AppEntity entity, boolean db) {
        try {
            SQLiteDatabase database = DbHelper.i().getWritableDatabase();
            database.delete(TABLE_NAME, COL_ID + " = ?",
                    new String[] { String.valueOf(entity.getId()) });
        } catch(Exception e) {
            LogHelper.logx(e);
        }

    }
    
    public static synchronized void delete(int id) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, COL_ID + " = ?",new String[] { String.valueOf(id) });
        } catch(Exception e) {
            LogHelper.logx(e);
        } 
    }

    /**
     * Removes every row but leaves the settings flag set, so getAll will not fill the table again.
     */
    public static synchronized void deleteAll() {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        } catch(Exception e) {
            LogHelper.logx(e);
        }
    }

    public static  synchronized boolean exists(String package_) {
        return colExists(COL_PACKAGE, package_);
    }
    
    /**
     * True only when at least one row matches; any error gives false. As in getOne, col is
     * concatenated into the SQL.
     */
    public static  synchronized boolean colExists(String col, String value) {
        boolean res = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            cursor = db.query(TABLE_NAME, null,
                    col + "=?", new String[]{value}, null, null, null);
            
            int count = cursor.getCount();
            if (count>0) res = true;
            
            cursor.close();
        } catch(Exception e) {
            LogHelper.logx(e);
        }
        return res;
    }
    
    /**
     * Fills only id and package; title, uninstall date and icon stay unset on entities read here.
     */
    private static void  readCursor(Cursor cursor, AppEntity entity) {
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        entity.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));
    }
    
    /**
     * The id is left out, so SQLite assigns it on insert and an update keeps the existing row id.
     */
    private static ContentValues getContentValues(AppEntity entity) {
        // Create a container to hold data
        ContentValues cv = new ContentValues();
        
        cv.put(COL_PACKAGE, entity.getPackage());
 
        return cv;
    }
    
    /**
     * id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so rows inserted without an id
     * get one automatically; package has no UNIQUE constraint.
     */
    public static String getCreateQuery() {
        final String CREATE_TABLE_QUERY =
                "CREATE TABLE " + TABLE_NAME + "(" +
                        COL_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                        COL_PACKAGE + " TEXT" +
                ")";
        return CREATE_TABLE_QUERY;
    }
    
    public static String getTableName() {
        return TABLE_NAME;
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
