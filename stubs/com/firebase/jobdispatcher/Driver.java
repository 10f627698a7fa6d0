// Stand-in for Firebase JobDispatcher's Driver (com.firebase:firebase-jobdispatcher): what hands a
// job to a scheduler.
package com.firebase.jobdispatcher;

public interface Driver {

    /** Returns FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS or another SCHEDULE_RESULT_ code. */
    int schedule(Job job);
}
