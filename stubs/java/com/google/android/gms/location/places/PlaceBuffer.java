// Stand-in for Google Play services' places PlaceBuffer: the real one forwards to the Play services app,
// which these machines lack. The places found by id, with the lookup's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlaceBuffer implements Result, Iterable<Place> {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }

    @Override
    public Iterator<Place> iterator() {
        return places.iterator();
    }

    public void release() {
        places.clear();
    }
}
