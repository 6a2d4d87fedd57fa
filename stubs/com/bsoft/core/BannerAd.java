package com.bsoft.core;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's core library (not served here): the banner ad loader. It never loads
 * or shows a banner; the container is left as it is.
 */
public class BannerAd {
    public BannerAd(Context context, ViewGroup container) {
    }

    /** Sets the ad unit id. */
    public BannerAd setAdUnitId(String adUnitId) {
        return this;
    }

    /** Loads the banner: does nothing. */
    public void load() {
    }
}
