/*
 * Wraps Google Mobile Ads calls in static methods whose only state is one kept interstitial.
 * MobileAds is started once with an activity. Banners and interstitials are then requested with a
 * default AdRequest. An interstitial's result arrives later on the load callback, where it is
 * either shown at once or kept in the static field.
 */
package angry.developer.kino.builder;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The app's one ad helper: the banner, interstitials and the native ad slots.
 */
public class AdLoader {

    /**
     * The interstitial kept by loadInterstitial, for a later show.
     */
    private static InterstitialAd interstitial;

    public static void init(Activity activity) {
        MobileAds.initialize(activity);
    }

    public static void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial and shows it as soon as it is filled.
     */
    public static void showInterstitial(Activity activity, Context context, String adUnitId) {
        // Each call starts a new request; if the load fails nothing is shown, since only
        // onAdLoaded is overridden.
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.show(activity);
            }
        });
    }

    public static void loadInterstitial(Activity activity, Context context, String adUnitId) {
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // A later load replaces the kept ad.
                interstitial = ad;
            }
        });
    }

    /**
     * Puts the native ad view in the container as child 0, where onDestroy finds it.
     */
    public static void load(Context context, LinearLayout container) {
        // Index 0 pushes any existing children down by one, and a second call adds a second view
        // in front of the first.
        container.addView(new NativeAdView(context), 0);
    }
}
