package com.google.android.gms.ads;

/**
 * Stand-in for the ads library (not served here): the ad request. It carries nothing.
 */
public class d_2 {
    private d_2() {
    }

    /** The request's builder. */
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
