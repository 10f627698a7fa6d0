// Stand-in for Firebase JobDispatcher's JobTrigger (com.firebase:firebase-jobdispatcher): when a
// job may start, as a window in seconds from the time it is scheduled.
package com.firebase.jobdispatcher;

public final class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
