// Stand-in for Google Play services' places GeoDataApi: the real one forwards to the Play services app,
// which these machines lack. Places.GeoDataApi implements it with the platform Geocoder.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

public interface GeoDataApi {

    /** Places whose names match the query (bounds and filter only bias the real search; not used here). */
    PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                           LatLngBounds bounds,
                                                                           AutocompleteFilter filter);

    /** The places of ids given out by getAutocompletePredictions; an unknown id fails the lookup. */
    PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);
}
