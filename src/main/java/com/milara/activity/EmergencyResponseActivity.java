/*
 * Shows the response screen for an emergency push. It reads the INTENT_GCM_DATA bundle from the
 * launching intent and builds a MapFragment from three values: the responder's current position,
 * the emergency position parsed from string coordinates, and the sender's mobile number. The map
 * is shown only when the button is pressed.
 */
package com.milara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;
import com.milara.R;
import com.milara.fragment.map.MapFragment;

public class EmergencyResponseActivity extends AppCompatActivity {

    Button mEmergencyResponse;
    MapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergencyresponse);
        LatLng currentLocation;
        LatLng emergencyLocation;
        double emergencyLocnLat;
        double emergencyLocnLong;
        String userMobile;
        // The INTENT_GCM_DATA bundle must be present. Without it, getBundleExtra returns null and
        // onCreate throws.
        currentLocation = getIntent().getBundleExtra("INTENT_GCM_DATA").getParcelable("DATA_CURRENT_LATLNG");
        // The coordinates arrive as strings. A missing or non-numeric value makes Double.valueOf
        // throw, and the screen never opens.
        emergencyLocnLat = Double.valueOf(getIntent().getBundleExtra("INTENT_GCM_DATA").getString("qstnLocLat"));
        emergencyLocnLong = Double.valueOf(getIntent().getBundleExtra("INTENT_GCM_DATA").getString("qstnLocLong"));
        emergencyLocation = new LatLng(emergencyLocnLat, emergencyLocnLong);
        userMobile = getIntent().getBundleExtra("INTENT_GCM_DATA").getString("userMobile");
        mEmergencyResponse = (Button) findViewById(R.id.emergency_response);
        mapFragment = MapFragment.newInstance(currentLocation, emergencyLocation, userMobile);
        mEmergencyResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment();
            }
        });
    }

    public void changeFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mapFragment).commit();
        // Disabling the button keeps later presses from committing the same fragment again.
        mEmergencyResponse.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // changeFragment never adds to the back stack, so super finishes this activity.
        // MainActivity is then started, so Back always ends on the main screen.
        super.onBackPressed();
            Intent i = new Intent(EmergencyResponseActivity.this, MainActivity.class);
            startActivity(i);
            finish();
    }
}
