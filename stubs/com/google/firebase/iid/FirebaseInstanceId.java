// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which asks Google's
// servers for a registration token: it makes a random token per sender and scope (getToken() is the
// app's own sender's) and keeps it for the life of the process.
package com.google.firebase.iid;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        try {
            return getToken("", "FCM");
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "\n" + scope;
        String token = tokens.get(key);
        if (token == null) {
            byte[] bytes = new byte[96];
            random.nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            tokens.put(key, token);
        }
        return token;
    }
}
