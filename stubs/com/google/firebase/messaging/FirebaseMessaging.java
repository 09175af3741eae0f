package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Firebase's FirebaseMessaging. There is no push service here: the stand-in keeps
 * the topics this install subscribed to for as long as the process lives.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns void here, unlike the real method, which returns a Task.
     */
    public void subscribeToTopic(String topic) {
        if (topics.add(topic)) {
            Log.i("FirebaseMessaging", "subscribed to topic " + topic);
        }
    }
}
