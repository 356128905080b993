// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a plain stand-in that never fills an ad.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
