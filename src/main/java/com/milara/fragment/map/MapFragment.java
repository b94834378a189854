/*
 * Shows the phone number of the person in need and offers two actions on it: opening a route in a
 * maps app and opening the dialer. newInstance packs the two positions and the number into the
 * fragment's arguments, and onCreateView reads them back under the same keys and wires the
 * buttons. Each button builds an Intent that goes through startActivitySafely, so a device without
 * a matching app gets a toast instead of a crash.
 */
package com.milara.fragment.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.milara.R;

/**
 * Shows the way to an emergency: the route button hands both points to the device's maps app,
 * the call button dials the person in need.
 */
public class MapFragment extends Fragment {

    TextView mUserMobileTextView;
    Button mRouteButton, mCallButton;
    LatLng currentLocation, emergencyLocation;
    String userMobile;

    /**
     * Use this instead of the constructor, because onCreateView calls getArguments() without a
     * null check. currentLocation may be null, but emergencyLocation is read unconditionally when
     * the route is built.
     */
    public static MapFragment newInstance(LatLng currentLocation, LatLng emergencyLocation, String userMobile) {
        Bundle args = new Bundle();
        args.putParcelable("DATA_CURRENT_LATLNG", currentLocation);
        args.putParcelable("DATA_EMERGENCY_LATLNG", emergencyLocation);
        args.putString("DATA_USER_MOBILE", userMobile);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, null, false);
        currentLocation = getArguments().getParcelable("DATA_CURRENT_LATLNG");
        emergencyLocation = getArguments().getParcelable("DATA_EMERGENCY_LATLNG");
        userMobile = getArguments().getString("DATA_USER_MOBILE");

        mUserMobileTextView = (TextView) view.findViewById(R.id.map_user_mobile);
        mUserMobileTextView.setText(userMobile);
        mRouteButton = (Button) view.findViewById(R.id.map_route);
        mRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(getDirectionsUrl())));
            }
        });
        mCallButton = (Button) view.findViewById(R.id.map_call);
        mCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only puts the number into the dialer and the user still places the
                // call, so no call permission is needed.
                startActivitySafely(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userMobile)));
            }
        });
        return view;
    }

    /**
     * Directions from the current location to the emergency; with no current location the origin
     * is left empty, so the maps app starts from where the device is.
     */
    private String getDirectionsUrl() {
        StringBuffer url = new StringBuffer();
        url.append("http://www.google.com/maps/dir/");
        if (currentLocation != null) {
            url.append(currentLocation.latitude);
            url.append(",");
            url.append(currentLocation.longitude);
        }
        // The slash is appended even with no origin, so the emergency always stays the second path
        // segment. Example: (1.5, 2.5) to (3.0, 4.0) gives a path ending dir/1.5,2.5/3.0,4.0. With
        // no current location it ends dir//3.0,4.0.
        url.append("/");
        url.append(emergencyLocation.latitude);
        url.append(",");
        url.append(emergencyLocation.longitude);
        return url.toString();
    }

    private void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "No app found to open this.", Toast.LENGTH_SHORT).show();
        }
    }
}
