// Stand-in for Google Play services' places Place: the real one forwards to the Play services app,
// which these machines lack. A found place: its id, name and position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    String getId();

    CharSequence getName();

    LatLng getLatLng();
}
