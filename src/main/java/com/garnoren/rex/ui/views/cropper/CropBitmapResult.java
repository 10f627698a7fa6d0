/*
 * Pairs a cropped bitmap with a crop status. Its factories are package-private, so only cropper
 * code creates it, and failure carries no bitmap.
 */
package com.garnoren.rex.ui.views.cropper;

import android.graphics.Bitmap;

public class CropBitmapResult {

    private final Bitmap bitmap;
    private final CropStatus status;

    private CropBitmapResult(Bitmap bitmap, CropStatus status) {
        this.bitmap = bitmap;
        this.status = status;
    }

    static CropBitmapResult failure() {
        return new CropBitmapResult(null, CropStatus.FAILURE_GESTURE_IN_PROCESS);
    }

    static CropBitmapResult success(Bitmap bitmap) {
        return new CropBitmapResult(bitmap, CropStatus.SUCCESS);
    }

}
