package com.huawei.hms.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hms.ads.AdParam;

/**
 * Stand-in for the Huawei HMS Ads SDK's banner (not served on Maven Central). A plain, empty view
 * that layouts can inflate; it never fills, so loadAd shows nothing.
 */
public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdParam adParam) {
    }
}
