/*
 * Converts an ARGB bitmap to NV21 bytes one pixel at a time, using integer BT.601 coefficients.
 */
package scanner;

import android.graphics.Bitmap;

/**
 * Image helpers of the QR scanner.
 */
public final class PbxManager {

    private PbxManager() {
    }

    /**
     * The bitmap as YUV 4:2:0 (NV21): width*height luminance bytes (BT.601) followed by the
     * interleaved V/U plane at quarter size.
     */
    public static byte[] bitmapToYuv(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int frameSize = width * height;
        // Chroma takes one V/U pair per 2x2 block, rounding up for odd sizes, so a 3x3 bitmap
        // gives 9 + 2*2*2 = 17 bytes.
        byte[] yuv = new byte[frameSize + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uvIndex = frameSize;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[index];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Studio-range luminance: white (255,255,255) gives (56100+128)>>8 + 16 = 235, and
                // black gives 16.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[index++] = (byte) clamp(y);
                // Chroma is sampled from the top-left pixel of each 2x2 block, and V is written
                // before U, as NV21 orders them.
                if ((j & 1) == 0 && (i & 1) == 0 && uvIndex + 1 < yuv.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) clamp(v);
                    yuv[uvIndex++] = (byte) clamp(u);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
