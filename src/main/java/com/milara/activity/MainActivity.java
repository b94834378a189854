/*
 * Main screen. On creation it subscribes to the default topics and, if Play Services is usable,
 * registers with GCM; both go through GcmIntentService. It then sets up the drawer and shows the
 * tutorial overlay on first run. Next it either opens a MapFragment for an emergency push carried
 * in INTENT_GCM_DATA, or shows the feed container, sending users with no stored login state to
 * LoginActivity. Every touch passes through dispatchTouchEvent to a gesture detector, so a long
 * press anywhere starts EmergencyActivity. feedRefreshRequest, set from outside, is read on each
 * back stack change to refresh feed tabs when the container shows again.
 */
package com.milara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.milara.R;
import com.milara.adapter.OverlayPagerAdapter;
import com.milara.dialog.CongratsAlertDialog;
import com.milara.fragment.feeds.FeedContainerFragment;
import com.milara.fragment.feeds.FeedFragment;
import com.milara.fragment.map.MapFragment;
import com.milara.gcm.GcmIntentService;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;

public class MainActivity extends DrawerActivity {

	private String TAG = MainActivity.class.getSimpleName();
	PreferenceManager preferenceManager;
	int userId;

	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private BroadcastReceiver mRegistrationBroadcastReceiver;
	MapFragment mapFragment;
	LatLng currentLocation;
	LatLng emergencyLocation;
	double emergencyLocnLat;
	double emergencyLocnLong;
	String userMobile;
	/**
	 * The back stack listener checks for "LOCATION_REFRESH" and "CATEGORY_REFRESH". It only reads
	 * this value, so once set it applies to every later change that brings the feed container
	 * back.
	 */
	private String feedRefreshRequest = "NO_REFRESH";
	ViewPager viewPager;
	RadioGroup radioGroup;
	OverlayPagerAdapter fragmentPagerAdapter;
	RelativeLayout mOverlayLayout, mSnapOverlay, mSnapMapOverlay
			, mTopLayout1, mMainRelativeLayout;
	LinearLayout mLinearLayout;
	TextView mSkipTextView, mNextTextView;
	View topLevelLayout;




	/**
	 * Must be called before the fragment pops back to the feed container; the refresh is applied
	 * only inside the back stack listener.
	 */
	public void setFeedRefreshRequest(String feedRefreshRequest) {
		this.feedRefreshRequest = feedRefreshRequest;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "Inside onCreate Method");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferenceManager = new PreferenceManager(getApplicationContext());
		userId = preferenceManager.getInt("USER_ID");
		topLevelLayout = findViewById(R.id.top_layout);
		mOverlayLayout = (RelativeLayout) findViewById(R.id.overlay_layout);
		// Runs before the Play Services check, so the subscribe request is sent even on a device
		// that fails it.
		subscribeToTopic();

