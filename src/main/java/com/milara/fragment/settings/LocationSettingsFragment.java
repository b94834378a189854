/*
 * Lets the user pick a location, either by typing at least three characters into a Places
 * autocomplete box or by tapping the current-location icon, and then applies it. Picking a
 * suggestion fetches that place's details asynchronously, packs latitude, longitude and name into
 * the data intent, and enables the send button. Pressing send adds a SettingsFragment and then
 * does one of two things: in dialog mode it hands the intent back to the target fragment, and when
 * embedded it posts the location to the server through Volley. The Google API client is connected
 * in onResume and disconnected in onStop, and it is handed to the suggestion adapter in
 * onConnected and withdrawn when the connection is suspended.
 */
package com.milara.fragment.settings;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.milara.activity.MainActivity;
import com.milara.dto.UserAttrib;
import com.milara.fragment.feeds.FeedContainerFragment;
import com.milara.utils.AppConstants;
import com.milara.utils.GPSTracker;
import com.milara.utils.PlaceArrayAdapter;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.util.List;
import java.util.Locale;

/**
 * Implements both GoogleApiClient listener interfaces so the builder in onActivityCreated can
 * register this fragment for connection and failure callbacks.
 */
public class LocationSettingsFragment extends DialogFragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{
	
	private final static String TAG = LocationSettingsFragment.class.getSimpleName();

    private PreferenceManager preferenceManager;
    GPSTracker gpsTracker;
    double latitude,longitude;
    String mCityName,mCountryName;
    List<Address> addresses;
    Geocoder mGeoCoder;
	Button sendLocnButton;
	View mView;
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    private AutoCompleteTextView mAutocompleteTextView;
    /**
     * Rectangle from south-west (5.714687, 65.609712) to north-east (38.488236, 97.689789), passed
     * to PlaceArrayAdapter when the autocomplete box is set up.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(5.714687, 65.609712), new LatLng(38.488236, 97.689789));
    TextView mLocationTitleTextView;
    String localityName;
    TextView homeLocnTextView;
    MainActivity mActivity;
    ImageView mLocationImageView;
    /**
     * Result of the latest successful place lookup; null until the first one arrives, replaced on
     * each new selection, and read by the send button.
     */
    Intent data;

    /**
     * Reused by every post; the success handler copies its stored values back into preferences.
     */
    UserAttrib userAttrib = new UserAttrib();
    private Tracker mTracker;
    
    /**
     * The caller tag is kept in the arguments. "SETTINGS" shows the saved home-location row, and
     * after a successful post it requests a feed refresh instead of switching to the feed.
     */
    public static LocationSettingsFragment newInstance(String calledFrom){
    	Bundle args = new Bundle();
    	LocationSettingsFragment fragment= new LocationSettingsFragment();
    	args.putString("FRAGMENT_CALLED_FROM",calledFrom);
    	fragment.setArguments(args);
    	return fragment;
    }

