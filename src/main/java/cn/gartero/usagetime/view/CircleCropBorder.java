/*
 * Glide transformation that crops the centre square of a bitmap and draws it through a clamped
 * shader as an anti-aliased filled circle. When built with a border width and colour, it also
 * strokes a ring just inside the circle's edge. The constructor that takes a width and colour
 * prepares the border paint that circleCrop checks; the context-only constructor leaves that paint
 * null, so no ring is drawn.
 */
package cn.gartero.usagetime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 有border的圆形图
 */
public class CircleCropBorder extends BitmapTransformation {


    /**
     * Border width in pixels: the dp value passed in times the system display density, or 0 when
     * the context-only constructor is used.
     */
    private float mBorderWidth;
    private Paint mBorderPaint;

    public CircleCropBorder(Context context) {
    }

    public CircleCropBorder(Context context, float borderWidth, int borderColor) {


        // e.g. 2 dp at density 3 gives 6 px.
        mBorderWidth = borderWidth * Resources.getSystem().getDisplayMetrics().density;

        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the result's side follows the source's shorter side.
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // The side is the shorter source side minus half the border width, truncated; e.g. a
        // 300x200 bitmap with a 6 px border gives 197, and x and y become 51 and 1, which centres
        // the crop.
        int size =
                (int) (Math.min(source.getWidth(), source.getHeight())
                        - (mBorderWidth / 2));
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Reuses a pooled bitmap of this size and config when one is free; otherwise one is
        // allocated below.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle fills the whole square, since its centre and radius are both half the side.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (mBorderPaint != null) {
            // Pulled in by half the stroke width so the stroke, which is centred on the path,
            // stays inside the bitmap.
            canvas.drawCircle(r, r, r - mBorderWidth / 2, mBorderPaint);
        }

        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
