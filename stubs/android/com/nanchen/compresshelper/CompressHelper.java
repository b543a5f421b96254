// Local stand-in for the CompressHelper library (com.nanchen.compresshelper.CompressHelper):
// shrinks an image file into a JPEG in the cache dir.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defaults: fits within 720 x 960 pixels (either orientation), JPEG quality 80, EXIF rotation
 * applied, written to cacheDir/compress/. A file that does not decode as an image is returned as is.
 */
public class CompressHelper {
    private static CompressHelper instance;
    private final Context context;
    private final float maxWidth = 720, maxHeight = 960;
    private final int quality = 80;

    private CompressHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CompressHelper getDefault(Context context) {
        if (instance == null) instance = new CompressHelper(context);
        return instance;
    }

    public File compressToFile(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(file, opts);
        int w = opts.outWidth, h = opts.outHeight;
        if (w <= 0 || h <= 0) return file;
        float longMax = Math.max(maxWidth, maxHeight), shortMax = Math.min(maxWidth, maxHeight);
        float scale = Math.min(1f, Math.min(longMax / Math.max(w, h), shortMax / Math.min(w, h)));
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (w / (opts.inSampleSize * 2) >= w * scale && h / (opts.inSampleSize * 2) >= h * scale) opts.inSampleSize *= 2;
        Bitmap bitmap = decode(file, opts);
        if (bitmap == null) return file;
        int tw = Math.max(1, Math.round(w * scale)), th = Math.max(1, Math.round(h * scale));
        Matrix m = new Matrix();
        m.postScale((float) tw / bitmap.getWidth(), (float) th / bitmap.getHeight());
        m.postRotate(rotation(file));
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        File dir = new File(context.getCacheDir(), "compress");
        dir.mkdirs();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File result = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(result)) {
            out.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (IOException e) {
            return file;
        }
        return result;
    }

    private static Bitmap decode(File file, BitmapFactory.Options opts) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private static int rotation(File file) {
        try {
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
