/*
 * Feeds an autocomplete text view with place suggestions. The Filter sends each typed text to the
 * Places API on the filter's worker thread and waits for the answer. publishResults then swaps in
 * the new list on the UI thread, and getCount and getItem read that list instead of ArrayAdapter's
 * own storage. Suggestions are fetched only while a connected client has been set through
 * setGoogleApiClient, and results are limited by the bounds and filter given at construction.
 */
package com.milara.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the typed text through the Places Geo Data API.
 */
public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {

    private static final String TAG = PlaceArrayAdapter.class.getSimpleName();

    private GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;
    /**
     * The list is replaced as a whole in publishResults rather than edited, so the UI thread never
     * sees a half-built list.
     */
    private List<PlaceAutocomplete> mResultList = new ArrayList<>();

    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    /**
     * Sets the client to search with; a client that is not connected (or null) stops the suggestions.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            mGoogleApiClient = null;
        } else {
            mGoogleApiClient = googleApiClient;
        }
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Runs on the filter's worker thread: waits for the predictions of the text.
     */
    private List<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        // The client is read once into a local so a concurrent setGoogleApiClient cannot change it
        // between the check and the query.
        GoogleApiClient googleApiClient = mGoogleApiClient;
        if (googleApiClient == null) {
            Log.e(TAG, "Google API client is not connected for autocomplete query.");
            return null;
        }
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), mBounds, mPlaceFilter);
        // Blocks the filter's worker thread for up to 60 seconds. The UI stays responsive because
        // Filter never runs performFiltering on the main thread.
        AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
        if (!autocompletePredictions.getStatus().isSuccess()) {
            Log.e(TAG, "Error getting place predictions: " + autocompletePredictions.getStatus().toString());
            // The buffer must be released on every path, here and after copying, or its underlying
            // data is kept.
            autocompletePredictions.release();
            return null;
        }
        List<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
        for (AutocompletePrediction prediction : autocompletePredictions) {
            // Passing null as the style gives the plain full text, with no highlighting of the
            // matched part.
            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        autocompletePredictions.release();
        return resultList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null text, a missing client or a failed query all leave count at 0.
                if (constraint != null) {
                    List<PlaceAutocomplete> predictions = getPredictions(constraint);
                    if (predictions != null) {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no results the previous mResultList stays, but notifyDataSetInvalidated
                // tells the view that the data is no longer valid.
                if (results != null && results.count > 0) {
                    mResultList = (List<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * One suggested place: its id for Places.GeoDataApi.getPlaceById and the text shown.
     */
    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter's default item view shows toString, so this is the text the user sees
            // in the list.
            return description.toString();
        }
    }
}
