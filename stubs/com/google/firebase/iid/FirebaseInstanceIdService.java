package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService: the base of the app's service that is told
 * when the push token changes. Nothing outside the app calls it here; a caller (or a test) runs
 * {@link #onTokenRefresh()} on the created service.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token changed; read the new one with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
