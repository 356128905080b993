// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a plain stand-in that never fills an ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A native ad slot that stays empty.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
