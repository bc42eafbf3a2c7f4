package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (the push service is not reachable here). It hands
 * out an instance id and a push token made on this device, the same for the life of the process;
 * nothing is registered with any server.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String id;
    private final String token;

    private FirebaseInstanceId() {
        id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        token = id + ":local-" + UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /** The instance id. */
    public String getId() {
        return id;
    }

    /** The push token of this app instance. */
    public String getToken() {
        return token;
    }
}
