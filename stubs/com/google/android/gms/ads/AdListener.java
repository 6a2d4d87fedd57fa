package com.google.android.gms.ads;

/**
 * Stand-in for the ads library (not served here): the ad listener. With this stand-in every load
 * fails, so onAdFailedToLoad is the only callback ever made.
 */
public abstract class AdListener {
    /** The load failed with the given error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
