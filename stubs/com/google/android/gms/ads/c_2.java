package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.i;

/**
 * Stand-in for the ads library (not served here): the native ad loader. Every load fails: the
 * listener's a(ERROR_CODE_NO_FILL) is posted on the main looper once per requested ad, and the
 * loaded-ad listener is never called.
 */
public class c_2 {
    public static final int ERROR_CODE_NO_FILL = 3;
    private final b_2 listener;

    private c_2(b_2 listener) {
        this.listener = listener;
    }

    /** Loads count ads with the request: each one fails. */
    public void a(d_2 request, int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int n = 0; n < count; n++) {
            handler.post(() -> {
                if (listener != null) {
                    listener.a(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    /** The loader's builder. */
    public static class a_2 {
        private b_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        /** Sets the loaded-ad listener (never called here). */
        public a_2 a(i.b_2 loadedListener) {
            return this;
        }

        /** Sets the ad listener that hears of failures. */
        public a_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }
}
