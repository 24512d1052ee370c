package com.tellator.tellator2;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives messaging tokens. New tokens go only to the superclass and are not stored here.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    /**
     * Called when a new messaging token is generated.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

}
