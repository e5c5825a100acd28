/*
 * Wraps one app, installed or recorded as uninstalled, for list display. It pairs a package name
 * and byte size with an optional database AppEntity and a selection flag. Every constructor calls
 * init first, so each field starts at an empty or zero default before the package, label or entity
 * is filled in. When an entity is present, the package name and stored icon come from it ahead of
 * the local fields. Label and icon otherwise fall back to PackageHelper lookups against the
 * application context.
 */
package com.privenex.taskkiller.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.db.AppEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppInfo {
    String mPackage;
    long mSize;
    private String mAppTitle;
    AppEntity mAppEntity;
    private boolean mSelected;
    private Context mContext;

    public AppInfo() {
        init();
    }
    public AppInfo(String packageName) {
        init();
        mPackage = packageName;
        mAppTitle = PackageHelper.getAppLabel(App.getContext(), packageName);
    }
    public AppInfo(AppEntity appEntity) {
        init();

        mAppEntity = appEntity;

        // A stored title takes priority, and only a null title triggers a live label lookup by the
        // entity's package.
        if(appEntity.getTitle() == null)
            mAppTitle = PackageHelper.getAppLabel(mContext, appEntity.getPackage());
        else
            mAppTitle = appEntity.getTitle();
    }

    public AppInfo(String pkg, long size) {
        // Delegates to the package constructor, so the label is already resolved when the size is
        // stored.
        this(pkg);
        mSize = size;
    }

    private void init() {
        mContext = App.getContext();
        mSelected = false;
        mAppTitle = "";
        mPackage = "";
        mSize = 0;
    }

    public String getPackageName() {
        // The entity's package wins over mPackage, and the AppEntity constructor never sets
        // mPackage, so this is how such an instance reports its package.
        if(mAppEntity != null && mAppEntity.getPackage() != null )
            return mAppEntity.getPackage();

        return mPackage;
    }

    public void setSize(long bytes) {
        mSize = bytes;
    }

    public long getSize() {
        return mSize;
    }

    public String getFormattedSize() {
        // Turns the byte count into a short human-readable string with units, using the context's
        // locale.
        return Formatter.formatFileSize(mContext, mSize);
    }

    public long getUninstallDate() {
        if(mAppEntity != null )
            return mAppEntity.getUninstallDate();

        // Without an entity the result is 0.
        return 0;
    }
    public String getFormattedUninstallDate() {
        // Day and month are two digits and the year is four, and Calendar applies the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mAppEntity.getUninstallDate());
        return sdf.format(calendar.getTime());
    }

    public void setEntity(AppEntity entity) {
        mAppEntity = entity;
    }
    public AppEntity getEntity() {
        return mAppEntity;
    }

    public String getAppTitle() {
        return mAppTitle;
    }


    public Drawable getAppIcon() {
        Drawable appIcon = null;
        // A stored entity icon is preferred; a null one falls through to a package manager lookup
        // by getPackageName().
        if(mAppEntity != null )
            appIcon = mAppEntity.getIcon();

        if(appIcon == null)
            appIcon = PackageHelper.getAppIcon(mContext, getPackageName());

        return appIcon;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean getSelected() {
        return mSelected;
    }


    public long getInstallDate()
    {
        // Queried live on each call and not cached, so it reflects the package as currently
        // installed.
        return PackageHelper.getAppFirstInstallTime(mContext, getPackageName());
    }

    public String getInstallDateFormatted() {
        // Same lookup as getInstallDate, formatted as dd/MM/yyyy in the default time zone.
        long millis = PackageHelper.getAppFirstInstallTime(mContext, getPackageName());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

}
