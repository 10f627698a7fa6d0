/*
 * Lets the user pick a crop region of an image passed as "arg_uri" and returns the cropped image
 * as a file uri. BitmapLoadTask loads the image for the cropper view and reports a scale, which is
 * kept in the scale field. On done, ImageSaveTask reopens the source in the background, scales the
 * crop info by that factor, crops the source, writes a JPEG file, and finishes with its uri. The
 * close button and back both finish as cancelled.
 */
package com.garnoren.rex.ui.activities.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.garnoren.rex.R;
import com.garnoren.rex.exceptions.NoExternalStorageException;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.views.cropper.CropInfo;
import com.garnoren.rex.ui.views.cropper.CropperView;
import com.garnoren.rex.ui.views.cropper.ImageCropper;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.BitmapCropper;
import com.garnoren.rex.utils.BitmapLoadTask;
import com.garnoren.rex.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class SquareImageCropperActivity extends BaseActivity implements CropperView.GridCallback, BitmapLoadTask.LoadCallback {

    private static final String logTag = "SquareImageCropperActivity";

    @BindView(R.id.imageCropperView)
    public CropperView imageCropperView;

    private Uri imageUri;
    /**
     * Factor applied with CropInfo.scale before cropping the decoded source. It is 0 until
     * onBitmapLoaded sets it, and it is saved and restored across recreation.
     */
    private float scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a source uri there is nothing to crop, so creation fails at once.
        imageUri = (Uri) getParcelableArg("arg_uri");
        if (imageUri == null) {
            throw new NullPointerException("Null uri provided.");
        }

        imageCropperView.setGridCallback(this);
        imageCropperView.setGridEnabled(true);
        imageCropperView.initGrid();
        imageCropperView.setMakeSquare(false);
        imageCropperView.setMaxZoom(6f);

        BitmapLoadTask imageLoadTask = new BitmapLoadTask(this, imageUri, this);
        imageLoadTask.execute();
    }

    @Override
    public void onBackPressed() {
        finishCanceled();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key as the launch argument, so onRestoreInstanceState reads it back
        // the same way.
        outState.putParcelable("arg_uri", imageUri);
        outState.putFloat("arg_scale", scale);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        imageUri = savedInstanceState.getParcelable("arg_uri");
        scale = savedInstanceState.getFloat("arg_scale", 0f);
    }

    @OnClick
    public void onCloseImageButtonClick(View view) {
        finishCanceled();
    }

    @OnClick
    public void onDoneButtonClick(View view) {
        // Saving starts only when crop() yields non-null crop info; otherwise the tap does
        // nothing.
        CropInfo scaledCropInfo = imageCropperView.getCropInfo().crop();
        if (scaledCropInfo != null) {
            ImageSaveTask saveTask = new ImageSaveTask(this, scaledCropInfo, imageUri, scale);
            saveTask.execute();
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Uri sourceUri, float scale) {
        // A null bitmap leaves the cropper empty and keeps the earlier scale.
        if (bitmap != null) {
            this.scale = scale;
            imageCropperView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean isGridActive() {
        return true;
    }

    @Override
    public boolean isGridEnabled() {
        return true;
    }

    /**
     * Inner class, so it can call finishWithData and pass the activity to StorageUtils when it
     * finishes.
     */
    public class ImageSaveTask extends AsyncTask<Void, Void, File> {

        /**
         * Held weakly so that the running task does not keep the activity alive.
         */
        private final WeakReference<Context> contextRef;
        private final CropInfo cropInfo;
        private final Uri sourceUri;
        private final float imageScale;

        public ImageSaveTask(Context context, CropInfo cropInfo, Uri sourceUri, float scale) {
            this.cropInfo = cropInfo;
            this.sourceUri = sourceUri;
            this.contextRef = new WeakReference<>(context);
            this.imageScale = scale;
        }

        protected File scaleAndSave(Void... params) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills outWidth and outHeight. Those source dimensions are
                // then passed to decodeSampledBitmap to decode the bitmap that gets cropped.
                options.inJustDecodeBounds = true;

                ParcelFileDescriptor pfd = contextRef.get().getContentResolver().openFileDescriptor(sourceUri, "r");
                if (pfd != null) {
                    BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                    pfd.close();

                    Bitmap srcBitmap = BitmapCropper.decodeSampledBitmap(contextRef.get(), sourceUri, options.outWidth, options.outHeight, 1);

                    ImageCropper cropper = new ImageCropper(cropInfo.scale(imageScale), srcBitmap);

                    Bitmap dstBitmap = cropper.crop();
                    if (dstBitmap != null) {
                        try {
                            File cropFile = StorageUtils.createImageFile(SquareImageCropperActivity.this);
                            if (cropFile != null) {
                                FileOutputStream fOut = new FileOutputStream(cropFile);
                                // Writes JPEG at quality 85 of 100, then recycles the cropped
                                // bitmap, which is no longer needed once written.
                                dstBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                                fOut.close();
                                dstBitmap.recycle();

                                return cropFile;
                            } else {
                                // A null file takes the same path as an I/O error: it is reported,
                                // logged, and the task returns null.
                                throw new FileNotFoundException();
                            }
                        } catch (NoExternalStorageException | IOException ex) {
                            AppUtils.reportException(ex);

                            if (!TextUtils.isEmpty(ex.getMessage())) {
                                Log.e(logTag, ex.getMessage());
                            }
                        }
                    }
                    return null;
                }
                // A null descriptor from the content resolver also ends with no file.
                return null;
            } catch (Exception ex) {
                if (!TextUtils.isEmpty(ex.getMessage())) {
                    Log.e(logTag, ex.getMessage());
                } else {
                    Log.e(logTag, "Unable to scale image");
                }

                AppUtils.reportException(ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(File resultFile) {
            super.onPostExecute(resultFile);

            // A null result leaves the activity open, so the user can tap done again or close.
            if (resultFile != null) {
                finishWithData(Uri.fromFile(resultFile));
            }
        }

        @Override
        protected File doInBackground(Void... params) {
            // Runs on a background thread; onPostExecute then receives the file on the main
            // thread.
            return this.scaleAndSave(params);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_square_image_cropper;
    }

}