		// Setting up the drawer at the top
		setupDrawer();
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// checking for type intent filter
				if (intent.getAction().equals("registrationComplete")) {
					// gcm successfully registered

				} else if (intent.getAction().equals("sentTokenToServer")) {
					// gcm registration id is stored on the server


				} else if (intent.getAction().equals("pushNotification")) {
					// new push notification is received


				}
			}
		};

		// Checking GCM registration
		if (checkPlayServices())
			registerGCM();
		// hasRunBefore returns true when the flag was already set. So on later runs both
		// layouts are hidden, while on the first run the method itself shows the tutorial overlay
		// and stores the flag.
		if (hasRunBefore()) {
			// Reached only on later runs; on a first run hasRunBefore has already set both layouts
			// itself.
			topLevelLayout.setVisibility(View.INVISIBLE);
			mOverlayLayout.setVisibility(View.INVISIBLE);
		}
		// An emergency push opens straight onto the map and skips the login check. The same
		// extraction runs again in onResume.
		if (getIntent().hasExtra("INTENT_GCM_DATA")) {
			currentLocation = getIntent().getBundleExtra("INTENT_GCM_DATA").getParcelable("DATA_CURRENT_LATLNG");
			emergencyLocnLat = Double.valueOf(getIntent().getBundleExtra("INTENT_GCM_DATA").getString("qstnLocLat"));
			emergencyLocnLong = Double.valueOf(getIntent().getBundleExtra("INTENT_GCM_DATA").getString("qstnLocLong"));
			emergencyLocation = new LatLng(emergencyLocnLat, emergencyLocnLong);
			userMobile = getIntent().getBundleExtra("INTENT_GCM_DATA").getString("userMobile");
			mapFragment = MapFragment.newInstance(currentLocation, emergencyLocation, userMobile);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mapFragment).commit();
		} else {
			// Only the presence of USER_LOGINSTATE is checked here, not USER_ID as in isLoggedin.
			// The return skips the rest of setup, since the activity is finishing.
			if (preferenceManager.getString("USER_LOGINSTATE") == null) {
				Toast.makeText(getApplicationContext(), "Please login", Toast.LENGTH_LONG).show();
				Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(loginIntent);
				finish();
				return;
			} else {
				// currentFragment is not declared in this class; changeFragment also updates it.
				currentFragment = FeedContainerFragment.newInstance();
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, currentFragment).commit();
			}
		}

		// Runs after every push or pop. Only when the feed container is back on top does it reset
		// the title and apply the pending refresh.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if (currentFrag instanceof FeedContainerFragment) {
					setTitle("Milara");
					FeedFragment fragment;
					if ("LOCATION_REFRESH".equals(feedRefreshRequest)) {
						// Entry 1 of the container's list gets a full refresh for a location
						// change; a category change below refreshes entries 0 and 1.
						fragment = ((FeedContainerFragment) currentFrag).mFragmentList.get(1);
						fragment.updateFeeds("FULL_REFRESH");
					}

					if ("CATEGORY_REFRESH".equals(feedRefreshRequest)) {
						FeedFragment nearmeFragment = ((FeedContainerFragment) currentFrag).mFragmentList.get(0);
						FeedFragment homeFragment = ((FeedContainerFragment) currentFrag).mFragmentList.get(1);
						nearmeFragment.updateFeeds("FULL_REFRESH");
						homeFragment.updateFeeds("FULL_REFRESH");
					}

				}
			}
		});
		// Created after the early return above, so it exists only when setup goes on past the
		// login check.
		mGestureDetectorCompat = new GestureDetectorCompat(this, mOnGuestureListener);
		mSkipTextView = (TextView) findViewById(R.id.tv_skip);

		mSkipTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows topLevelLayout. On a first run, hasRunBefore gave it a click listener that
				// hides it again and opens the congrats dialog.
				mOverlayLayout.setVisibility(View.INVISIBLE);
				topLevelLayout.setVisibility(View.VISIBLE);
			}
		});

		mNextTextView = (TextView) findViewById(R.id.tv_next);
		viewPager = (ViewPager) findViewById(R.id.overlayPager);
		radioGroup = (RadioGroup) findViewById(R.id.overlay_radio_group);
		fragmentPagerAdapter = new OverlayPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fragmentPagerAdapter);
		// Keeps the three-button indicator in step with the pager. Positions 0 to 2 map to
		// radioButton1 to radioButton3; any other position leaves the selection unchanged.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


			}

			//when the view overlay pager has changes a page , the indicator should also change
			public void onPageSelected(int position) {

				switch (position) {
					case 0:
						radioGroup.check(R.id.radioButton1);
						break;
					case 1:
						radioGroup.check(R.id.radioButton2);
						break;
					case 2:
						radioGroup.check(R.id.radioButton3);
						break;
					default:
						break;
				}
			}

			// Pager has changed state
			public void onPageScrollStateChanged(int state) {

			}
		});

	}




	/**
	 * Handling gesture
	 */
	private GestureDetectorCompat mGestureDetectorCompat;
	/**
	 * A long press anywhere starts EmergencyActivity with a fade transition.
	 */
	private GestureDetector.SimpleOnGestureListener mOnGuestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public void onLongPress(MotionEvent event) {
			Intent i = new Intent(MainActivity.this, EmergencyActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity);
			Log.i(TAG, "onLongPress");
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored and the event is always passed on, so child views still
		// receive every touch while long presses are watched.
		mGestureDetectorCompat.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// Registering with GCM and obtaining the gcm registration id
	private void registerGCM() {
		Intent intent = new Intent(this, GcmIntentService.class);
		intent.putExtra("key", "register");
		startService(intent);
	}

	/**
	 * Returns true only on SUCCESS. For a user-resolvable error it shows the Play Services dialog
	 * and keeps the activity open; for any other error it finishes. Both failure paths skip
	 * registerGCM.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i(TAG, "This device is not supported. Google Play Services not installed!");
				Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Subscribing to default Topics
	 */
	private void subscribeToTopic() {
		Intent intent = new Intent(this, GcmIntentService.class);
		intent.putExtra("key", "subscribe");
		// Sends the whole default topic list in one subscribe request.
		intent.putExtra("topic", AppConstants.DEFAULT_TOPICS_LIST);
		startService(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent matters because onResume, which follows, reads getIntent().
		// A second emergency push delivered to a running activity therefore opens its own map.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// register GCM registration complete receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));

		// register new push message receiver
		// by doing this, the activity will be notified each time a new message arrives
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("pushNotification"));

		// Rebuilds the map from the current intent each time the activity resumes while the extra
		// is present.
		if (getIntent().hasExtra("INTENT_GCM_DATA")) {
			currentLocation = getIntent().getBundleExtra("INTENT_GCM_DATA").getParcelable("DATA_CURRENT_LATLNG");
			emergencyLocnLat = Double.valueOf(getIntent().getBundleExtra("INTENT_GCM_DATA").getString("qstnLocLat"));
			emergencyLocnLong = Double.valueOf(getIntent().getBundleExtra("INTENT_GCM_DATA").getString("qstnLocLong"));
			emergencyLocation = new LatLng(emergencyLocnLat, emergencyLocnLong);
			userMobile = getIntent().getBundleExtra("INTENT_GCM_DATA").getString("userMobile");
			mapFragment = MapFragment.newInstance(currentLocation, emergencyLocation, userMobile);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mapFragment).commit();
		}
	}

	@Override
	protected void onPause() {
		// One call removes the receiver for both filters registered in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	public boolean isLoggedin() {
		// Only checks that USER_ID is stored, not what its value is.
		return preferenceManager.contains("USER_ID");
	}

	public void changeFragment(int viewId, Fragment fragment) {

		// Uses add rather than replace, so the previous fragment stays underneath. The back stack
		// entry lets onBackPressed pop back to it.
		getSupportFragmentManager().beginTransaction().add(viewId, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
		currentFragment = fragment;
	}

	@Override
	public void onBackPressed() {

		// Back pops a fragment if one is on the back stack. Otherwise it sends the user to the
		// home screen instead of finishing, so this activity stays alive.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			setTitle("Milara");
		}
	}

	/**
	 * getPreferences uses a file private to this activity class. This "RanBefore" flag is
	 * therefore separate from the one OnboardActivity keeps under the same key.
	 */
	private boolean hasRunBefore() {
		SharedPreferences prefrences = getPreferences(MODE_PRIVATE);

		boolean ranBefore = prefrences.getBoolean("RanBefore", false);
		if (!ranBefore) {
			// first time
			SharedPreferences.Editor editor = prefrences.edit();
			editor.putBoolean("RanBefore", true);
			// commit writes synchronously, so the flag is stored before the overlay is shown.
			editor.commit();
			mOverlayLayout.setVisibility(View.VISIBLE);
			topLevelLayout.setVisibility(View.INVISIBLE);
			topLevelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topLevelLayout.setVisibility(View.INVISIBLE);
					showCongratsDialog();
				}
			});

		}
		return ranBefore;
	}
/**
 * Uses the framework fragment manager rather than the support manager used for the other fragments
 * in this class.
 */
public void showCongratsDialog(){

	android.app.FragmentManager fm = getFragmentManager();
	CongratsAlertDialog dialog = CongratsAlertDialog.newInstance();
	dialog.setStyle(android.app.DialogFragment.STYLE_NO_TITLE, 0);
	dialog.show(fm, "congrats dialog");

	
}




}
