/*
 * Stand-in for the libyuv JNI wrapper (com.libyuv.util, native, not served): the three conversions
 * the live push calls, in plain Java. Frames are I420: the Y plane (width x height), then the U and
 * the V planes ((width / 2) x (height / 2) each).
 */
package com.libyuv.util;

public final class YuvUtil {

    /**
     * Converts an RGBA frame (4 bytes a pixel, R first, as Bitmap.copyPixelsToBuffer and the camera
     * view give) to I420 with the BT.601 video-range matrix. The live push passes one fixed format
     * code for that byte order.
     */
    public static void rgbaToI420(int format, byte[] rgba, byte[] i420, int width, int height) {
        int uPlane = width * height;
        int vPlane = uPlane + (width / 2) * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                int r = rgba[p] & 0xff, g = rgba[p + 1] & 0xff, b = rgba[p + 2] & 0xff;
                i420[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0 && x / 2 < width / 2 && y / 2 < height / 2) {
                    int c = (y / 2) * (width / 2) + x / 2;
                    i420[uPlane + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    i420[vPlane + c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /** Copies the dstWidth x dstHeight region at (left, top) of an I420 frame. */
    public static void cropYUV(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight,
                               int left, int top) {
        for (int y = 0; y < dstHeight; y++) {
            System.arraycopy(src, (top + y) * width + left, dst, y * dstWidth, dstWidth);
        }
        int srcChroma = (width / 2) * (height / 2);
        int dstChroma = (dstWidth / 2) * (dstHeight / 2);
        for (int plane = 0; plane < 2; plane++) {
            int s = width * height + plane * srcChroma;
            int d = dstWidth * dstHeight + plane * dstChroma;
            for (int y = 0; y < dstHeight / 2; y++) {
                System.arraycopy(src, s + (top / 2 + y) * (width / 2) + left / 2, dst, d + y * (dstWidth / 2), dstWidth / 2);
            }
        }
    }

    /** Scales an I420 frame to dstWidth x dstHeight, taking the nearest source sample of each plane. */
    public static void scaleI420(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight, int filterMode) {
        scalePlane(src, 0, width, height, dst, 0, dstWidth, dstHeight);
        int srcChroma = (width / 2) * (height / 2);
        int dstChroma = (dstWidth / 2) * (dstHeight / 2);
        for (int plane = 0; plane < 2; plane++) {
            scalePlane(src, width * height + plane * srcChroma, width / 2, height / 2,
                    dst, dstWidth * dstHeight + plane * dstChroma, dstWidth / 2, dstHeight / 2);
        }
    }

    private static void scalePlane(byte[] src, int srcOff, int sw, int sh, byte[] dst, int dstOff, int dw, int dh) {
        for (int y = 0; y < dh; y++) {
            int sy = y * sh / dh;
            for (int x = 0; x < dw; x++) {
                dst[dstOff + y * dw + x] = src[srcOff + sy * sw + x * sw / dw];
            }
        }
    }
}