    /**
     * In dialog mode the intent goes to the target fragment with result code 1, so the caller must
     * have registered one with setTargetFragment. Embedded mode posts to the server instead, and a
     * missing coordinate extra reads as 0.
     */
    private void deliverResultToReceiver(Intent data) {
        if(getShowsDialog()) {
            Fragment fragment = getTargetFragment();
            fragment.onActivityResult(getTargetRequestCode(), 1, data);
            dismiss();
        }else {
            double locnLat=data.getDoubleExtra("DATA_LATITUDE",0);
            double locnLong=data.getDoubleExtra("DATA_LONGITUDE",0);
            String address=data.getStringExtra("DATA_ADDRESS");
            postLocationTask(UrlConstants.URL_UPDATEUSERLOCN,locnLat,locnLong,address);
        }
    }

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MilaraApplication application = (MilaraApplication) getActivity().getApplication();
        // Uses the default locale, so geocoded address lines come back in the device's language.
        mGeoCoder = new Geocoder(getContext(), Locale.getDefault());
        mTracker = application.getDefaultTracker();
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_location, null, false);
        preferenceManager = new PreferenceManager(getActivity());

        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs after the keyboard is hidden.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppConstants.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        // getDialog is null when the fragment is embedded rather than shown as a dialog; when it
        // is a dialog, outside taps cannot dismiss it.
        if(getDialog()!=null){
            getDialog().setCanceledOnTouchOutside(false);
        }

        mLocationTitleTextView = (TextView) view.findViewById(R.id.location_title);

        if(getShowsDialog()){
            mLocationTitleTextView.setVisibility(View.GONE);
        }

        mLocationImageView = (ImageView) view.findViewById(R.id.location_currentlocn);
        mLocationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new GPSTracker is created on each tap. This path only fills the text box; data
                // and the send button change only when a suggestion's details arrive.
                gpsTracker = new GPSTracker(getActivity());

                if (gpsTracker.canGetLocation()) {
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                    try {
                        addresses = mGeoCoder.getFromLocation(latitude, longitude, 1);
                        mCityName = addresses.get(0).getAddressLine(1);
                        mCountryName = addresses.get(0).getAddressLine(2);
                        mAutocompleteTextView.setText(mCityName + "," + mCountryName);
                    }catch(Exception e){e.printStackTrace();}
                } else {
                    gpsTracker.showSettingsAlert();
                }
            }
        });

        // The home row exists only in the SETTINGS flow. homeLocnTextView stays null otherwise,
        // and the success handler checks for that.
        if(("SETTINGS").equals(getArguments().getString("FRAGMENT_CALLED_FROM"))){
        	RelativeLayout homelocnView = (RelativeLayout) view.findViewById(R.id.locn_homeLocn);
    		homelocnView.setVisibility(View.VISIBLE);
            String homeLocation=preferenceManager.getString("USER_LOC_NAME");
            homeLocnTextView= (TextView) view.findViewById(R.id.locn_homeLocnText);
            homeLocnTextView.setText(homeLocation);
        }
        
		sendLocnButton = (Button) view.findViewById(R.id.location_button);
        // Stays disabled until a place-detail result enables it.
        sendLocnButton.setEnabled(false);
        sendLocnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disables itself so a second tap cannot post twice; only the next successful
				// place lookup re-enables it.
				view.setEnabled(false);
                SettingsFragment settingsFragment= new SettingsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Added, not replaced, into fragment_container before the result is delivered.
                fragmentTransaction.add(R.id.fragment_container, settingsFragment);
                fragmentTransaction.commit();
                deliverResultToReceiver(data);
			}
		});

        // Kept because onActivityCreated finds the autocomplete view through it.
        mView=view;
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // A new client is built unless the existing one is connected; connecting happens in
        // onResume.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        mAutocompleteTextView = (AutoCompleteTextView) mView.findViewById(R.id.autoCompleteTextView);
        // Suggestions start only after three characters are typed.
        mAutocompleteTextView.setThreshold(3);
        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                BOUNDS_INDIA, new AutocompleteFilter.Builder()
                .setTypeFilter(4).build());
        mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
	}

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The adapter needs the client to query predictions; it is set back to null when the
        // connection is suspended.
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
        Log.e(TAG, "Google Places API connection failed with error code: " + connectionResult.getErrorCode());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects on every resume, while onStop disconnects only if the client is connected. Also
        // records a screen-view hit.
        mGoogleApiClient.connect();
        Log.i(TAG, "Setting screen: " + TAG);
        mTracker.setScreenName("Screen~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Looks up the adapter item's placeId asynchronously; mUpdatePlaceDetailsCallback
            // receives the details.
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            Log.i(TAG, "Selected: " + item.description);
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Log.i(TAG, "Fetching details for ID: " + item.placeId);

        }
    };

    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the buffer is released and nothing else changes, so any earlier data and
            // the button state remain as they were.
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // Coordinates and name are copied out of the Place before release(), because buffer
            // entries must not be used after the buffer is freed.
            final Place place = places.get(0);
            LatLng latLng = place.getLatLng();
            String address = (String) place.getName();
            data=new Intent();
            data.putExtra("DATA_LATITUDE",latLng.latitude);
            data.putExtra("DATA_LONGITUDE",latLng.longitude);
            data.putExtra("DATA_ADDRESS",address);
            places.release();

            sendLocnButton.setEnabled(true);
        }
    };

    /**
     * Set in onAttach and cleared in onDetach. The Volley callbacks check it before touching
     * mActivity, since a response can arrive after detachment.
     */
    boolean isActivityAttached = false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isActivityAttached = true;
        mActivity=(MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isActivityAttached = false;
    }


    /**
     * Fills the shared userAttrib with the stored attrib id and the new location, serialises it
     * with Gson as the POST body, and queues the request. Coordinates are narrowed to float, which
     * keeps about seven significant digits, so 18.5204303 is stored near 18.52043.
     */
    public void postLocationTask(String url , final double userLocLat, final double userLocLong, final String address) {
        final int userAttribId=preferenceManager.getInt("USER_ATTRIB_ID");
        userAttrib.setUserattribId(userAttribId);
        userAttrib.setUserLocLat((float) userLocLat);
        userAttrib.setUserLocLong((float) userLocLong);
        userAttrib.setUserLocName(address);
        // Captured as final so the response callback can show the posted name.
        final String locationName=userAttrib.getUserLocName();

        String params = AppConstants.getGson().toJson(userAttrib);
        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String resultResponse) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Location").setAction("Posted").build());

                    // Only the SETTINGS flow has the home row; there it shows the new name and
                    // clears the input box.
                    if(homeLocnTextView!=null) {
                        homeLocnTextView.setText(locationName);
                        mAutocompleteTextView.setText("");
                    }
                    preferenceManager.putFloat("USER_LOC_LAT", userAttrib.getUserLocLat());
                    preferenceManager.putFloat("USER_LOC_LONG", userAttrib.getUserLocLong());
                    preferenceManager.putString("USER_LOC_NAME", userAttrib.getUserLocName());

                    if(isAdded()) {
                        Toast.makeText(getActivity(), "Location updated!!", Toast.LENGTH_SHORT).show();
                    }

                    // SETTINGS callers stay on this screen and ask MainActivity to refresh feeds.
                    // Any other caller is marked registered and moved to the feed container when
                    // attached, and the dialog is dismissed either way.
                    if (("SETTINGS").equals(getArguments().get("FRAGMENT_CALLED_FROM")) && isActivityAttached) {

                        mActivity.setFeedRefreshRequest("LOCATION_REFRESH");
                    }else {
                        preferenceManager.putString("USER_LOGINSTATE", "LOGINSTATE_REGISTERED");
                        FeedContainerFragment feedContainerFragment = FeedContainerFragment.newInstance();
                        if (isActivityAttached) {
                            mActivity.changeFragment(R.id.fragment_container, feedContainerFragment);
                        }
                        dismiss();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: "+error.getMessage());
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Location").setAction("Failed").build());
                // The toast is shown only while the fragment is added, since getActivity may be
                // null after removal.
                if(isAdded()){
                    Toast.makeText(getActivity(), "Update failed!! Try again..", Toast.LENGTH_SHORT).show();
                }
            }
        }, params);

        // DefaultRetryPolicy adds timeout × 1.5 on each retry, giving timeouts of 30 s, 75 s,
        // 187.5 s and 468.75 s across up to four attempts.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }
	
}
