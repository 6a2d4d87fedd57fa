/*
 * Static helpers that ask Android's MediaScannerConnection to index one path, each passing a MIME
 * type for its media kind, plus a rename that moves a model's file and then rescans both the old
 * and the new path.
 */
package app.editor.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

import dev.video.studio.model.AbsModel;

/**
 * Tells the phone's media index (MediaStore) about created, deleted and renamed files. The
 * scanner reads title and tags from the file itself.
 */
public class MediaScanner {

    public static void scanFile(Context context, String path) {
        // A null MIME type lets the scanner infer the type from the file itself.
        scan(context, path, null);
    }

    public static void scanVideo(Context context, String path, String title) {
        scan(context, path, "video/*");
    }

    public static void scanGif(Context context, String path, String title) {
        scan(context, path, "image/gif");
    }

    public static void scanAudio(Context context, String path, String title, String artist, String album) {
        scan(context, path, "audio/*");
    }

    /**
     * Renames the model's file (its name is the file path) to newPath, which is newName plus
     * extension in the same folder, rescans the old and the new path and points the model at the
     * new file. The studio's database row is the caller's to update.
     */
    public static void renameMedia(String newName, String extension, AbsModel model, Context context, String newPath) {
        File source = new File(model.getPath());
        // When the rename fails, nothing is rescanned and the model keeps its old path and title.
        if (source.renameTo(new File(newPath))) {
            // The old path is rescanned so the index can notice that the file there is gone.
            scanFile(context, source.getAbsolutePath());
            scanFile(context, newPath);
            model.setPath(newPath);
            model.setTitle(newName);
        }
    }

    private static void scan(Context context, String path, String mimeType) {
        // The application context keeps the pending scan from holding an activity, and the null
        // listener means no completion callback is received.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, new String[]{mimeType}, null);
    }
}
