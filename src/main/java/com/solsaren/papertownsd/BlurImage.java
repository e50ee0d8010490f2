/*
 * Scales a bitmap, then blurs it with two box-averaging passes: along each row, then along each
 * column of that result. Null input returns null, and a radius below 1 returns the scaled copy
 * unblurred.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class BlurImage {
    // a blurred copy of the bitmap, scaled by scale, each pixel the mean of its neighbours within radius
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        if (sentBitmap == null) return null;
        // At least one pixel per side: scale 0.1 on a 4-pixel-wide image rounds 0.4 to 0, which is
        // raised to 1.
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return bitmap;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The row pass uses step 1 and lineStep width, and the column pass swaps them, so column c
        // starts at index c.
        pixels = boxBlur(boxBlur(pixels, width, height, radius, 1, width), width, height, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // one pass along rows (step 1) or columns (step width)
    private static int[] boxBlur(int[] in, int width, int height, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? height : width, length = step == 1 ? width : height;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges: with radius 2, i = 0 averages k = 0..2 (n =
                // 3), while an interior pixel averages five.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255 for opaque pixels.
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
