package app.graphics.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the outside graphics library's image saver: writes a bitmap as a JPEG file.
 */
public final class ImageSaver {
    private ImageSaver() {
    }

    /** False when the file can't be written or the bitmap can't be encoded. */
    public static boolean save(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
