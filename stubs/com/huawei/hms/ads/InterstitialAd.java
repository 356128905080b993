package com.huawei.hms.ads;

import android.content.Context;

/**
 * Stand-in for the Huawei HMS Ads SDK's interstitial (not served on Maven Central). A plain
 * stand-in that never fills: loading finds nothing, isLoaded() stays false and no listener call
 * is made.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdParam adParam) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
