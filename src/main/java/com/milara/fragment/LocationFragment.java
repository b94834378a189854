/*
 * Lets the user pick a place through Places autocomplete, then either hands it back to a target
 * fragment or posts it to the server. Picking a suggestion starts a place-details lookup by id.
 * The callback for that lookup packs the latitude, longitude and name into the shared data Intent
 * and enables the send button. Clicking send passes that Intent to deliverResultToReceiver: in
 * dialog mode it goes to the target fragment's onActivityResult, otherwise postLocationTask posts
 * a JSON UserAttrib through Volley. On success it saves the location to preferences and opens
 * TrustedContacts. The GoogleApiClient is built in onActivityCreated, connected in onResume and
 * disconnected in onStop.
 */
package com.milara.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.activity.TrustedContacts;
import com.milara.dto.UserAttrib;
import com.milara.utils.AppConstants;
import com.milara.utils.GPSTracker;
import com.milara.utils.PlaceArrayAdapter;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.util.List;
import java.util.Locale;

/**
 *  A location screen fragment
 */

public class LocationFragment extends DialogFragment implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    /**
     * Serves as both the log tag and, in onResume, part of the analytics screen name
     * "Screen~LocationFragment".
     */
    private static final String TAG = LocationFragment.class.getSimpleName();
    String localityName;
    ImageView mLocationImageView;
    TextView homeLocnTextView;
    List<Address> addresses;
    Geocoder geocoder;
    String mCityName;
    String mCountryName;
    double latitude;
    double longitude;
    GPSTracker gpsTracker;
    Button sendLocnButton;
    Button mSendLocnButton;
    private PreferenceManager preferenceManager;
    Activity mActivity;
    TextView mLocationTitleTextView;
    TextView mHomeLocnTextView;
    View mView;
    TextView mLocationExample;
    /**
     * Built by mUpdatePlaceDetailsCallback and read when send is clicked; it stays null until a
     * place lookup succeeds, which is why the send button starts disabled.
     */
    Intent data;
    private AutoCompleteTextView mAutocompleteTextView;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Passed to PlaceArrayAdapter in onActivityCreated; LatLngBounds takes the southwest corner
     * first, then the northeast corner.
     */
    private static final LatLngBounds BOUNDS_GREATER_INDIA = new LatLngBounds(
            new LatLng(5.714687, 65.609712), new LatLng(38.488236, 97.689789));
    private Tracker mTracker;

    /**
     * A single UserAttrib reused by every postLocationTask call; the success listener reads its
     * values back at response time, so they reflect the most recent call.
     */
    UserAttrib userAttrib = new UserAttrib();
    private PlaceArrayAdapter mPlaceArrayAdapter;

    /**
     *  A Callback through which all place queries are processed.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On a failed lookup the buffer is still released, and both data and the button are
            // left as they were, so an earlier successful selection stays sendable.
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: "+ places.getStatus().toString());
                places.release();
                return;
            }
            // Takes the first entry, since getPlaceById was asked for a single id.
            final Place place = places.get(0);
            double locnLat;
            double locnLong;
            LatLng latLng  = place.getLatLng();
            String address = (String) place.getName();
            locnLat = latLng.latitude;
            locnLong = latLng.longitude;
            // The buffer is released only after the coordinates and the name have been copied into
            // locals, because the Place is backed by the buffer.
            places.release();

            // A new Intent is built for each selection, so send always delivers the latest place;
            // the extra keys match the ones deliverResultToReceiver reads.
            data = new Intent();
            data.putExtra("DATA_LATITUDE", locnLat);
            data.putExtra("DATA_LONGITUDE", locnLong);
            data.putExtra("DATA_ADDRESS", address);

            // Make send location button clickable
            mSendLocnButton.setEnabled(true);
        }
    };

    /**
     *  Listener that handles selections from suggestions from the AutoCompleteTextView that
     *  displays Place suggestions.
     *  Gets the place id of the selected item and issues a request to the Places Geo Data API
     *  to retrieve more details about the place.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's current suggestion list; the lookup is asynchronous,
            // and its result arrives later in mUpdatePlaceDetailsCallback.
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            Log.i(TAG, "Selected: " + item.description);
           PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Log.i(TAG, "Fetching details for ID: " + item.placeId);
            // Hides the example hint as soon as a suggestion is picked, before the details lookup
            // returns.
            mLocationExample.setVisibility(View.INVISIBLE);

        }
    };

    /**
     * Set in onAttach and cleared in onDetach; the success listener checks it before starting
     * TrustedContacts, because the server response can arrive after the fragment has left its
     * activity.
     */
    boolean isActivityAttached = false;

    public LocationFragment() {
        // Required empty public constructor
    }

    /**
     *  Creates a fragment instance for a result.
     *  @param calledFrom
     * @return A new instance of fragment LocationFragment.
     */
    public static LocationFragment newInstance(String calledFrom) {
        // The caller tag is stored in the arguments so it survives fragment recreation;
        // onCreateView compares it with "SETTINGS" to decide whether to show the current home
        // location.
        Bundle args = new Bundle();
        LocationFragment fragment = new LocationFragment();
        args.putString("FRAGMENT_CALLED_FROM", calledFrom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This method passes the location data back to the target.
     * @param data intent containing location data
     */

    private void deliverResultToReceiver(Intent data) {
        /**
         * If this fragment is shown as a dialog, hand the result to the target fragment
         */
        if (getShowsDialog()) {
            // Hands result code 1 straight to the target's onActivityResult and then dismisses the
            // dialog; this path needs a target fragment to have been set before the dialog is
            // shown.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 1, data);
            dismiss();
        } else {
            /**
             * Otherwise post the location to the server
             */
            double locnLat = data.getDoubleExtra("DATA_LATITUDE", 0);
            // The 0 defaults apply only if an extra is missing; the details callback always sets
            // both, so the values come from the chosen place.
            double locnLong = data.getDoubleExtra("DATA_LONGITUDE", 0);
            String address = data.getStringExtra("DATA_ADDRESS");
            postLocationTask(UrlConstants.URL_UPDATEUSERLOCN, locnLat, locnLong, address);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fetches the analytics Tracker from the application object; the cast requires the host's
        // application to be a MilaraApplication.
        MilaraApplication application = (MilaraApplication) getActivity().getApplication();
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        mTracker = application.getDefaultTracker();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location, null, false);
        preferenceManager = new PreferenceManager(getActivity());
        // Any touch on the background hides the soft keyboard; returning false lets the touch
        // continue on to other handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppConstants.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        if (getDialog() != null) {
            // getDialog is null when the fragment is embedded rather than shown as a dialog, so
            // this setting applies only in dialog mode.
            getDialog().setCanceledOnTouchOutside(false);
        }

        mLocationTitleTextView = (TextView) view.findViewById(R.id.location_title);
        if (getShowsDialog()) {
            mLocationTitleTextView.setVisibility(View.GONE);
        }
        // Only the settings caller gets the current home location shown; otherwise
        // mHomeLocnTextView stays null, and the success listener checks for that before updating
        // it.
        if ("SETTINGS".equals(getArguments().getString("FRAGMENT_CALLED_FROM"))) {
            RelativeLayout homelocnView = (RelativeLayout) view.findViewById(R.id.locn_homeLocn);
            homelocnView.setVisibility(View.VISIBLE);
            String homeLocation = preferenceManager.getString("USER_LOC_NAME");
            mHomeLocnTextView = (TextView) view.findViewById(R.id.locn_homeLocnText);
            mHomeLocnTextView.setText(homeLocation);
        }

        mSendLocnButton = (Button) view.findViewById(R.id.location_button);
        // Stays disabled until mUpdatePlaceDetailsCallback has built data, so
        // deliverResultToReceiver is never handed a null Intent from this button.
        mSendLocnButton.setEnabled(false);
        mSendLocnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverResultToReceiver(data);
            }
        });
        mLocationExample = (TextView) view.findViewById(R.id.tv_location_example);
        mView = view;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Construct a GoogleApiClient for the Places GEO_DATA_API; it is connected in onResume()
        // and disconnected in onStop().
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mAutocompleteTextView = (AutoCompleteTextView) mView.findViewById(R.id.autoCompleteTextView);
        mAutocompleteTextView.setThreshold(3);
        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);

        /**
         * Sets Bounds for Greater India
         */
        mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                BOUNDS_GREATER_INDIA, new AutocompleteFilter.Builder().setTypeFilter(
                        4).build());
        // The adapter has no client until onConnected passes one in, which happens only after the
        // connection started in onResume completes.
        mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Gives the now-connected client to the adapter; onConnectionSuspended sets it back to
        // null.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.i(TAG, "Google Places API connected.");
    }

    @Override
    public void onConnectionSuspended(int i) {

        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e(TAG, "Google Places API connection suspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A failure is only logged: the adapter is not given a client, and the user sees no
        // message.
        Log.e(TAG, "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects on every resume to pair with the disconnect in onStop, then records a screen
        // view named "Screen~" followed by TAG.
        mGoogleApiClient.connect();
        Log.i(TAG, "Setting screen: " + TAG);
        mTracker.setScreenName("Screen~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {

        super.onStop();
        // The guard skips disconnect when the client never connected, for example when the
        // fragment stops before the connection completes.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        isActivityAttached = true;
        mActivity = activity;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        isActivityAttached = false;
    }

    /**
     * This method posts the location information to the server
     * @param url
     * @param userLocLat
     * @param userLocLong
     * @param address
     */
    public void postLocationTask(String url, final double userLocLat,
                                              final double userLocLong, final String address){

        // Fills the shared UserAttrib with the stored attribute id and the new location; the
        // coordinates are narrowed from double to float here.
        int userAttribId = preferenceManager.getInt("USER_ATTRIB_ID");
        userAttrib.setUserattribId(userAttribId);
        userAttrib.setUserLocLat((float) userLocLat);
        userAttrib.setUserLocLong((float) userLocLong);
        userAttrib.setUserLocName(address);
        userAttrib.getUserLocName();


        // The request body is serialized once, here, so later changes to userAttrib do not alter
        // this request.
        final String params =  AppConstants.getGson().toJson(userAttrib);

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ResponseLocation", "onResponse" + response);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Location")
                                .setAction("Posted")
                                .build());
                        // Null unless the fragment was opened from settings.
                        if (mHomeLocnTextView != null) {
                            mHomeLocnTextView.setText(address);
                        }

                        // Reads the values back from userAttrib rather than from the parameters,
                        // so the saved coordinates are the float-narrowed ones.
                        preferenceManager.putFloat("USER_LOC_LAT", userAttrib.getUserLocLat());
                        preferenceManager.putFloat("USER_LOC_LONG", userAttrib.getUserLocLong());
                        preferenceManager.putString("USER_LOC_NAME", userAttrib.getUserLocName());

                        // isAdded guards the use of getActivity, because the response can arrive
                        // after the fragment has been removed.
                        if (isAdded()) {
                            Toast.makeText(getActivity(),
                                    "Location updated!!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Any successful response marks the login state as registered; the
                        // response body is only logged, never inspected.
                        preferenceManager.putString("USER_LOGINSTATE", "LOGINSTATE_REGISTERED");
                        // Starting TrustedContacts needs an attached activity; after onDetach,
                        // getActivity would return null.
                        if(isActivityAttached) {
                            Intent contactIntent = new Intent(getActivity(), TrustedContacts.class);
                            startActivity(contactIntent);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: "+error.getMessage());
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Location")
                        .setAction("Failed")
                        .build());

                // The error path changes no preferences, so the previously saved location is kept.
                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            "Update failed!! Try again..",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, params
        );

        // With an initial timeout of 30 s, up to 3 retries and a 1.5 backoff, Volley grows each
        // timeout by 1.5 times itself, giving 30 s, 75 s, 187.5 s and 468.75 s across the four
        // attempts.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3, 1.5F);

        strRequest.setRetryPolicy(policy);

        // Adds the request to the application-wide Volley queue; the listeners run later on the
        // main thread, after this method has returned.
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

}
