/*
 * Turns a bitmap into a filtered copy pixel by pixel. apply reads all pixels into an int array and
 * computes each pixel's luma once. The enum constant then decides how red, green and blue change,
 * and each channel is clamped to 0–255. The original alpha is kept and the result is written into
 * a new ARGB_8888 bitmap, so the source is only read.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import android.graphics.Bitmap;

/**
 * Filters the editor can apply to the source image. Each one works on the picture's pixels.
 */
public enum PhotoFilter {
    NONE,
    BLACK_WHITE,
    GRAY_SCALE,
    NEGATIVE,
    SEPIA,
    BRIGHTNESS,
    CONTRAST,
    SATURATE;

    /**
     * A new bitmap with the filter applied; NONE gives the picture back unchanged.
     */
    public Bitmap apply(Bitmap source) {
        if (this == NONE) {
            // No copy is made: the caller gets back the very bitmap it passed in.
            return source;
        }
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // Weighted luma in 0–255, using integer division; pure red 255 gives 255*299/1000 =
            // 76.
            int luma = (r * 299 + g * 587 + b * 114) / 1000;
            switch (this) {
                case BLACK_WHITE:
                    // Threshold at 128: a pixel of luma 127 turns black and one of 128 turns
                    // white.
                    r = g = b = luma < 128 ? 0 : 255;
                    break;
                case GRAY_SCALE:
                    r = g = b = luma;
                    break;
                case NEGATIVE:
                    r = 255 - r;
                    g = 255 - g;
                    b = 255 - b;
                    break;
                case SEPIA:
                    int sr = (r * 393 + g * 769 + b * 189) / 1000;
                    int sg = (r * 349 + g * 686 + b * 168) / 1000;
                    b = (r * 272 + g * 534 + b * 131) / 1000;
                    r = sr;
                    g = sg;
                    break;
                case BRIGHTNESS:
                    r += 40;
                    g += 40;
                    b += 40;
                    break;
                case CONTRAST:
                    // Stretches each channel away from mid-grey by 1.5, truncating toward zero:
                    // 200 becomes 72*3/2+128 = 236 and 50 becomes -78*3/2+128 = 11.
                    r = (r - 128) * 3 / 2 + 128;
                    g = (g - 128) * 3 / 2 + 128;
                    b = (b - 128) * 3 / 2 + 128;
                    break;
                case SATURATE:
                    // Pushes each channel away from the pixel's luma by 8/5: with luma 100, a
                    // channel of 150 becomes 100+80 = 180 and one of 60 becomes 100-64 = 36.
                    r = luma + (r - luma) * 8 / 5;
                    g = luma + (g - luma) * 8 / 5;
                    b = luma + (b - luma) * 8 / 5;
                    break;
            }
            // Results can leave 0–255 (sepia on white gives 344, brightening can pass 255,
            // contrast and saturation can go negative), so clamp bounds each channel before it is
            // shifted into place beside the kept alpha.
            pixels[i] = (c & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
        }
        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        filtered.setPixels(pixels, 0, width, 0, 0, width, height);
        return filtered;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
