package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ads library (not served here): holds the loaded-native-ad listener type.
 * With this stand-in the listener is never called.
 */
public final class i {
    private i() {
    }

    /** Hears of a loaded native ad. */
    public interface b_2 {
        void a(UnifiedNativeAd nativeAd);
    }
}
