// Stand-in for Google Play services' GoogleCloudMessaging: the real one talks to the Play services app,
// which these machines lack. Only the instance-id scope of GCM tokens is used.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
