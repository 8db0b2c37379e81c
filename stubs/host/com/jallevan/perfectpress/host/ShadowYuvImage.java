package com.jallevan.perfectpress.host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Host side, for Robolectric, whose YuvImage.compressToJpeg writes nothing: turns the NV21 frame
 * into ARGB and writes the rectangle as a JPEG of the given quality. robolectric.properties
 * registers it for the start and every test.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage yuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // Returns false for YUY2, which the real YuvImage also compresses. Unlike the real method,
        // it does not check the rectangle, quality or stream, where the real one throws
        // IllegalArgumentException.
        if (yuvImage.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = yuvImage.getYuvData();
        int width = yuvImage.getWidth();
        int frame = width * yuvImage.getHeight();
        int[] argb = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = yuv[y * width + x] & 0xFF;
                // NV21: after the Y plane, one V,U pair for each 2x2 block.
                int chroma = frame + (y / 2) * width + (x & ~1);
                int v = (yuv[chroma] & 0xFF) - 128;
                int u = (yuv[chroma + 1] & 0xFF) - 128;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                argb[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
