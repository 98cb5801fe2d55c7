package com.welnevan.lib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap loading, scaling and blurring.
 */
public class BitmapUtil {
    private static final int SCALED_WIDTH = 320;

    public static Bitmap getBitmapFromFilePath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapFromResId(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Scales a downloaded picture to a fixed width of 320 px, keeping its aspect ratio, so that
     * blurring it costs the same whatever its original size.
     */
    public static Bitmap getScaledBitmapByHttpBitmap(Bitmap bitmap) {
        // Multiplying before dividing keeps integer precision: 1000x750 gives 320x240. The max
        // keeps very wide pictures at least one row tall.
        int height = Math.max(1, bitmap.getHeight() * SCALED_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, SCALED_WIDTH, height, true);
    }

    /**
     * Blurs with two box-blur passes in each direction (close to a Gaussian blur).
     *
     * @param canReuseInBitmap blur the given bitmap itself when it is mutable; otherwise a copy
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // setPixels needs a mutable bitmap, so immutable input is always copied.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Half the radius, at least 1: radius 10 gives a window of 11 pixels.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), r = Math.max(1, radius / 2);
        // Two extra ints per pixel: about 8 MB for a 1000x1000 bitmap.
        int[] pix = new int[w * h], tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int i = 0; i < 2; i++) {
            // The first call blurs rows into tmp transposed, the second blurs the original columns
            // and transposes back, so pix is again w x h.
            blurRowsTransposed(pix, tmp, w, h, r);
            blurRowsTransposed(tmp, pix, h, w, r);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Box-blurs each row of in (w x h, edges repeated) and writes the result transposed into out.
     */
    private static void blurRowsTransposed(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w, a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Primes the window centred on x=0 with the first pixel repeated; r=2 reads
                // indexes 0, 0, 0, 1, 2.
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                // The unsigned shift keeps alpha in 0-255.
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                // Slides the window right: adds the pixel entering at x+r+1 and drops the one
                // leaving at x-r, both clamped to the row.
                int add = in[row + Math.min(x + r + 1, w - 1)], sub = in[row + Math.max(x - r, 0)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }
}
