package org.zenladex.treesfamilies;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Static bitmap helpers for photos read from files and the gallery.
 */
public class GeneralImage {

    /**
     * Decodes the file scaled to fit w x h (k reduces it further: w/k x h/k), keeping its aspect
     * ratio; null when the file can't be read as an image.
     */
    public static Bitmap getResizedBitmap(String filePath, int w, int h, int k) {
        int width = Math.max(1, w / Math.max(1, k));
        int height = Math.max(1, h / Math.max(1, k));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        if (bmp == null) return null;
        float scale = Math.min(1f, Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight()));
        if (scale >= 1f) return bmp;
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
    }

    /** The bitmap scaled to exactly w x h; null stays null. */
    public static Bitmap getResizedBmp(Bitmap bmp, int w, int h) {
        if (bmp == null) return null;
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
        if (bmp == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /** The file path behind a file: or gallery content: URI; null when it can't be resolved. */
    public static String getPathFromURI(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) path = cursor.getString(index);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return path;
    }
}
