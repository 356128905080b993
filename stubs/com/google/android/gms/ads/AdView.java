// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a plain stand-in that never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner slot that stays empty (so, like an unfilled banner, it takes no room): loadAd never fills it.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
