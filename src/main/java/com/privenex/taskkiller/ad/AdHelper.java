package com.privenex.taskkiller.ad;

import com.privenex.tafad.client.AdsClient;

/**
 * Owns the ads client of the free version; it lives as long as the activity that made it, so the
 * ads it has outlive the fragments that show them.
 */
public class AdHelper {
    private final AdsClient mClient = new AdsClient();

    public AdsClient client() {
        return mClient;
    }
}
