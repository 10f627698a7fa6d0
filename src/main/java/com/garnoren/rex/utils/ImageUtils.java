package com.garnoren.rex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.api.event.Media;
import com.garnoren.rex.imaging.BitmapFileSaver;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import io.realm.RealmList;

/**
 * Shows an account's or an event's picture: the first media item that has a URL. The two trailing
 * numbers are the width and height ratio the caller wants the picture at; a picture is shown
 * whole, scaled by the view.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static void loadImage(List<?> media, SimpleDraweeView view, int widthRatio, int heightRatio) {
        loadImage(media, view, 0, widthRatio, heightRatio);
    }

    /**
     * With no picture the placeholder is shown, or nothing when the placeholder is 0.
     */
    public static void loadImage(List<?> media, SimpleDraweeView view, @DrawableRes int placeholder,
                                 int widthRatio, int heightRatio) {
        String url = firstUrl(media);
        if (!TextUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        } else if (placeholder != 0) {
            view.setImageURI(null);
            view.setImageResource(placeholder);
        } else {
            view.setImageURI(null);
        }
    }

    public static void loadImageWithPlaceholder(List<?> media, SimpleDraweeView view, @DrawableRes int placeholder,
                                                int widthRatio, int heightRatio) {
        loadImage(media, view, placeholder, widthRatio, heightRatio);
    }

    /**
     * The event's picture as a Bitmap, for a notification's large icon; null when there is none or
     * it cannot be read. It blocks while fetching, so it is for background work only. The picture
     * is also saved and tracked as a download, named by the SHA-1 of its URL and its extension.
     */
    public static Bitmap loadBitmap(Context context, RealmList<Media> media, int widthRatio, int heightRatio) {
        String url = firstUrl(media);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        try (InputStream in = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())
                ? new URL(url).openStream() : context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            String extension = UriUtils.getExtensionFromUrl(url);
            new BitmapFileSaver(context, HashUtils.sha1Hex(url.getBytes(StandardCharsets.UTF_8))
                    + (TextUtils.isEmpty(extension) ? "" : "." + extension)).process(bitmap);
            return bitmap;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    private static String firstUrl(List<?> media) {
        if (media == null) {
            return null;
        }
        for (Object item : media) {
            String url = item instanceof Media ? ((Media) item).getUrl()
                    : item instanceof com.garnoren.rex.api.entities.Media
                    ? ((com.garnoren.rex.api.entities.Media) item).getUrl() : null;
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }
}
