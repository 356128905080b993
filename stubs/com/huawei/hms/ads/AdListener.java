package com.huawei.hms.ads;

/**
 * Stand-in for the Huawei HMS Ads SDK's ad listener (not served on Maven Central). A plain
 * stand-in: no ad is ever filled, so these are never called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
