/*
 * Reads data and metadata from content and file URIs through a ContentResolver: bytes, size, MIME
 * type, extension, media kind and display name. Most entry points first try
 * takePersistableUriPermission for read and write and ignore any failure, so they go on whether or
 * not a persistable grant exists. getDisplayName underlies the name-based helpers, and each lookup
 * falls from provider data to the URI path or string and then to MimeTypeMap when a step yields
 * nothing.
 */
package com.garnoren.rex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class UriUtils {

    private static final String TAG = "UriUtils";

    /**
     * Every read refills the same buffer from index 0, so the result holds what the last of
     * chunkNumber reads delivered; for example chunkNumber 3 with bufferSize 1024 returns the
     * third read. With chunkNumber 0 or a null stream the fresh buffer of bufferSize bytes comes
     * back untouched.
     */
    public static byte[] readChunks(ContentResolver contentResolver, Uri uri, int chunkNumber, int bufferSize) throws IOException {
        InputStream inputStream = contentResolver.openInputStream(uri);

        byte[] buffer = new byte[bufferSize];
        try {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        if (inputStream != null) {
            for (int i = 0; i < chunkNumber; i++) {
                inputStream.read(buffer);
            }
            inputStream.close();
        }
        return buffer;
    }

    /**
     * Tries three sources, each only while the size is still 0: the length of a file at the URI
     * path, the provider's OpenableColumns.SIZE column, then a count of every byte in the stream.
     * A path with no file behind it gives length 0, so the query runs; an empty file passes
     * through all three and returns 0.
     */
    public static long getFileSize(ContentResolver contentResolver, Uri uri) {
        long fileSize = 0;
        try {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }

        try {
            if (!TextUtils.isEmpty(uri.getPath())) {
                fileSize = new File(uri.getPath()).length();
            }
        } catch (Exception ignored) {
        }

        if (fileSize == 0) {
            try {
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // If any step of the query throws, the error is logged and the stream count
                    // below still runs.
                    cursor.moveToFirst();
                    fileSize = cursor.getLong(sizeIndex);
                    cursor.close();
                }
            } catch (Exception e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                    AppUtils.log(Log.ERROR, TAG, e.getMessage());
                }
            }
        }

        if (fileSize == 0) {
            try {
                InputStream inputStream = contentResolver.openInputStream(uri);
                byte[] buffer = new byte[1024];
                int len;
                if (inputStream != null) {
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileSize += len;
                    }
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
        }

        return fileSize;
    }

    /**
     * The whole content is held in memory; a null stream gives an empty array, and a read failure
     * propagates as IOException.
     */
    public static byte[] readAllBytes(ContentResolver contentResolver, Uri uri) throws IOException, SecurityException {
        InputStream inputStream = contentResolver.openInputStream(uri);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int len;
        byte[] data = new byte[1024];
        try {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        if (inputStream != null) {
            while ((len = inputStream.read(data)) != -1) {
                buffer.write(data, 0, len);
            }
            inputStream.close();
        }
        return buffer.toByteArray();
    }

    /**
     * Order: the provider's type, then the extension of the URI path, then the extension of the
     * display name; a URI whose provider and path give no type but whose display name is
     * report.pdf resolves to application/pdf. Null when all three fail.
     */
    public static String getMimeType(Context context, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        String mimeType = context.getContentResolver().getType(uri);

        if (TextUtils.isEmpty(mimeType)) {
            mimeType = getMimeTypeFromUrl(uri.getPath());
            if (TextUtils.isEmpty(mimeType)) {
                // This holds the whole display name, whose extension getMimeTypeFromUrl extracts.
                String extension = getDisplayName(context.getContentResolver(), uri);
                return getMimeTypeFromUrl(extension);
            }
        }
        return mimeType;
    }

    public static String getMimeTypeFromUrl(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static String getTruncatedFileName(ContentResolver contentResolver, Uri uri, int maxLength) {
        if (uri == null) {
            return null;
        }
        try {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }

        String fileName = getDisplayName(contentResolver, uri);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        fileName = fileName.trim();
        // No slash: when the name exceeds maxLength, the extension text (without its dot) is
        // removed and, if the rest is still too long, the result is the first maxLength minus
        // extension-length characters followed by the extension; maxLength 10 and
        // holiday_pictures.png give holiday plus png. A name too long only because of its
        // extension is returned whole.
        if (fileName.lastIndexOf("/") == -1) {
            if (fileName.length() > maxLength) {
                String extension = getExtensionFromUrl(fileName);
                String name = fileName.replace(extension, "").trim();
                if (name.length() > maxLength) {
                    int charToTrim = name.length() - maxLength;
                    fileName = name.substring(0, name.length() - charToTrim - extension.length()) + extension;
                }
            }
            return fileName;
        }
        // A slash, as in the URI path returned by getDisplayName's fallback, means only the last
        // segment is kept before the same truncation.
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

        if (fileName.length() > maxLength) {
            String extension = getExtensionFromUrl(fileName);
            String name = fileName.replace(extension, "").trim();
            if (name.length() > maxLength) {
                int charToTrim = name.length() - maxLength;
                fileName = name.substring(0, name.length() - charToTrim - extension.length()) + extension;

            }
        }
        return fileName;
    }

    /**
     * Codes: 0 image, 1 audio, 2 video, 3 text or application, 4 for any other or missing type.
     */
    public static int getMediaType(Context context, Uri uri) {
        String mimeType = getMimeType(context, uri);

        if (!TextUtils.isEmpty(mimeType)) {
            // English-locale lowercasing keeps the prefix checks independent of the provider's
            // casing and the device locale's case rules.
            mimeType = mimeType.toLowerCase(Locale.ENGLISH).trim();

            if (mimeType.startsWith("image/")) {
                return 0;
            } else if (mimeType.startsWith("audio/")) {
                return 1;
            } else if (mimeType.startsWith("video/")) {
                return 2;
            } else if (mimeType.startsWith("text/") || mimeType.startsWith("application/")) {
                return 3;
            }
        }
        return 4;
    }

    public static String getExtensionFromUrl(String uri) {
        return MimeTypeMap.getFileExtensionFromUrl(uri);
    }

    public static String getExtensionFromMimeType2(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public static String getFileExtension(ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }

        String ext = MimeTypeMap.getFileExtensionFromUrl(getDisplayName(contentResolver, uri));

        // An empty or dot-only result from the display name falls back to the extension in the
        // full URI string.
        if (ext == null || TextUtils.isEmpty(ext.trim()) || ".".equals(ext.trim())) {
            ext = getExtensionFromUrl(uri.toString());
        }

        return ext;
    }

    public static String getFileExtensionWithFallback(Context context, ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }

        String ext = MimeTypeMap.getFileExtensionFromUrl(getDisplayName(contentResolver, uri));

        if (ext == null || TextUtils.isEmpty(ext.trim()) || ".".equals(ext.trim())) {
            ext = getExtensionFromUrl(uri.toString());
        }

        // Third stage maps a MIME type back to an extension, taken from getMimeType or, failing
        // that, from the URI string; a document named scan with type application/pdf yields pdf.
        if (ext == null || TextUtils.isEmpty(ext.trim()) || ".".equals(ext.trim())) {
            String mimeType = UriUtils.getMimeType(context, uri);
            String doubleFallbackMimeType = mimeType;
            if (mimeType == null || TextUtils.isEmpty(mimeType.trim())) {
                doubleFallbackMimeType = UriUtils.getMimeTypeFromUrl(uri.toString());
            }

            ext = UriUtils.getExtensionFromMimeType2(doubleFallbackMimeType);
        }

        return ext;
    }

    /**
     * A null uri gives null. Content URIs are asked for OpenableColumns.DISPLAY_NAME; any other
     * scheme, or no row, falls back to uri.getPath(), which can be a full path rather than a bare
     * name.
     */
    public static String getDisplayName(ContentResolver contentResolver, Uri uri) {
        if (uri != null) {
            try {
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception ignored) {
            }
        }

        String result = null;
        try {
            if (uri != null && "content".equals(uri.getScheme())) {
                try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }
            }
            if (result == null && uri != null) {
                result = uri.getPath();
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e(TAG, e.getMessage());
                AppUtils.log(Log.ERROR, TAG, e.getMessage());
            }
        }
        return result;
    }

}
