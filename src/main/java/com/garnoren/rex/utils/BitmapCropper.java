package com.garnoren.rex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.garnoren.rex.ui.views.cropper.CropInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that crop bitmaps and decode images downsampled by a power of a scale factor.
 */
public class BitmapCropper {

    private static final String TAG = "BitmapCropper";

    /**
     * Crops a bitmap based on the CropInfo provided. This method can crop a given bitmap using the
     * information found inside the CropInfo object.
     *
     * @param bitmap   the bitmap to be cropped
     * @param cropInfo the crop information
     * @return the cropped bitmap
     * @throws OutOfMemoryError         if out of memory, which may be caused by one of the following reasons:
     *                                  1. An out of memory error in the runtime itself
     *                                  2. If the width and/or height when added with their respective paddings is too large
     * @throws IllegalArgumentException if the createBitmap method call is illegal, which may be caused by one of the following reasons:
     *                                  1. Bitmap is recycled
     *                                  2. The crop area is too small
     *                                  3. The crop area is greater than the original bitmap
     */
    public static Bitmap crop(Bitmap bitmap, CropInfo cropInfo) throws OutOfMemoryError, IllegalArgumentException {
        if (!cropInfo.addPadding) {
            return Bitmap.createBitmap(bitmap, cropInfo.x, cropInfo.y, cropInfo.width, cropInfo.height);
        }
        return cropWithBackground(bitmap, cropInfo, cropInfo.padding);
    }

    /**
     * Crops a bitmap based on the CropInfo provided, while adding padding and filling such padding
     * with the given background color.
     *
     * @param bitmap   the bitmap to be cropped
     * @param cropInfo the crop information
     * @param bgColor  the background color
     * @return the cropped bitmap
     * @throws OutOfMemoryError in the event that the width and/or height when added with their respective paddings is too large
     */
    public static Bitmap cropWithBackground(Bitmap bitmap, CropInfo cropInfo, int bgColor) throws OutOfMemoryError {
        // A null source returns null instead of throwing.
        if (bitmap == null) {
            return null;
        }
        Bitmap croppedBitmap = null;
        try {
            // The output is always square, sized by the larger padded side. Example: width 300
            // with horizontalPadding 10 and height 200 with verticalPadding 20 give max(320, 240)
            // = 320, so the bitmap is 320x320.
            int croppedBitmapSize = Math.max(
                    cropInfo.width + (2 * cropInfo.horizontalPadding),
                    cropInfo.height + (2 * cropInfo.verticalPadding)
            );
            croppedBitmap = Bitmap.createBitmap(croppedBitmapSize, croppedBitmapSize, bitmap.getConfig());
            Canvas canvas = new Canvas(croppedBitmap);
            canvas.drawColor(bgColor);
            // The crop is drawn at (horizontalPadding, verticalPadding), not centred. In the
            // example above it covers 10..310 by 20..220, and the bgColor fill shows below it.
            Rect targetRect = new Rect(cropInfo.horizontalPadding, cropInfo.verticalPadding, cropInfo.horizontalPadding + cropInfo.width, cropInfo.verticalPadding + cropInfo.height);
            Rect sourceRect = new Rect(cropInfo.x, cropInfo.y, cropInfo.x + cropInfo.width, cropInfo.y + cropInfo.height);
            canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
            return croppedBitmap;
        } catch (OutOfMemoryError e) {
            // If createBitmap itself ran out of memory, croppedBitmap is still null. Otherwise the
            // half-built bitmap is freed before the error is rethrown.
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }
            // rethrow the error to the caller, so that other parts of the code can be alerted to
            // the error
            throw e;
        }
    }

    /**
     * Returns a power of scale, starting at 1 and staying 1 when the image already fits within
     * reqWidth x reqHeight. scale must be at least 2: with 1 the loop never ends, and with 0 the
     * division throws.
     */
    public static int calculateInSampleSize(BitmapFactory.Options bitmapFactoryOptions, int reqWidth, int reqHeight, int scale) {
        final int height = bitmapFactoryOptions.outHeight;
        final int width = bitmapFactoryOptions.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Both sides are divided by scale once before the loop. Example with scale 2, bounds
            // 4000x3000 and a 512x512 request: 2000x1500 first, then inSampleSize goes 1, 2, 4. At
            // 4, 1500/4 = 375 < 512, so 4 is returned.
            int updatedOutHeight = height / scale;
            int updatedOutWidth = width / scale;

            // Calculate the largest inSampleSize value that is a power of scale and keeps both
            // height and width larger than the requested height and width.
            while ((updatedOutHeight / inSampleSize) >= reqHeight
                    && (updatedOutWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= scale;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight, int scale) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and returns no bitmap; calculateInSampleSize
        // reads them.
        bitmapFactoryOptions.inJustDecodeBounds = true;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(inputStream, null, bitmapFactoryOptions);
        } catch (FileNotFoundException e) {
            // When the resolver cannot open the URI, its path is tried as a plain file. Any
            // failure there ends with null.
            Log.e(TAG, e.getMessage());
            try {
                BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), bitmapFactoryOptions);
            } catch (Exception ignored) {
                return null;
            }
        } catch (IOException ignored) {
        }


        // Calculate inSampleSize
        bitmapFactoryOptions.inSampleSize = calculateInSampleSize(bitmapFactoryOptions, reqWidth, reqHeight, scale);

        // Decode bitmap with inSampleSize set
        bitmapFactoryOptions.inJustDecodeBounds = false;
        // inJustDecodeBounds must be false by now, or this decode also returns no pixels.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream, null, bitmapFactoryOptions);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
            try {
                return BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), bitmapFactoryOptions);
            } catch (Exception ignored) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

    }
}
