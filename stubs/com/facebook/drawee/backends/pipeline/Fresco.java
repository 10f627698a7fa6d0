// Stand-in for Fresco's entry point (com.facebook.fresco:fresco). The real initialize loads native
// libraries through SoLoader, which fails under Robolectric; SimpleDraweeView here needs no setup.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
