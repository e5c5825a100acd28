/*
 * Stand-in for the maker's ads library (com.privenex.tafad): an ad service is not rebuilt here.
 * There is no network; the client has an ad only when one is handed to it.
 */
package com.privenex.tafad.client;

import com.privenex.tafad.ads.AdResource;

import java.util.ArrayList;
import java.util.List;

public class AdsClient {

    public interface Listener {
        void onClientReady();

        void onAdsReady(List<AdResource> adResources);
    }

    private final List<Listener> mListeners = new ArrayList<>();
    private final List<AdResource> mAds = new ArrayList<>();

    public synchronized void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Nothing is loaded from a server, so the client is ready as soon as it exists.
     */
    public boolean isReady() {
        return true;
    }

    public synchronized boolean areAdsAvailable() {
        return !mAds.isEmpty();
    }

    /**
     * The ad to show, or null when none was handed in.
     */
    public synchronized AdResource requestAd() {
        return mAds.isEmpty() ? null : mAds.get(0);
    }

    /**
     * Hands an ad to the client, as a server's answer would, and tells the listeners.
     */
    public void addAd(AdResource ad) {
        List<Listener> listeners;
        List<AdResource> ads;
        synchronized (this) {
            mAds.add(ad);
            listeners = new ArrayList<>(mListeners);
            ads = new ArrayList<>(mAds);
        }
        for (Listener listener : listeners) {
            listener.onAdsReady(ads);
        }
    }
}
