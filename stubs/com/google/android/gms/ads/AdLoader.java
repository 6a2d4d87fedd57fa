package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the ads library (not served here): the native ad loader. Every load fails: the
 * listener's onAdFailedToLoad(ERROR_CODE_NO_FILL) is posted on the main looper once per requested
 * ad, and the loaded-ad listener is never called.
 */
public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** Loads count ads with the request: each one fails. */
    public void loadAds(AdRequest request, int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int n = 0; n < count; n++) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    /** The loader's builder. */
    public static class Builder {
        private AdListener listener;

        /**
         * The context and ad unit id are dropped here, unlike the real builder, which uses them
         * for its requests; loadAds never reaches the network either.
         */
        public Builder(Context context, String adUnitId) {
        }

        /** Sets the loaded-ad listener (never called here). */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
            return this;
        }

        /** Sets the ad listener that hears of failures. */
        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
