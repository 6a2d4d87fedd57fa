package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's core library (not served here): keeps the native ads that were loaded.
 * With the ads stand-in no load ever succeeds, so the list stays empty. add(ad) adds an ad.
 */
public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public void add(UnifiedNativeAd nativeAd) {
        nativeAds.add(nativeAd);
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }
}
