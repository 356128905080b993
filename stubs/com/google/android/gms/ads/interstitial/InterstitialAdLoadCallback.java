// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a plain stand-in that never fills an ad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
