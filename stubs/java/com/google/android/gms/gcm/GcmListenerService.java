// Stand-in for Google Play services' GcmListenerService: the real one receives pushes from the Play
// services app, which these machines lack. A started intent is taken as the push: its extras are the
// message data, its extra "from" the sender; the service stops itself after handling it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called for each received message. */
    public void onMessageReceived(String from, Bundle data) {
    }
}
