// Stand-in for Firebase JobDispatcher's Trigger (com.firebase:firebase-jobdispatcher).
package com.firebase.jobdispatcher;

public final class Trigger {

    /** Start as soon as the job is scheduled. */
    public static final JobTrigger NOW = new JobTrigger(0, 0);

    private Trigger() {
    }
}
