// Stand-in for the LeakWatcher memory-leak tool (com.leakwatch.core), which runs its analyzer in a
// separate process: there is no analyzer process here, and install watches nothing.
package com.leakwatch.core;

import android.app.Application;
import android.content.Context;

public final class LeakWatcher {

    private LeakWatcher() {
    }

    public static boolean isInAnalyzerProcess(Context context) {
        return false;
    }

    public static void install(Application application) {
    }
}
