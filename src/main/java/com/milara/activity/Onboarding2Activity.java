/*
 * A single-screen activity with one button; all of its behaviour sits in the click listener set up
 * in onCreate.
 */
package com.milara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.milara.R;

/**
 * Second onboarding page, opened by OnboardActivity's start-journey button. Continuing opens
 * LoginActivity, whose sign-in flow ends in MainActivity.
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
                Intent loginIntent = new Intent(Onboarding2Activity.this, LoginActivity.class);
                startActivity(loginIntent);
                // Finishing removes this page from the task, so pressing back in LoginActivity
                // does not return to onboarding.
                finish();
            }
        });
    }
}
