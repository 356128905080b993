package com.huawei.hms.ads;

import android.content.Context;

/**
 * Stand-in for the Huawei HMS Ads SDK (not served on Maven Central). A plain stand-in: there is
 * no ad service, so nothing is set up and no ad is ever filled.
 */
public class HwAds {

    public static void init(Context context) {
    }
}
