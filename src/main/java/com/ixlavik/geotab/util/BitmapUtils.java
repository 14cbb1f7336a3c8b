/*
 * Decodes an image resource at reduced size, choosing a sample size that keeps the decoded pixel
 * count near at most 128 by 128. readBitMap reads only the image bounds in a first pass, computes
 * the sample size from them, then opens the resource again for the real decode; decodeAndClose
 * closes each stream, even when decoding throws.
 */
package com.ixlavik.geotab.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图像工具类
 */

public class BitmapUtils {

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        // The bounds are read first, so that the sample size follows the image's size.
        opt.inJustDecodeBounds = true;
        // In bounds-only mode the decoder returns no bitmap and only fills outWidth and outHeight;
        // this stream is consumed and closed, so a second one is opened below.
        decodeAndClose(context.getResources().openRawResource(resId), opt);
        opt.inSampleSize = computeSampleSize(opt, -1, 128 * 128);
        opt.inJustDecodeBounds = false;

        InputStream is = context.getResources().openRawResource(resId);

        return decodeAndClose(is, opt);
    }

    private static Bitmap decodeAndClose(InputStream is, BitmapFactory.Options opt) {
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Small sizes are rounded up to a power of two and larger ones to a multiple of 8: 7
        // becomes 8, and 10 becomes 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Round up to the next multiple of 8
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        int lowerBound, upperBound;
        double w = options.outWidth;
        double h = options.outHeight;

        if (maxNumOfPixels == -1) {
            lowerBound = 1;
        } else {
            // Worked example: a 1000 by 800 image with 16384 pixels allowed gives the square root
            // of 48.8, rounded up to 7; computeSampleSize turns that into 8, so about 125 by 100
            // pixels are decoded.
            lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }

        // With no side limit, the 128 here never changes the result, since lowerBound is returned
        // whether or not it exceeds 128.
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
