/*
 * Crops a bitmap to the rectangle and padding in a CropInfo by handing both to BitmapCropper.crop,
 * logging the crop info and bitmap size first.
 */
package com.garnoren.rex.ui.views.cropper;

import android.graphics.Bitmap;
import android.util.Log;

import com.garnoren.rex.utils.BitmapCropper;

public class ImageCropper {

    private static final String TAG = "ImageCropper";
    public final CropInfo cropInfo;
    public final Bitmap bitmap;

    public ImageCropper(CropInfo cropInfo, Bitmap bitmap) {
        this.cropInfo = cropInfo;
        this.bitmap = bitmap;
    }

    public Bitmap crop() throws IllegalArgumentException {
        // Logging comes before the crop call, so the inputs are recorded even when cropping
        // throws.
        Log.i(TAG, "cropinfo: " + cropInfo + ", bitmap: " + bitmap.getWidth() + ", " + bitmap.getHeight());
        return BitmapCropper.crop(bitmap, cropInfo);
    }

}
