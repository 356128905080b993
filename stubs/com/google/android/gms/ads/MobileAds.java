// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a plain stand-in that never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Sets nothing up, unlike the SDK.
     */
    public static void initialize(Context context) {
    }
}
