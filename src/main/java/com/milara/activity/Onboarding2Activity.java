package com.milara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.milara.R;

/**
 * Second onboarding page, opened by OnboardActivity's start-journey button. Continuing opens
 * MainActivity, which sends a user without a login state on to LoginActivity.
 */
public class Onboarding2Activity extends Activity {

    private Button mContinueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding2);

        mContinueButton = (Button) findViewById(R.id.btn_onboard_continue);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(Onboarding2Activity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }
}
