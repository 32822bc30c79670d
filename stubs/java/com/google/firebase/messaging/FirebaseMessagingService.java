// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (the service that receives
// Firebase Cloud Messaging pushes), which is not served. There is no push server, so nothing calls
// these hooks unless a test does; like the real base class, they do nothing by themselves.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Intents that start this service never reach onMessageReceived here, unlike the real base class.
 */
public class FirebaseMessagingService extends Service {

    /** Called when a message arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the device token changes. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
