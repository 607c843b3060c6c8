package com.tortebex.agora.verbus;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The drawer's hamburger: three bars that turn into an arrow as the parameter goes from 0 to 1,
 * while the drawing turns half a circle. Flipped, it turns the other way, so that the way back
 * keeps turning on instead of unwinding.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    float parameter;
    boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        size = 24 * resources.getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size / 12);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float half = size * 3 / 8, gap = size / 4, head = half / 2;
        canvas.save();
        canvas.translate(getBounds().exactCenterX(), getBounds().exactCenterY());
        canvas.rotate(flip ? 360 - 180 * parameter : 180 * parameter);
        canvas.drawLine(-half, 0, half, 0, paint);
        for (int side = -1; side <= 1; side += 2) {
            // each outer bar swings its left end down to the arrow's arm and its right end to the tip
            canvas.drawLine(lerp(-half, half - head), side * lerp(gap, head), half, side * lerp(gap, 0), paint);
        }
        canvas.restore();
    }

    private float lerp(float from, float to) {
        return from + (to - from) * parameter;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
