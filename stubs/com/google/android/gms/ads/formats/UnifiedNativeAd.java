/*
 * Only the abstract asset getters and the load listener are declared.
 */
package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ads library (not served here): a loaded native ad's assets. No instance is ever
 * made, since every load fails with this stand-in.
 */
public abstract class UnifiedNativeAd extends NativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    /** Hears of a loaded native ad. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
