// Stand-in for Google Play services' Places: the real one forwards to the Play services app, which
// these machines lack. Its GeoDataApi searches places by name with the platform Geocoder; a place id
// it gives out carries the place itself ("latitude,longitude|name"), so getPlaceById needs no lookup.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Places {

    public static final Api<Void> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {

        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                final GoogleApiClient client, final String query, LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<>(new Callable<AutocompletePredictionBuffer>() {
                @Override
                public AutocompletePredictionBuffer call() {
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    if (!client.isConnected())
                        return new AutocompletePredictionBuffer(
                                new Status(Status.ERROR_CODE, "GoogleApiClient is not connected"), predictions);
                    List<Address> addresses;
                    try {
                        addresses = findByName(getGeocoder(client.getContext()), query);
                    } catch (IOException e) {
                        return new AutocompletePredictionBuffer(
                                new Status(Status.ERROR_CODE, e.getMessage()), predictions);
                    }
                    for (Address address : addresses) {
                        // The suggestion text is the Geocoder's address lines joined by ", ", or
                        // the feature name when there are none, rather than a description from the
                        // Places service.
                        String name = describe(address);
                        if (name != null && address.hasLatitude() && address.hasLongitude())
                            predictions.add(new AutocompletePrediction(
                                    address.getLatitude() + "," + address.getLongitude() + "|" + name, name));
                    }
                    return new AutocompletePredictionBuffer(new Status(Status.SUCCESS_CODE), predictions);
                }
            });
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
            return new PendingResult<>(new Callable<PlaceBuffer>() {
                @Override
                public PlaceBuffer call() {
                    List<Place> places = new ArrayList<>();
                    for (String placeId : placeIds) {
                        Place place = decode(placeId);
                        if (place == null)
                            return new PlaceBuffer(new Status(Status.ERROR_CODE, "Unknown place id " + placeId),
                                    Collections.<Place>emptyList());
                        places.add(place);
                    }
                    return new PlaceBuffer(new Status(Status.SUCCESS_CODE), places);
                }
            });
        }
    };

    private static final int MAX_RESULTS = 5;
    private static Context geocoderContext;
    private static Geocoder geocoder;

    private Places() {
    }

    /**
     * Stand-in only: the Geocoder that the place search of this application asks (one per application;
     * a test feeds it through Robolectric's ShadowGeocoder).
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoderContext = app;
            geocoder = new Geocoder(app, Locale.getDefault());
        }
        return geocoder;
    }

    private static List<Address> findByName(Geocoder geocoder, String query) throws IOException {
        if (Build.VERSION.SDK_INT < 33)
            return geocoder.getFromLocationName(query, MAX_RESULTS);
        final List<Address> found = new ArrayList<>();
        final String[] error = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                error[0] = errorMessage == null ? "Geocoder failed" : errorMessage;
                done.countDown();
            }
        });
        try {
            // On API 33 and later the calling thread blocks for up to 30 seconds. A timeout, an
            // interrupt or a Geocoder error becomes an IOException, which the search reports as an
            // error Status.
            if (!done.await(30, TimeUnit.SECONDS))
                throw new IOException("Geocoder timed out");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (error[0] != null)
            throw new IOException(error[0]);
        return found;
    }

    private static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) == null)
                continue;
            if (text.length() > 0)
                text.append(", ");
            text.append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : address.getFeatureName();
    }

    /**
     * Real place ids are opaque keys that the service looks up, but here the id is parsed back:
     * "52.5,13.4|Alexanderplatz, Berlin" gives LatLng(52.5, 13.4) and the name after the first
     * bar. A null id, one with no bar, or one without exactly two numbers before the bar gives
     * null.
     */
    private static Place decode(final String placeId) {
        int bar = placeId == null ? -1 : placeId.indexOf('|');
        if (bar < 0)
            return null;
        String[] coordinates = placeId.substring(0, bar).split(",");
        if (coordinates.length != 2)
            return null;
        final LatLng latLng;
        try {
            latLng = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
        } catch (NumberFormatException e) {
            return null;
        }
        final String name = placeId.substring(bar + 1);
        return new Place() {
            @Override
            public String getId() {
                return placeId;
            }

            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
