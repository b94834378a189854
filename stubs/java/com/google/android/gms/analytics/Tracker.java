// Stand-in for Google Play services' analytics Tracker: the real one forwards hits to the Play services
// app, which these machines lack. Hits sent here go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Drops the hit: there is no analytics service to send it to. */
    public void send(Map<String, String> hit) {
    }
}
