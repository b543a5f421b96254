/*
 * transform finds the source's centred square, takes an output bitmap from Glide's pool or creates
 * one, and paints the source through a shader as a circle filling that bitmap. getId gives Glide
 * the identity it keys this transformation by.
 */
package com.fenvimex.microcar.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆形裁剪: 取图片中间的正方形, 画成圆形 (圆外透明)。
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Example: for a 300×200 source, size is 200, x is 50 and y is 0, so the square spans
        // columns 50–249.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // The output side is the source's shorter side; outWidth and outHeight are not used.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader by (-x, -y) puts the square's top-left corner at the canvas
            // origin.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        // A circle centred at (size/2, size/2) with radius size/2 touches all four edges of the
        // square.
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The class name is the id, so every instance shares one identity; this holds because the
        // transformation takes no parameters.
        return getClass().getName();
    }
}
