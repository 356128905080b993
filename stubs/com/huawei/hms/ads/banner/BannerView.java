package com.huawei.hms.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

/**
 * Stand-in for the Huawei HMS Ads SDK's banner (not served on Maven Central). An empty frame that
 * layouts can inflate; it never fills, so loadAd shows nothing and, like an unfilled banner, it
 * takes no room.
 */
public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdParam adParam) {
    }
}
