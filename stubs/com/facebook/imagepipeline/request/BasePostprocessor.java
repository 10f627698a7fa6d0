// Stand-in for Fresco's BasePostprocessor (com.facebook.fresco:imagepipeline): the base of a step
// that is handed each decoded bitmap.
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

public abstract class BasePostprocessor {

    public String getName() {
        return getClass().getSimpleName();
    }

    /** Works on the bitmap in place; the base does nothing to it. */
    public void process(Bitmap bitmap) {
    }
}
