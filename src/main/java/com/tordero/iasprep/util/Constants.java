package com.tordero.iasprep.util;

import android.graphics.Bitmap;

public class Constants {

    private static final int BLUR_RADIUS = 4;

    /**
     * Returns a blurred copy of the bitmap: each pixel becomes the average of the square of
     * pixels within BLUR_RADIUS around it (clipped at the edges).
     */
    public static Bitmap fastblur(Bitmap sentBitmap) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int dy = -BLUR_RADIUS; dy <= BLUR_RADIUS; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= h) continue;
                    for (int dx = -BLUR_RADIUS; dx <= BLUR_RADIUS; dx++) {
                        int xx = x + dx;
                        if (xx < 0 || xx >= w) continue;
                        int p = pix[yy * w + xx];
                        a += (p >>> 24) & 0xff;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        count++;
                    }
                }
                out[y * w + x] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }

        bitmap.setPixels(out, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
