/*
 * Presents one AppEntity row as a selectable list item, with the app label resolved once at
 * construction from the entity's package. The icon is looked up again on every getAppIcon call
 * using the context passed in. The no-argument constructor leaves the context and entity unset, so
 * both must be in place before the icon is requested.
 */
package com.privenex.taskkiller.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taskkiller.db.AppEntity;

public class TargetAppEntry {
    private String mAppTitle;
    AppEntity mAppEntity;
    private boolean mSelected;
    private Context mContext;

    public TargetAppEntry() {
        init();
    }

    public TargetAppEntry(Context context, AppEntity entity) {
        // init runs first so that the label assignment below replaces its empty default.
        init();
        mContext = context;
        mAppEntity = entity;
        mAppTitle = PackageHelper.getAppLabel(mContext, entity.getPackage());
    }

    private void init() {
        mSelected = false;
        mAppTitle = "";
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
        // Not cached; each call asks PackageHelper again with the entity's package.
        return PackageHelper.getAppIcon(mContext, mAppEntity.getPackage());
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean getSelected() {
        return mSelected;
    }
}
