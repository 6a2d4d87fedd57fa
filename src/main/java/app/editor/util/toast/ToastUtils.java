/*
 * Builds Android toasts and tints their background by using the type as an index into a color
 * table. A boolean overload maps error to the last type.
 */
package app.editor.util.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Toast;

/**
 * Toasts whose background color tells the kind of message: type 0 default, 1 success, 2 warning,
 * 3 error.
 */
public class ToastUtils {

    // Durations.
    public static final int DURATION_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int DEFAULT = Toast.LENGTH_SHORT;
    public static final int STYLE_DEFAULT = Toast.LENGTH_SHORT;
    public static final int TYPE_NORMAL = Toast.LENGTH_SHORT;
    public static final int TYPE_INFO = Toast.LENGTH_SHORT;
    public static final int TOAST_ICON = Toast.LENGTH_SHORT;
    public static final int ERROR = Toast.LENGTH_SHORT;

    /**
     * Indexed by type: entry 0 is never used because type 0 is not tinted, and entries 1 to 3 are
     * green, orange and red.
     */
    private static final int[] TYPE_COLORS = {0, Color.rgb(76, 175, 80), Color.rgb(255, 152, 0), Color.rgb(244, 67, 54)};

    public static Toast makeText(Context context, String message, int duration, int type) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        // Text toasts have no view of their own from Android 11 on; they keep the system look.
        if (view != null && view.getBackground() != null && type > 0 && type < TYPE_COLORS.length) {
            // mutate gives this toast its own drawable state, so the filter does not tint other
            // views that share the background; SRC_IN recolours the drawable while keeping its
            // shape.
            view.getBackground().mutate().setColorFilter(TYPE_COLORS[type], PorterDuff.Mode.SRC_IN);
        }
        return toast;
    }

    /**
     * An error toast when error is true, a default one otherwise.
     */
    public static Toast makeText(Context context, String message, int duration, boolean error) {
        // Type 3 picks the red entry of TYPE_COLORS.
        return makeText(context, message, duration, error ? 3 : 0);
    }
}
