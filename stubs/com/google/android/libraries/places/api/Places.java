// Stand-in for the Places SDK's Places (com.google.android.libraries.places:places), whose served
// versions need Jetpack Compose: it keeps the API key so the autocomplete screen can tell whether
// Places was initialized.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
