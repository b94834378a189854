/*
 * Welcome screen for first launch. On the first run it shows a button that opens
 * Onboarding2Activity. On any later run it forwards straight to MainActivity and closes itself.
 */
package com.milara.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.milara.R;

public class OnboardActivity extends Activity {


	private Button mStartJourneyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboard);

		mStartJourneyButton = (Button) findViewById(R.id.btn_start_journey);

		// Finishing after starting the next screen removes this one from the back stack.
		mStartJourneyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OnboardActivity.this,Onboarding2Activity.class);
				startActivity(i);
				finish();
			}
		});

		// hasRunBefore is true when this screen has run before; MainActivity is then opened in
		// place of this one.
		if(hasRunBefore()){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The flag is stored on the very first call, before the button is pressed. Leaving this screen
	 * without pressing it still counts as having run.
	 */
	boolean hasRunBefore() {
		SharedPreferences prefrences = getPreferences(MODE_PRIVATE);

		boolean ranBefore = prefrences.getBoolean("RanBefore", false);
		if (!ranBefore) {
			// first time
			SharedPreferences.Editor editor = prefrences.edit();
			editor.putBoolean("RanBefore", true);
			editor.commit();
		}
		return ranBefore;
	}

}
