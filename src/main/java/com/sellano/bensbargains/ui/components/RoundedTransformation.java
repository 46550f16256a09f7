/*
 * A Picasso transformation that crops a bitmap to its centred square and paints it into a circle
 * of the same size. When a context is set, the circle sits over a solid disc in the colour
 * resource.
 */
package com.sellano.bensbargains.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {

    private Context mContext;
    private int x;
    private int y;
    private int mColor = -1;

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        x = (source.getWidth() - size) / 2;
        // Offsets centre the crop: a 300 × 200 source gives size 200, x 50 and y 0.
        y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (squaredBitmap != source) {
            source.recycle();
        }

        if (source.getConfig() == null) {
            return squaredBitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        float r = size / 2f;

        if (mContext != null) {
            paint.setColor(ContextCompat.getColor(mContext, mColor));
            canvas.drawCircle(r, r, r, paint);
        }

        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // The key varies with the crop offsets, so Picasso caches differently shaped crops
        // separately.
        return "circle(x=" + x + ",y=" + y + ")";
    }
}
