// Stand-in for Firebase JobDispatcher's Lifetime (com.firebase:firebase-jobdispatcher). Jobs here
// live in the process's memory, so every job ends at the next boot whatever it asks for.
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
