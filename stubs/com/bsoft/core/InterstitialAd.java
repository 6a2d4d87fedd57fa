package com.bsoft.core;

import android.content.Context;

/**
 * Stand-in for the maker's core library (not served here): the interstitial ad. No ad is ever
 * loaded, so show() does nothing.
 */
public class InterstitialAd {
    public InterstitialAd(Context context, String adUnitId) {
    }

    /** Shows the interstitial if one is loaded: never, so nothing happens. */
    public void show() {
    }
}
