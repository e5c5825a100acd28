/*
 * Stand-in for the maker's ads library (com.privenex.tafad): an ad service is not rebuilt here.
 * There is no network; the client has an ad only when one is handed to it.
 */
package com.privenex.tafad.ads;

import android.graphics.drawable.Drawable;

public class AdResource {
    private final String mTitle;
    private final Drawable mIcon;

    public AdResource(String title, Drawable icon) {
        mTitle = title;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
