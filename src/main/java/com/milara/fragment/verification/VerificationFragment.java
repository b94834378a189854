/*
 * Runs the first step of mobile-number verification. The user enters a number, the button posts it
 * to the OTP endpoint, and on a good reply the returned code and number go to a new OtpFragment
 * that the host LoginActivity swaps in. The button is disabled while a request is pending and
 * re-enabled when the request fails or the server refuses it, so repeated taps cannot queue extra
 * requests. As in OtpFragment, handling that touches the activity is gated on isActivityAttached,
 * which onAttach and onDetach maintain.
 */
package com.milara.fragment.verification;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.activity.LoginActivity;
import com.milara.dto.OtpResponse;
import com.milara.dto.UserDetails;
import com.milara.dto.WebResponseWrapper;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;

public class VerificationFragment extends Fragment {

    LoginActivity mActivity;
    PreferenceManager preferenceManager;
    Button mSendMobileNoButton;
    EditText mMobileNoEditText;
    boolean isActivityAttached = false;

    /**
     * The arguments bundle stays empty; the number comes from the text field instead.
     */
    public static VerificationFragment newInstance() {
        Bundle args = new Bundle();
        VerificationFragment fragment = new VerificationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification, null, false);
        preferenceManager = new PreferenceManager(getContext());

        mMobileNoEditText = (EditText) view.findViewById(R.id.phonenumber);
        mSendMobileNoButton = (Button) view.findViewById(R.id.verifyph);

        mSendMobileNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSendMobileNoButton.setEnabled(false);

                // The number is sent as typed, without trimming or validation; OtpFragment trims
                // its copy later.
                final String mobileNumber = mMobileNoEditText.getText().toString();
                sendOtp(UrlConstants.URL_GETOTP, mobileNumber);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isActivityAttached = true;
        mActivity = (LoginActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isActivityAttached = false;
    }

    /**
     * mobileNumber is final so the response callback can hand it to OtpFragment.newInstance.
     */
    public void sendOtp(String url, final String mobileNumber) {

        UserDetails user = new UserDetails();
        user.setUserMobile(mobileNumber);
        String params = AppConstants.getGson().toJson(user);

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Extract response and get otp
                        Type responseType = new TypeToken<WebResponseWrapper<OtpResponse>>() {
                        }.getType();
                        WebResponseWrapper<OtpResponse> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        String status = webResponse.getStatus();
                        OtpResponse otpResponse = webResponse.getResponse();
                        // A non-OK status (compared in upper case) and an inner NUMBER_EXISTS both
                        // keep the user on this screen with the button enabled again. Any other OK
                        // reply moves the flow to the OTP screen with the returned code.
                        if (isActivityAttached) {
                            if (!"OK".equals(status.toUpperCase())) {
                                Toast.makeText(mActivity, "Whoops! Something's wrong. Please try again", Toast.LENGTH_SHORT).show();
                                mSendMobileNoButton.setEnabled(true);
                            } else if ("NUMBER_EXISTS".equals(otpResponse.getStatus())) {
                                Toast.makeText(mActivity, "Number already registered", Toast.LENGTH_SHORT).show();
                                mSendMobileNoButton.setEnabled(true);
                            } else {
                                String otp = otpResponse.getOtp();
                                Fragment otpFragment = OtpFragment.newInstance(otp, mobileNumber);
                                mActivity.replaceFragment(R.id.fragment_container, otpFragment);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The button is re-enabled outside the attached check, so this happens on
                        // every network error.
                        if (isActivityAttached) {
                            Toast.makeText(getContext(), "Unable to send request", Toast.LENGTH_SHORT).show();
                        }
                        mSendMobileNoButton.setEnabled(true);
                    }
                }, params);

        // Same retry policy as the OTP screen: a 30 s first timeout, up to 3 retries, and a
        // backoff multiplier of 1.5.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);

        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }
}
