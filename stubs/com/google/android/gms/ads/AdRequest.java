/*
 * An ad request that carries no settings.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads library (not served here): the ad request. It carries nothing.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** The request's builder. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
