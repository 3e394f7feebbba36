/*
 * Universal Image Loader displayer that turns each loaded bitmap into a square, circular image
 * with a white ring. It sizes a new ARGB bitmap to the shorter side, paints a filled circle as a
 * mask, draws the source through the mask and strokes the ring on top, then sets the result on the
 * wrapped ImageView.
 */
package com.tallator.tbm.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Clase que dibuja círculos alrededor de los bitmaps
 */
public class CircleBitmapDisplay implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {

        // The wrapped view must be an ImageView, or this cast fails.
        ImageView imageView = (ImageView) imageAware.getWrappedView();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The output is a square on the shorter side, e.g. 120x80 gives 80x80; the source is drawn
        // at 0,0, so only its top-left 80x80 region lands in the circle.
        if (width > height) {
            width = height;
        } else {
            height = width;
        }

        Bitmap circleBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int centerX = (int) (Math.ceil(width / 2.0));
        int centerY = (int) (Math.ceil(height / 2.0));

        // The ring is one dp rounded up to whole pixels, e.g. density 1.5 gives 2 px, so an 80x80
        // image with center 40 gets a circle radius of 38.
        float borderWidth = (float) Math.ceil(imageView.getResources().getDisplayMetrics().density);

        Canvas canvas = new Canvas(circleBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, centerX - borderWidth, paint);
        // SRC_IN keeps source pixels only where the mask circle was painted, clipping the bitmap
        // to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        // Clearing the transfer mode lets the white ring draw over the clipped image instead of
        // being masked by it.
        paint.setXfermode(null);
        canvas.drawCircle(centerX, centerY, centerX - borderWidth, paint);

        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setImageBitmap(circleBmp);
    }

}
