package com.theartofdev.edmodo.cropper;

/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served
 * here): only the two option types that the app's crop builders name. The crop itself is done by
 * the app's own SquareImageCropperActivity, which CropImage.ActivityBuilder.start opens.
 */
public class CropImageView {

    private CropImageView() {
    }

    /** Shape of the crop window. */
    public enum CropShape {
        RECTANGLE
    }

    /** When the crop window's guidelines show. */
    public enum Guidelines {
        ON
    }
}
