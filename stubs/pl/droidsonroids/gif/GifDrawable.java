/*
 * Construction throws FileNotFoundException when the path is not a regular file, and IOException
 * when BitmapFactory returns null.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the GIF library (its decoder is a native library built only for phones): a
 * BitmapDrawable holding the GIF's first frame, decoded by BitmapFactory. It does not animate.
 */
public class GifDrawable extends BitmapDrawable {

    /** Throws IOException when the file is missing or cannot be decoded. */
    public GifDrawable(String filePath) throws IOException {
        super(Resources.getSystem(), firstFrame(filePath));
    }

    private static Bitmap firstFrame(String filePath) throws IOException {
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + filePath);
        }
        return bitmap;
    }
}
