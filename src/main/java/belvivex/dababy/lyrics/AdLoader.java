/*
 * Places banner views into a screen's layout and hands out one shared interstitial helper. The
 * helper is made lazily and kept in a static field, which the tests reset to null.
 */
package belvivex.dababy.lyrics;

import android.app.Activity;
import android.widget.LinearLayout;

import placeholder.ads.PlaceholderAds;

/**
 * Puts banners into the screens and keeps the app's one interstitial helper.
 */
public class AdLoader {
    static InterstitialHelperBase interstitial;

    /** The app's interstitial helper, made on first use. */
    static InterstitialHelperBase getInterstitial() {
        if (interstitial == null)
            interstitial = new PlaceholderAds.Interstitial();
        return interstitial;
    }

    /** Puts a banner of the ad unit into the layout, in place of any banner that was there. */
    public static void loadAd(Activity activity, LinearLayout layout, String adUnit) {
        // Clearing first keeps the layout at exactly one banner when a screen loads its ads a
        // second time.
        layout.removeAllViews();
        layout.addView(new PlaceholderAds.Banner(activity, adUnit));
    }

    /** Asks the interstitial helper for its next ad, unless it is turned off. */
    public static void requestInterstitial() {
        InterstitialHelperBase helper = getInterstitial();
        if (helper.enabled)
            helper.load();
    }
}
