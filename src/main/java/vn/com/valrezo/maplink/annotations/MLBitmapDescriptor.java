/*
 * Wraps an Android bitmap together with a display density and reports its width, height and pixels
 * scaled to that density. getData scales the bitmap with filtering to that size, reads the pixels
 * row by row and swaps the red and blue bytes of each one.
 */
package vn.com.valrezo.maplink.annotations;

import android.graphics.Bitmap;

public final class MLBitmapDescriptor {
    private Bitmap bitmap;
    private int densityDpi;

    MLBitmapDescriptor(Bitmap bitmap, int densityDpi) {
        this.bitmap = bitmap;
        this.densityDpi = densityDpi;
    }

    public int getWidth() {
        // Bitmap scales its own density to densityDpi. For example, a 100 px wide bitmap at 160
        // dpi reports 200 at 320 dpi.
        return bitmap.getScaledWidth(densityDpi);
    }

    public int getHeight() {
        return bitmap.getScaledHeight(densityDpi);
    }

    public int[] getData() {
        int w = bitmap.getScaledWidth(densityDpi),
                h = bitmap.getScaledHeight(densityDpi);
        int[] pixels = new int[w * h];
        Bitmap.createScaledBitmap(bitmap, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        /* Convert from AARRGGBB to AABBGGRR */
        int[] data = new int[w * h];
        for (int i =0; i < pixels.length; i++) {

            int pix = pixels[i];
            // Worked example: pix 0xFF112233 gives r = 0x11 and b = 0x330000, and the kept alpha
            // and green are 0xFF002200, so data[i] is 0xFF332211.
            int r = (pix>>16) & 0xff;
            int b = (pix<<16) & 0xff0000;
            data[i] = (pix & 0xff00ff00) | r | b;
        }
        return data;
    }
}
