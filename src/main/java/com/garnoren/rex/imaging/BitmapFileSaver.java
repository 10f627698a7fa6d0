/*
 * Acts as a Fresco postprocessor that writes each decoded bitmap to a picture file for the given
 * name. The image pipeline calls process, which hands the bitmap to saveBitmap. That method
 * resolves the target file through StorageUtils and skips the write if a non-empty file is already
 * there. Otherwise it compresses the bitmap as PNG or JPEG and then queues the saved file for
 * tracking.
 */
package com.garnoren.rex.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.garnoren.rex.exceptions.NoExternalStorageException;
import com.garnoren.rex.services.tasks.TaskTrackDownloadedFilesJobService;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Class to store bitmap as a file.
 */

public class BitmapFileSaver extends BasePostprocessor {

  private static final String  TAG = "a";
  private final WeakReference<Context> contextRef;
  private final String fileName;

  @SuppressWarnings("unused")
  public BitmapFileSaver() {
    contextRef = null;
    fileName = null;
  }

  public BitmapFileSaver(Context context, String fileName) {
    // Held weakly so a pending image request does not keep the context alive; once the context is
    // collected, saveBitmap returns without writing anything.
    this.contextRef = new WeakReference<>(context);
    this.fileName = fileName;
  }

  @Override
  public String getName() {
    return BitmapFileSaver.class.getSimpleName();
  }

  @Override
  public void process(final Bitmap bitmap) {
    saveBitmap(bitmap);
  }

  /**
   * Saves the bitmap to a file with the given file name, unless a non-empty file already exists
   *
   * @param bitmap Downloaded bitmap
   */
  protected void saveBitmap(final Bitmap bitmap) {
    // A null bitmap or a null or empty name ends the call before any storage lookup.
    if (bitmap == null || TextUtils.isEmpty(fileName)) {
      return;
    }
    // The context may have been collected
    if (this.contextRef == null || this.contextRef.get() == null) {
      return;
    }

    FileOutputStream fos;
    File photoFile;
    try {
      photoFile = StorageUtils.getPictureFile(this.contextRef.get(), fileName);
    } catch (NoExternalStorageException e) {
      Log.e(getName(), String.valueOf(e.getMessage()));
      AppUtils.logException(e);
      return;
    }
    if (photoFile == null) {
      Log.e(getName(), "File Not Found Exception");
      AppUtils.log(Log.ERROR, getName(), "File Not Found Exception");
      return;
    }
    // A file that already has content is left as it is. A zero-length file fails this check and is
    // overwritten.
    if (photoFile.exists() && photoFile.length() != 0) {
      // File already exists
      return;
    }
    try {
      fos = new FileOutputStream(photoFile);
      // The format depends on whether ".png" appears anywhere in the name, and the check is
      // case-sensitive: "a.png" is saved as PNG, while "a.PNG" or "a.jpg" is saved as JPEG.
      // Android ignores the quality of 90 for PNG.
      if (this.fileName.contains(".png")) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
      } else {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos); 
      }
      fos.close();
      // Tracking is queued only after compress and close finish without throwing. Any exception is
      // logged and the file is not tracked.
      TaskTrackDownloadedFilesJobService.enqueueTracking(contextRef.get(), fileName, photoFile);
    } catch (Exception e) {
      AppUtils.logException(e);
      Log.e(getName(), e.getMessage());
    }
  }
}
