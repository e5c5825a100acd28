/*
 * Holds one app record: row id, package name, title, uninstall time and icon. The icon is kept
 * only as PNG bytes. A Drawable is converted to bytes when it is set, and a new BitmapDrawable is
 * built from those bytes, using the application context's resources, each time the icon is read.
 */
package com.privenex.taskkiller.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.App;

import java.io.ByteArrayOutputStream;

public class AppEntity implements Cloneable {

    public static String TAG = AppEntity.class.getSimpleName(); 
    private int mId;
    private String mPackage;
    private String mTitle;
    private long mUninstallDate;

    private byte[] mIconData;

    public  AppEntity() {
        init();
    }

    public AppEntity(String package_) {
        init();
        mPackage = package_;


    }

    /**
     * Gives default-built entities an empty package instead of null; a later setPackage(null) can
     * still make it null.
     */
    private void init() {
        mPackage = "";

    }

    public void setId(int id) {
       mId = id;

    }

    public int getId() {
        return mId;
    }

    public void setPackage(String package_) {
        mPackage = package_;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setUninstallDate(long date) {
        mUninstallDate = date;
    }

    public long getUninstallDate() {
        return mUninstallDate;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(byte[] bytes) {
        mIconData = bytes;
    }

    /**
     * If the helper cannot turn the drawable into a bitmap, the earlier icon bytes stay unchanged;
     * the quality value 100 has no effect for lossless PNG.
     */
    public void setIcon(Drawable drawable) {

        Bitmap bmp = GraphicsHelper.drawableToBitmap(drawable);
        if (bmp != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            mIconData = bos.toByteArray();
        }
    }

    public byte[] getIconBytes() {
        return mIconData;
    }

    /**
     * Decodes the bytes again on every call and returns null when no icon bytes are set.
     */
    public Drawable getIcon() {
        Drawable d = null;

        if (mIconData != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(mIconData, 0, mIconData.length);
            d = new BitmapDrawable(App.getContext().getResources(), bitmap);
        }
        return d;
    }


  /**
   * Shallow copy through Object.clone, so the clone shares the same icon byte array; if cloning
   * throws, the error is logged and this same instance is returned.
   */
  @Override
  public AppEntity clone() {
    try {
        return (AppEntity) super.clone();
    } catch (Exception ex) {
        LogHelper.logx(ex);
        return this;
    }
  }

}
