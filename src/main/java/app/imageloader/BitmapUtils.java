/*
 * Computes a power-of-two subsampling factor from an image's bounds and decodes a byte array with
 * it. decodeSampledBitmap first decodes only the bounds into the options, passes them to
 * calculateInSampleSize, then decodes the pixels.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 保存图片原宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The loop halves both sides first and keeps doubling while both halved sides still reach
        // the request. For example, 1000x800 with a 200x200 request gives ratios 500 and 400; the
        // factor goes 1→2→4, and stops because 400/4=100 is below 200, so the result is 4.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            while (heightRatio / inSampleSize >= reqHeight
                    && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(byte[] pics, int width, int height) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pics, 0, pics.length, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // A factor of 1 means no scaling, so the image is decoded without the options.
        if (options.inSampleSize > 1) {
            return BitmapFactory.decodeByteArray(pics, 0, pics.length, options);
        } else {
            return BitmapFactory.decodeByteArray(pics, 0, pics.length);
        }
    }
}
