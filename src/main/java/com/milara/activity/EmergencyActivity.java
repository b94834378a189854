/*
 * Shows a five-second countdown as soon as the screen opens and, unless the cancel button is
 * pressed first, sends one SMS with the user's name, mobile number, current time and location as
 * JSON. Location arrives asynchronously through locnHandler, which LocationUtils receives in
 * onCreate. The handler writes address and coordinates into fields that constructSmsMessage reads
 * only when the timer finishes. If no fix has arrived by then, the message carries whatever those
 * fields hold: 0.0 for the coordinates and null for the address. onDestroy stops both the timer
 * and any pending location retries.
 */
package com.milara.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.milara.R;
import com.milara.dto.Emergency;
import com.milara.utils.LocationUtils;
import com.milara.utils.PreferenceManager;

import java.util.Date;

public class EmergencyActivity extends AppCompatActivity {

	private CountDownTimer mCountDownTimer;
	// Text View to display the count down
	private TextView mCountDownTextView, mUntilSosSentTextView;
	private Button mCancelTimerButton;

	double mCurrentLocationLat, mCurrentLocationLong;
	String mCurrentAddress;
	PreferenceManager preferenceManager;

	/**
	 * Together with interval, this gives about five ticks one second apart before onFinish sends
	 * the message.
	 */
	private final long startTime = 5000;
	private final long interval = 1 * 1000;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		preferenceManager = new PreferenceManager(getApplicationContext());
		setContentView(R.layout.activity_emergency);

		new LocationUtils(EmergencyActivity.this).handleCurrentLocation(locnHandler);

		mCancelTimerButton = (Button) findViewById(R.id.emergency_cancel);
		mCancelTimerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling before finish keeps onFinish from firing and sending the SMS after
				// the user has backed out.
				mCountDownTimer.cancel();
				finish();
			}
		});
		mCountDownTextView = (TextView) findViewById(R.id.countdown);
		mUntilSosSentTextView = (TextView) findViewById(R.id.countdown_sending);
		mCountDownTimer = new MyCountDownTimer(startTime, interval);
		// Appends "5" (5000 / 1000) to the label text from the layout; the first onTick replaces
		// the whole text.
		mCountDownTextView.setText(mCountDownTextView.getText() + String.valueOf(startTime / 1000));
		mCountDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen (e.g. with the Back key) stops the countdown and the location retries.
		mCountDownTimer.cancel();
		// Drops retry runnables still queued by locnHandler, so no new location request starts
		// after the activity is gone.
		locnHandler.removeCallbacksAndMessages(null);
	}

	protected void sendSMS() {

		String smsMessage = constructSmsMessage();
		try {
			String toPhoneNumber = "05550100000";
			SmsManager smsManager = SmsManager.getDefault();
			String SENT = "SMS_SENT";
			// The send result is reported through a broadcast with action SMS_SENT. Request code 0
			// and flags 0 mean repeated calls reuse the same pending intent.
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
					new Intent(SENT), 0);
			// Only exceptions thrown by this call land in the catch block. A later delivery
			// failure is reported through sentPI instead.
			smsManager.sendTextMessage(toPhoneNumber, null, smsMessage, sentPI, null);
			mCountDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
			mCountDownTextView.setText("SOS SENT");
			mUntilSosSentTextView.setText("");
			// The button keeps its cancel listener, so pressing BACK cancels the already finished
			// timer, which does nothing, and closes the screen.
			mCancelTimerButton.setText("BACK");


		} catch (Exception e) {
			mCountDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
			mCountDownTextView.setText("FAILED!");
		}
	}

	private String constructSmsMessage() {

		StringBuffer smsBody = new StringBuffer();
		smsBody.append("http://www.google.com/maps/place/");
		smsBody.append(mCurrentLocationLat);
		smsBody.append(",");
		smsBody.append(mCurrentLocationLong);
		int userId = preferenceManager.getInt("USER_ID");
		String userName = preferenceManager.getString("USER_NAME");
		String userMobile = preferenceManager.getString("USER_MOBILE");
		// Milliseconds since the epoch at the moment the message is built, not when the countdown
		// started.
		long time = new Date().getTime();
		Emergency emergencyInfo = new Emergency(userName,userMobile,time,mCurrentAddress,mCurrentLocationLat,mCurrentLocationLong);
		Gson gson = new Gson();
		String emergencyInfoJson = gson.toJson(emergencyInfo);
		return "XNK9Q " + emergencyInfoJson;
	}

	Handler locnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			mCurrentAddress = bundle.getString("DATA_ADDRESS");
			mCurrentLocationLat = bundle.getDouble("DATA_LATITUDE");
			mCurrentLocationLong = bundle.getDouble("DATA_LONGITUDE");
			// Treats a zero latitude or longitude as "no fix yet" and asks again after 1000 ms.
			// Each zero reply schedules another request, so retries go on until a non-zero pair
			// arrives or onDestroy removes them.
			if (mCurrentLocationLat == 0 || mCurrentLocationLong == 0) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						new LocationUtils(EmergencyActivity.this).handleCurrentLocation(locnHandler);
					}
				}, 1000);
			}


		}
	};

	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// on finishing the timer sending sos
			sendSMS();
		}

		/**
		 * Integer division truncates, so 4999 ms shows as 4.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// update the count down text view

			mCountDownTextView.setText("" + millisUntilFinished / 1000);
		}

	}
}
