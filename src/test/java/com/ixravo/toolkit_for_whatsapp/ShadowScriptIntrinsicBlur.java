package com.ixravo.toolkit_for_whatsapp;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands for the device's RenderScript blur, which the host does not carry out (its native calls
 * do nothing here): a plain Java box blur of the given radius, from the input allocation's bitmap
 * into the output allocation's bitmap. Loaded for every test through robolectric.properties.
 */
@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {

    private float radius = 5;
    private Allocation input;

    @Implementation
    protected void setRadius(float radius) {
        this.radius = radius;
    }

    @Implementation
    protected void setInput(Allocation input) {
        this.input = input;
    }

    @Implementation
    protected void forEach(Allocation output) {
        Bitmap in = ReflectionHelpers.getField(input, "mBitmap");
        Bitmap out = ReflectionHelpers.getField(output, "mBitmap");
        int w = in.getWidth(), h = in.getHeight();
        int[] pixels = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = pass(pass(pixels, w, h, Math.round(radius), true), w, h, Math.round(radius), false);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Each pixel becomes the mean of the pixels within r of it along the rows or the columns. */
    private static int[] pass(int[] src, int w, int h, int r, boolean rows) {
        int[] dst = new int[src.length];
        int n = rows ? w : h;
        for (int line = 0; line < (rows ? h : w); line++) {
            for (int i = 0; i < n; i++) {
                int[] sum = new int[4];
                int from = Math.max(0, i - r), to = Math.min(n - 1, i + r);
                for (int k = from; k <= to; k++) {
                    int p = src[rows ? line * w + k : k * w + line];
                    for (int c = 0; c < 4; c++) sum[c] += p >>> (24 - 8 * c) & 0xff;
                }
                int mean = 0;
                for (int c = 0; c < 4; c++) mean |= sum[c] / (to - from + 1) << (24 - 8 * c);
                dst[rows ? line * w + i : i * w + line] = mean;
            }
        }
        return dst;
    }
}
