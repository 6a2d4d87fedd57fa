/*
 * One helper that keeps a TextView's current typeface and switches it to italic.
 */
package app.editor.util;

import android.graphics.Typeface;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Shows the text in italics, the style of a hint.
     */
    public static void applyStyle(TextView textView) {
        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
    }
}
