package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.garnoren.rex.ui.activities.tools.SquareImageCropperActivity;

/*
 * Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper, not served
 * here), with the members the app calls. ActivityBuilder.start opens the app's own
 * SquareImageCropperActivity with the source Uri ("arg_uri") for request 203; that screen crops
 * and answers RESULT_OK with the cropped file's Uri as the result Intent's data, which
 * getActivityResult hands back as ActivityResult.getUri(). The builder's other options travel in
 * the Intent's "crop_options" bundle; the cropper screen uses its own look and JPEG output.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private static final String EXTRA_SOURCE_URI = "arg_uri";

    private static final String EXTRA_OUTPUT_URI = "arg_output_uri";

    private static final String EXTRA_OPTIONS = "crop_options";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop's outcome from the result Intent, or null when there is no Intent (the screen was
     * closed without an answer).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            options.putParcelable(EXTRA_OUTPUT_URI, outputUri);
            return this;
        }

        public ActivityBuilder setBorderCornerThickness(float thickness) {
            options.putFloat("border_corner_thickness", thickness);
            return this;
        }

        public ActivityBuilder setBorderCornerLength(float length) {
            options.putFloat("border_corner_length", length);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putCharSequence("crop_button_title", title);
            return this;
        }

        public ActivityBuilder setGuidelinesThickness(float thickness) {
            options.putFloat("guidelines_thickness", thickness);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.putString("output_compress_format", format.name());
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putInt("output_compress_quality", quality);
            return this;
        }

        public ActivityBuilder setBorderCornerColor(int color) {
            options.putInt("border_corner_color", color);
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            options.putInt("aspect_ratio_x", x);
            options.putInt("aspect_ratio_y", y);
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            options.putString("crop_shape", shape.name());
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setBackgroundColor(int color) {
            options.putInt("background_color", color);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, SquareImageCropperActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source);
            intent.putExtra(EXTRA_OUTPUT_URI, (Uri) options.getParcelable(EXTRA_OUTPUT_URI));
            intent.putExtra(EXTRA_OPTIONS, options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        /** The cropper screen reports no errors (it never answers 204), so there is none to give. */
        public Exception getError() {
            return null;
        }
    }
}
