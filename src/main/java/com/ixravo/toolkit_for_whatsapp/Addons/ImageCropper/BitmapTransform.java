/*
 * Static helpers that each build and return a new bitmap from a source, with no state kept between
 * calls. trim cuts away fully transparent margins and resizeBitmap scales to a target pixel size.
 * The remaining methods surround the image with a tinted, black, shadowed or coloured frame. Each
 * frame method first paints an enlarged, shifted or colour-filled form of the source on an output
 * canvas, then draws the unchanged source on top so only the frame stays visible; addBorder reuses
 * resizeBitmap for its enlarged copy.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapTransform {

    /**
     * Returns the tightest sub-bitmap holding every pixel whose ARGB value is not exactly zero;
     * since Color.TRANSPARENT is 0, a pixel with zero alpha but non-zero colour bits still counts.
     * An all-zero image matches nothing, so the bounds keep their full-image defaults and the
     * whole bitmap comes back. Example: a 10x10 image whose only non-zero pixel is (3,4) gives
     * smallY 4, smallX 3, largeY 4, largeX 3 and a 1x1 result.
     */
    public static Bitmap trim(Bitmap source) {
        int smallX = 0, largeX = source.getWidth() - 1, smallY = 0, largeY = source.getHeight() - 1;

        int[] pixels = new int[source.getWidth() * source.getHeight()];
        // Copies the pixels row by row with a stride equal to the width, which is why pixel (x, y)
        // is read below as pixels[x + y * width].
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        // Determine the first full row of pixels containing a non-transparent pixel.
        toploop:
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                if (pixels[x + y * source.getWidth()] != Color.TRANSPARENT) {
                    smallY = y;
                    break toploop;
                }
            }
        }

        // Determine the first full column of pixels containing a non-transparent pixel.
        leftloop:
        for (int x = 0; x < source.getWidth(); x++) {
            // Rows above smallY are already known to be empty, so the column scan starts there.
            for (int y = smallY; y < source.getHeight(); y++) {
                if (pixels[x + y * source.getWidth()] != Color.TRANSPARENT) {
                    smallX = x;
                    break leftloop;
                }
            }
        }

        // Determine the last full row of pixels containing a non-transparent pixel.
        bottomloop:
        for (int y = source.getHeight() - 1; y >= smallY; y--) {
            // Stops at smallY and smallX because everything above and to the left of them is known
            // to be empty.
            for (int x = source.getWidth() - 1; x >= smallX; x--) {
                if (pixels[x + y * source.getWidth()] != Color.TRANSPARENT) {
                    largeY = y;
                    break bottomloop;
                }
            }
        }

        // Determine the last full column of pixels containing a non-transparent pixel.
        rightloop:
        for (int x = source.getWidth() - 1; x >= smallX; x--) {
            for (int y = source.getHeight() - 1; y >= smallY; y--) {
                if (pixels[x + y * source.getWidth()] != Color.TRANSPARENT) {
                    largeX = x;
                    break rightloop;
                }
            }
        }

        // The bounds are inclusive, hence the +1 on width and height.
        return Bitmap.createBitmap(source, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    /**
     * Enlarges the bitmap by newSize pixels in each dimension and tints that copy through a
     * lighting filter that multiplies each channel by the given colour. It then draws the original
     * unscaled at the top-left, so the tinted copy shows only as a strip newSize pixels wide along
     * the right and bottom edges.
     */
    public static Bitmap addBorder(Bitmap bitmap, int newSize) {
        Bitmap enlarged = resizeBitmap(bitmap, bitmap.getWidth() + newSize, bitmap.getHeight() + newSize);
        Paint paint = new Paint();
        Paint tintPaint = new Paint();
        paint.setAntiAlias(true);
        tintPaint.setColorFilter(new LightingColorFilter(Color.parseColor("#519c3f"), 1));
        Canvas canvas = new Canvas(enlarged);
        canvas.drawBitmap(enlarged, 0, 0, tintPaint);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return enlarged;
    }

    /**
     * newWidth and newHeight are target sizes in pixels, not factors. For example, 200x100 to 300x150 gives
     * scale 1.5 by 1.5. Filtering is off, so pixels are sampled without smoothing.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float newWidth, float newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(newWidth / width, newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    public static Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
        // The frame is borderSize on every side and keeps the source's config; for example, 100x50
        // with borderSize 5 gives 110x60 with the image at (5,5).
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        // Filling before drawing means transparent areas of the source show the black fill through
        // them.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }

    public static Bitmap addBackgroundNew(Bitmap src, int padding) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth() + padding * 2, src.getHeight() + padding * 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dest);

        // These ratios stretch the source to the padded size; 100x50 with padding 10 gives 1.2
        // horizontally and 1.4 vertically, so the scaled copy spans the whole output.
        float scaleWidth = (src.getWidth() + ((float) padding * 2)) / src.getWidth();
        float scaleHeight = (src.getHeight() + ((float) padding * 2)) / src.getHeight();

        //Matrix for scaling
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);
        c.drawBitmap(src, matrix, null);

        //Tint the scaled copy black, then draw the original bitmap on top of it
        c.drawColor(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        // Drawing at (padding, padding) centres the original over the enlarged black silhouette.
        c.drawBitmap(src, padding, padding, null);

        return dest;
    }

    /**
     * Output is reflectionWidth by naturalImageHeight. The image is fitted, centred, into
     * that area minus the maximum offsets so the offset shadow still fits.
     */
    public static Bitmap addShadow(Bitmap originalImage, int naturalImageHeight, int reflectionWidth, int REFLECTION_COLOR, int blurRadius, float xTranslateMax, float yTranslateMax) {
        // An ALPHA_8 bitmap stores only coverage, so the two draws below build a shadow mask
        // rather than colours.
        Bitmap alpha8 = Bitmap.createBitmap(reflectionWidth, naturalImageHeight, Bitmap.Config.ALPHA_8);

        Matrix matrix = new Matrix();
        RectF from = new RectF(0, 0, originalImage.getWidth(), originalImage.getHeight());
        // Shrinking the target by the maximum offsets leaves room for the shifted copy inside the
        // output.
        RectF to = new RectF(0, 0, reflectionWidth - xTranslateMax, naturalImageHeight - yTranslateMax);
        matrix.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);

        Matrix reflectionMatrix = new Matrix(matrix);
        reflectionMatrix.postTranslate(xTranslateMax, yTranslateMax);

        Canvas alpha8Canvas = new Canvas(alpha8);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alpha8Canvas.drawBitmap(originalImage, matrix, paint);

        // With SRC_OUT, the shifted silhouette survives only where the first draw left the mask
        // empty, and covered pixels are cleared. The mask therefore keeps just the part of the
        // shadow that sticks out from under the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        alpha8Canvas.drawBitmap(originalImage, reflectionMatrix, paint);


        // The size of the blur determines the amount of blur on the shadow
        final BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(REFLECTION_COLOR);
        paint.setMaskFilter(blurFilter);
        paint.setFilterBitmap(true);


        Bitmap finalImage = Bitmap.createBitmap(reflectionWidth, naturalImageHeight, Bitmap.Config.ARGB_8888);

        final Canvas composeCanvas = new Canvas(finalImage);

        // An alpha-only bitmap is painted in the paint's colour, so the mask appears in
        // REFLECTION_COLOR, blurred by blurRadius.
        composeCanvas.drawBitmap(alpha8, 0, 0, paint);
        composeCanvas.drawBitmap(originalImage, matrix, null);

        // The mask is not returned and has no use after composing, so its pixels are released
        // here.
        alpha8.recycle();

        return finalImage;
    }

    public static Bitmap addBorderCustom(Bitmap bmp, int borderInDP, int color){
        // The border scales with the longer side relative to 350; a 700x500 image with borderInDP
        // 5 gets (700 / 350) * 5 = 10 pixels, truncated to an int.
        int borderSize;
        if ((bmp.getWidth() > bmp.getHeight()))
            borderSize = (int) (((float)bmp.getWidth()/ (float) 350) * borderInDP);
        else {
            borderSize = (int) (((float)bmp.getHeight()/(float) 350) * borderInDP);
        }
        // Unpacks and repacks the four ARGB channels, which gives back the same colour value.
        int shadowColor = Color.argb(((color >> 24) & 0xFF), ((color >> 16) & 0xFF), ((color >> 8) & 0xFF), (color & 0xFF));
        Bitmap original = bmp;
        Bitmap shadow = Bitmap.createBitmap(original.getWidth() + borderSize * 2, original.getHeight() + borderSize * 2, Bitmap.Config.ARGB_8888);
        System.out.println(" abcdef"+borderSize+" "+original.getWidth()+" "+original.getHeight()+" "+shadow.getWidth()+" "+shadow.getHeight());
        Canvas canvas = new Canvas();
        canvas.setBitmap(shadow);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Canvas needs a mutable bitmap, so the silhouette is built on a mutable ARGB copy and the
        // source is left untouched.
        Bitmap mutableBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas mutableBitmapCanvas = new Canvas(mutableBitmap);
        // Fills the whole copy with the colour; DST_IN then keeps it only where the source has
        // alpha, leaving a solid-colour silhouette.
        mutableBitmapCanvas.drawColor(shadowColor);
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mutableBitmapCanvas.drawBitmap(original, 0, 0, maskPaint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // Stamp the colored silhouette at offsets around the original to build the border
        for (int i = 0; i < borderSize; i++) {
            // Each pass stamps the silhouette at eight points along the edges of the square of
            // offsets 0 to 2 * borderSize, so the stamps together trace an outline around the
            // centred original. With borderSize 0 nothing is stamped and the output is the source
            // size.
            canvas.drawBitmap(mutableBitmap, 0, i, paint);
            canvas.drawBitmap(mutableBitmap, i, 0, paint);
            canvas.drawBitmap(mutableBitmap, 0, borderSize +i, paint);
            canvas.drawBitmap(mutableBitmap, i, borderSize * 2, paint);
            canvas.drawBitmap(mutableBitmap, borderSize +i, 0, paint);
            canvas.drawBitmap(mutableBitmap, borderSize * 2, i, paint);
            canvas.drawBitmap(mutableBitmap, borderSize * 2, borderSize +i, paint);
            canvas.drawBitmap(mutableBitmap, borderSize +i, borderSize * 2, paint);
        }
        canvas.drawBitmap(original, borderSize, borderSize, paint);
        return shadow;
    }

    /**
     * Paints the whole bitmap as a silhouette in color, then centres a copy shrunk by brush pixels
     * in each dimension over it, so a coloured ring shows at the edges. brush must be smaller than
     * both sides, or the scaled size is not positive. Example: 200x100 with brush 20 shrinks to
     * 180x80, drawn at (10,10).
     */
    public static Bitmap getBorderedBitmap(Bitmap bitmap, int color, int brush){
        Bitmap mOutputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mOutputBitmap);

        Bitmap smallBmp  = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()- brush , bitmap.getHeight() - brush, true);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        float left = (bitmap.getWidth() - smallBmp.getWidth()) * 0.5f;
        float top = (bitmap.getHeight() - smallBmp.getHeight()) * 0.5f;
        canvas.drawBitmap(smallBmp, left, top, null);
        return mOutputBitmap;
    }

}
