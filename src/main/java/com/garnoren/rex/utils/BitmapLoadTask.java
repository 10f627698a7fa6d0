/*
 * Decodes a downscaled bitmap from a URI on a background thread and reports it, with the URI and
 * scale, to a LoadCallback. doInBackground runs decodeBitmap, which reads only the image bounds
 * through a file descriptor to set the requested size, then hands the sampled decode to
 * BitmapCropper.decodeSampledBitmap; onPostExecute casts the result and passes it through
 * deliverResult to the listener.
 */
package com.garnoren.rex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask {

    private static final String TAG = "BitmapLoadTask";

    /**
     * Held weakly so the task does not keep the Context alive; once it is cleared, decodeBitmap
     * fails inside its try and yields null.
     */
    private final WeakReference<Context> contextRef;
    private final Uri uri;
    private final LoadCallback listener;

    private int reqWidth = 512;
    private int reqHeight = 512;
    private int scale = 2;


    public BitmapLoadTask(Context context, Uri uri, LoadCallback callback) {
        this.uri = uri;
        contextRef = new WeakReference<>(context);
        listener = callback;
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return decodeBitmap();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Bitmap) o);
    }

    protected Bitmap decodeBitmap(Void... voids) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            ParcelFileDescriptor parcelFileDescriptor = contextRef.get().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                if (options.outHeight > 0 && options.outWidth > 0) {
                    // Example: 4000x3000 bounds with scale 2 request 2000x1500, which
                    // decodeSampledBitmap turns into an inSampleSize of 2; unreadable bounds keep
                    // the 512 defaults.
                    reqWidth = options.outWidth / scale;
                    reqHeight = options.outHeight / scale;
                }
                parcelFileDescriptor.close();
            }
            return BitmapCropper.decodeSampledBitmap(contextRef.get(), uri, reqWidth, reqHeight, scale);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e(TAG, e.getMessage());
            }

            AppUtils.logException(e);
        }
        return null;
    }

    protected void deliverResult(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (listener != null) {
            listener.onBitmapLoaded(bitmap, uri, scale);
        }
    }

    /**
     * scaleFactor receives the scale field, the divisor applied to the original bounds.
     */
    public interface LoadCallback {
        void onBitmapLoaded(Bitmap bitmap, Uri imageUri, float scaleFactor);
    }

}
