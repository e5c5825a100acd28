/*
 * Stand-in for the maker's ads library (com.privenex.tafad): an ad service is not rebuilt here.
 * There is no network; the client has an ad only when one is handed to it.
 */
package com.privenex.tafad.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.tafad.ads.AdResource;

/**
 * Puts an ad into the views the app gives it: the title and icon into their views, the ad's view
 * into the content group, and shows or hides the container with the view attached to it.
 */
public class AdsViewer {
    private final Context mContext;
    private final AdsClient mClient;
    private ViewGroup mContainer;
    private ViewGroup mContent;
    private View mAttachedView;
    private View mAdView;
    private TextView mTitleView;
    private ImageView mIconView;
    private View mActionButton;
    private boolean mShowing;

    public AdsViewer(Context context, AdsClient client) {
        mContext = context;
        mClient = client;
    }

    public void setAdContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setAdContent(ViewGroup content) {
        mContent = content;
    }

    public void setAttachedView(View view) {
        mAttachedView = view;
    }

    public void setAdView(View view) {
        mAdView = view;
    }

    public void setTitleView(TextView view) {
        mTitleView = view;
    }

    public void setIconView(ImageView view) {
        mIconView = view;
    }

    public void setActionButton(View view) {
        mActionButton = view;
    }

    public void showAd(AdResource ad) {
        if (mTitleView != null)
            mTitleView.setText(ad.getTitle());
        if (mIconView != null && ad.getIcon() != null)
            mIconView.setImageDrawable(ad.getIcon());
        if (mContent != null && mAdView != null) {
            mContent.removeAllViews();
            mContent.addView(mAdView);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mShowing = true;
    }

    public void hide() {
        setVisibility(View.GONE);
        mShowing = false;
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Takes the shown ad's view out of the content group.
     */
    public void recycle() {
        if (mContent != null)
            mContent.removeAllViews();
        mAdView = null;
        mTitleView = null;
        mIconView = null;
        mActionButton = null;
    }

    public void release() {
        recycle();
        mShowing = false;
        mContainer = null;
        mContent = null;
        mAttachedView = null;
    }

    private void setVisibility(int visibility) {
        if (mContainer != null)
            mContainer.setVisibility(visibility);
        if (mAttachedView != null)
            mAttachedView.setVisibility(visibility);
    }
}
