/*
 * Runs the second step of mobile-number verification. It holds the one-time code passed in by the
 * caller and accepts a matching code, either typed by the user or read from an incoming SMS, then
 * posts the mobile number to the server. The view setup registers an SMS broadcast receiver whose
 * callback, like the verify button, feeds onOtpReceived. On a match that method saves a login
 * state, starts postMobileNoTask and unregisters the receiver; onDestroyView also unregisters it
 * if it is still set. The resend button asks for a fresh code, which replaces the stored one, and
 * network replies touch the activity only while the fragment is attached.
 */
package com.milara.fragment.verification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.util.Log;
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

public class OtpFragment extends Fragment {
    private static final String TAG = OtpFragment.class.getSimpleName();

    LoginActivity mActivity;
    PreferenceManager preferenceManager;
    EditText mOtpEditText;
    Button mVerifyCodeButton;
    Button mResendButton;
    /**
     * mOtp is the value every candidate code is compared against; it starts from the arguments and
     * is overwritten when a resend succeeds.
     */
    String mOtp, mMobileNumber;
    /**
     * Set in onAttach and cleared in onDetach; the response callbacks check it so they skip UI
     * work once the fragment has left the activity.
     */
    boolean isActivityAttached = false;
    ProgressDialog mProgressDialog;
    IntentFilter mIntentFilter;
    /**
     * Non-null only while registered, since unregisterSmsListener nulls it after unregistering.
     */
    SmsListener mSmsListener;

    /**
     * The code and number go into the arguments bundle under the keys that onCreateView reads
     * back, so both must be non-null for the trim calls there.
     */
    public static OtpFragment newInstance(String otp, String mobileNumber) {
        Bundle args = new Bundle();
        args.putString("DATA_OTP", otp);
        args.putString("DATA_MOBILENUMBER", mobileNumber);

        OtpFragment fragment = new OtpFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otpverify, null, false);
        preferenceManager = new PreferenceManager(getContext());

        mOtpEditText = (EditText) view.findViewById(R.id.otp);
        mVerifyCodeButton = (Button) view.findViewById(R.id.otp_verifycode);
        mResendButton = (Button) view.findViewById(R.id.otp_resendcode);

        // The receiver is registered on the host activity rather than the fragment, so it has to
        // be unregistered through getActivity() before the view is gone.
        mSmsListener = new SmsListener(this);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(mSmsListener, mIntentFilter);

        mVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = mOtpEditText.getText().toString();
                onOtpReceived(otp);
            }
        });

        mResendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtp(UrlConstants.URL_GETOTP, mMobileNumber);
            }
        });

        // Trimming both arguments keeps stray surrounding spaces from breaking the exact
        // comparison in onOtpReceived.
        mOtp = getArguments().getString("DATA_OTP").trim();
        mMobileNumber = getArguments().getString("DATA_MOBILENUMBER").trim();

        return view;
    }

    /**
     * Compares with plain equals, so whitespace and case matter: a typed "1234 " does not match
     * "1234". On a match it records the login state, puts the code into the field so one taken
     * from an SMS becomes visible, posts the number and stops listening for SMS. A mismatch does
     * nothing and shows no message.
     */
    private void onOtpReceived(String otp) {
        if (otp.equals(mOtp)) {
            preferenceManager.putString("USER_LOGINSTATE", "LOGINSTATE_NONAME");
            mOtpEditText.setText(otp);
            postMobileNoTask(UrlConstants.URL_POSTMOBILENO, mMobileNumber);

            // unregister broadcast receiver
            unregisterSmsListener();
        }
    }

    /**
     * The null check means the receiver is unregistered at most once, whether this runs after a
     * match or from onDestroyView.
     */
    private void unregisterSmsListener() {
        if (mSmsListener != null) {
            getActivity().unregisterReceiver(mSmsListener);
            mSmsListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterSmsListener();
    }

    /**
     * Requests a new code for the number. On success it only swaps mOtp for the returned code and
     * leaves the screen as it is.
     */
    public void sendOtp(String url, String mobileNumber) {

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
                        // An OK wrapper whose inner status is NUMBER_EXISTS counts as a refusal;
                        // any other OK reply stores the new code, so the next comparison uses it.
                        // The outer status is compared in upper case, so "ok" also passes.
                        if (isActivityAttached) {
                            if (!"OK".equals(status.toUpperCase())) {
                                Toast.makeText(mActivity, "Whoops! Something's wrong. Please try again", Toast.LENGTH_SHORT).show();
                            } else if ("NUMBER_EXISTS".equals(otpResponse.getStatus())) {
                                Toast.makeText(mActivity, "Number already registered", Toast.LENGTH_SHORT).show();
                            } else {
                                preferenceManager.putString("USER_LOGINSTATE", "LOGINSTATE_NONAME");
                                mOtp = otpResponse.getOtp();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getContext(), "Unable to send request", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, params);

        // Volley adds backoff times the current timeout on each of up to 3 retries, so the timeout
        // goes 30 s, then 75 s, then 187.5 s.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);

        MilaraApplication.getInstance().addToRequestQueue(strRequest);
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
     * Posts the stored user id with the verified number and expects an Integer in the reply
     * wrapper. A null wrapper, a non-OK status and a missing value all end in the same failure
     * toast. On success the number is saved to preferences even when detached, but the activity is
     * told to move on only while attached.
     */
    public void postMobileNoTask(String url, String mobileNumber) {

        UserDetails user = new UserDetails();
        int userId = preferenceManager.getInt("USER_ID");
        user.setUserId(userId);
        user.setUserMobile(mobileNumber);
        String params = AppConstants.getGson().toJson(user);

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Type responseType = new TypeToken<WebResponseWrapper<Integer>>() {
                        }.getType();
                        WebResponseWrapper<Integer> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        if (webResponse == null || !"OK".equalsIgnoreCase(webResponse.getStatus()) || webResponse.getResponse() == null) {
                            if (isAdded()) {
                                Toast.makeText(getContext(), "Unable to update", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        int id = webResponse.getResponse();
                        preferenceManager.putString("USER_MOBILE", mMobileNumber);
                        if (isActivityAttached) {
                            Toast.makeText(getContext(), "Details added successfully!", Toast.LENGTH_SHORT).show();
                            mActivity.moveOn("LOGINSTATE_NONAME");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        if (isAdded()) {
                            Toast.makeText(getContext(), "Unable to update", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, params);

        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        // Caching is turned off so this post always goes to the server instead of being answered
        // from a cached reply.
        strRequest.setShouldCache(false);

        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Static with a no-argument constructor so the system can instantiate it; only an instance
     * built with a fragment has a listener to notify.
     */
    public static class SmsListener extends BroadcastReceiver {
        private OtpFragment listener;

        public SmsListener() {
        }

        public SmsListener(OtpFragment mOtpFragment) {
            this.listener = mOtpFragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Each pdu is one raw SMS segment and is decoded and checked on its own.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {

                        // From API 23 the format extra is passed so the segment is decoded with
                        // the right encoding.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            String format = bundle.getString("format");
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                        } else {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }

                        String msgFrom = msgs[i].getOriginatingAddress();
                        String msgBody = msgs[i].getMessageBody();

                        // Only messages whose sender address contains the fixed string and whose
                        // body holds an "=" are used. The code is the text between the first and
                        // second "=", trimmed: the body "code = 4821" splits into "code " and "
                        // 4821", giving "4821".
                        if (msgFrom.contains("040321") && msgBody.contains("=")) {
                            // extract code from the text after "="
                            String otp = msgBody.split("=")[1].trim();

                            listener.onOtpReceived(otp);
                        }
                    }
                }
            }
        }
    }

}
