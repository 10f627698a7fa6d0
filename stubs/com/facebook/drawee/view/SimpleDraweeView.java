// Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco:drawee), whose image pipeline needs
// native code: an ImageView that shows the image at the Uri it is given. file:, content: and
// android.resource: images are decoded at once; http(s) images are fetched on a background thread
// and shown on the main thread if the view still asks for that Uri.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleDraweeView extends ImageView {

    private static final String TAG = "SimpleDraweeView";
    private static final ExecutorService fetcher = Executors.newFixedThreadPool(2);

    private Uri uri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A null or empty Uri clears the image. */
    @Override
    public void setImageURI(Uri uri) {
        this.uri = uri;
        if (uri == null || uri.toString().isEmpty()) {
            setImageDrawable(null);
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            fetch(uri);
        } else {
            setImageBitmap(decodeLocal(uri));
        }
    }

    private Bitmap decodeLocal(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    private void fetch(final Uri requested) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        fetcher.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(requested);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may have been given another Uri meanwhile.
                        if (requested.equals(uri)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + uri);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot fetch " + uri, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
