/*
 * Resolves folders under the app's internal files directory, one per standard Environment
 * directory name, and builds File paths for pictures and temporary download files. The plain
 * getters only build paths. The downloads cache and temp getters, getPictureFile, createImageFile
 * and createTempFile also create missing folders and return null when that fails. Methods
 * returning a new file only compute its path and never create the file on disk.
 */
package com.garnoren.rex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.garnoren.rex.exceptions.NoExternalStorageException;

import org.joda.time.DateTime;

import java.io.File;

public class StorageUtils {

    private static final String emptyValue = "";

    public static File getFilesDir(final Context context) {
        return context.getFilesDir();
    }

    /**
     * Creates filesDir/DIRECTORY_DOWNLOADS/Cache, parent first, and returns null if either mkdirs
     * call fails; getDownloadsTempDir does the same for Temp.
     */
    public static File getDownloadsCacheDir(final Context context) {
        File dir = getDownloadsDir(context);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        dir = new File(dir.getPath() + File.separator + "Cache");

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        return dir;
    }

    public static File getDownloadsTempDir(final Context context) {
        File dir = getDownloadsDir(context);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        dir = new File(dir.getPath() + File.separator + "Temp");

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        return dir;
    }

    /**
     * Path only; the folder may not exist yet, which is why callers check exists before listing
     * it.
     */
    public static File getMoviesDir(final Context context) {
        return new File(getFilesDir(context), Environment.DIRECTORY_MOVIES);
    }

    public static File getMusicDir(final Context context) {
        return new File(getFilesDir(context), Environment.DIRECTORY_MUSIC);
    }

    public static File getPicturesDir(final Context context) {
        return new File(getFilesDir(context), Environment.DIRECTORY_PICTURES);
    }

    public static File getDocumentsDir(final Context context) {
        return new File(getFilesDir(context), Environment.DIRECTORY_DOCUMENTS);
    }

    public static File getDownloadsDir(final Context context) {
        return new File(getFilesDir(context), Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Returns a file Uri for a picture name, or null when the pictures folder cannot be created or
     * NoExternalStorageException is caught, the latter being logged.
     */
    public static Uri getPictureUri(final Context context, final String filename) {

        try {
            final File picFile = getPictureFile(context, filename);

            if(picFile == null) {
                return null;
            }

            return Uri.fromFile(picFile);
        } catch (NoExternalStorageException err) {
            AppUtils.logException(err);
        }

        return null;
    }

    public static File createImageFile(final Context context) throws NoExternalStorageException {
        File dir = getPicturesDir(context);

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        // Joda's DateTime.toString gives ISO-8601 text of the current time with milliseconds, so
        // two calls in the same millisecond produce the same name.
        final String timeStamp = DateTime.now().toString();
        return new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    public static File getPictureFile(final Context context, final String filename)
            throws NoExternalStorageException {
        File dir = getPicturesDir(context);

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        return new File(dir.getPath() + File.separator + filename);
    }

    /**
     * Returns null for a blank extension or when the temp folder cannot be made; a null extension
     * throws NullPointerException at trim.
     */
    public static File createTempFile(final Context context, String extension) {
        extension = extension.trim();

        if (TextUtils.isEmpty(extension)) {
            return null;
        }

        File dir = getDownloadsTempDir(context);

        if (dir == null) {
            return null;
        }

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        // Adds the leading dot when it is missing: png becomes .png, while .png is kept as it is.
        if (!TextUtils.isEmpty(extension) && !extension.startsWith(".")) {
            extension = "." + extension;
        }

        final RandomStringGenerator generator = new RandomStringGenerator(5,false,true,true,true);
        final String timeStamp = DateTime.now().toString();
        // Name is FILE_, the timestamp, an underscore, the generator's string and the extension.
        return new File(dir.getPath() + File.separator + "FILE_" + timeStamp + "_" + generator.nextString() + extension);
    }
}
