/*
 * Converts dp to rounded pixels, e.g. 10 dp at density 1.5 gives 15.
 */
package dev.video.studio.view;

import android.content.Context;

public class DimensUtil {

    public static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
