// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which needs Google's
// services and the google-services configuration: it only records that the app was initialized.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Initializes once per process; later calls return the same instance. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
