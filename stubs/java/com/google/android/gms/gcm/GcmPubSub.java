// Stand-in for Google Play services' GcmPubSub: the real one subscribes through the Play services app,
// which these machines lack. Subscriptions are recorded in this stand-in's own SharedPreferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class GcmPubSub {

    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private final SharedPreferences preferences;

    private GcmPubSub(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** Topic names have the form "/topics/name". */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (topic == null || !TOPIC.matcher(topic).matches())
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        // Never throws IOException here, unlike the real call, which blocks on the network.
        String key = "topics|" + registrationToken;
        Set<String> topics = new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
        topics.add(topic);
        preferences.edit().putStringSet(key, topics).apply();
    }
}
