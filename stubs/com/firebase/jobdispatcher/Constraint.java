// Stand-in for Firebase JobDispatcher's Constraint (com.firebase:firebase-jobdispatcher). The
// stand-in scheduler keeps a job's constraints but starts the job without waiting for them.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
