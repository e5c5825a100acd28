/*
 * Stand-in for the upgrade to the pro version: the billing service is not rebuilt here. It answers
 * unpaid; only a test's own call sets the purchase.
 */
package com.privenex.taskkiller.pro;

public class Upgrader {
    private static final Upgrader sInstance = new Upgrader();

    private boolean mPurchased = false;

    public static Upgrader i() {
        return sInstance;
    }

    public synchronized boolean isPro() {
        return mPurchased;
    }

    /**
     * What a finished purchase would report; nothing in the app calls it.
     */
    public synchronized void setPurchased(boolean purchased) {
        mPurchased = purchased;
    }
}
