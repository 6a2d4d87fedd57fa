/*
 * Declares only the image asset type.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ads library (not served here): only the native ad's image type. No native ad
 * is ever loaded with this stand-in.
 */
public abstract class NativeAd {
    /** An image asset of a native ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
