/*
 * Collects free-text feedback and posts it, with the user id stored in preferences, as a JSON body
 * through the application's shared Volley queue. The click handler checks the text, builds a
 * UserIntern and calls postFeedbackTask, whose two listeners share one outcome: a toast, a cleared
 * field and, while the fragment is still attached, a pop of the host's back stack. The submit
 * button is disabled when tapped and is re-enabled only when the text is empty. isActivityAttached
 * and mActivity are set in onAttach and read by the response callbacks.
 */
package com.milara.fragment.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.milara.activity.MainActivity;
import com.milara.dto.FeedbackResponse;
import com.milara.dto.UserIntern;
import com.milara.dto.WebResponseWrapper;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;

/**
 * Hosted only by MainActivity, because onAttach casts its activity to that class.
 */
public class FeedbackFragment extends Fragment {

    private static final String TAG = FeedbackFragment.class.getSimpleName();
    /**
     * Flipped in onAttach and onDetach so that callbacks arriving after the user leaves do not
     * touch the back stack.
     */
    boolean isActivityAttached = false;
    MainActivity mActivity;
    Button submitFeedbackButton;
    EditText feedbackEditText;
    PreferenceManager preferenceManager;

    public static FeedbackFragment newInstance() {
        Bundle args = new Bundle();
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the returned view is not attached to the container here;
        // the fragment manager adds it.
        View view  = inflater.inflate(R.layout.fragment_feedback, null, false);
        preferenceManager = new PreferenceManager(getContext());
        submitFeedbackButton = (Button) view.findViewById(R.id.feedback_submitbutton);
        submitFeedbackButton.setEnabled(true);
        feedbackEditText = (EditText) view.findViewById(R.id.feedback_edittxt);
        submitFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so that repeated taps cannot queue duplicate requests while one
                // is in flight.
                submitFeedbackButton.setEnabled(false);
                String feedback = feedbackEditText.getText().toString();
                int userId = preferenceManager.getInt("USER_ID");
                // getText().toString() does not give null, so in practice only the empty check
                // matters; a text of only spaces is not empty and is sent.
                if (feedback != null && !"".equals(feedback)) {
                    UserIntern userIntern = new UserIntern();
                    userIntern.setFeedback(feedback);
                    userIntern.setUserI(userId);
                    postFeedbackTask(UrlConstants.URL_POSTFEEDBACK, userIntern);
                } else {
                    // Re-enabled only on this path; after a send the button stays disabled and the
                    // fragment is expected to be popped.
                    submitFeedbackButton.setEnabled(true);
                    Toast.makeText(getActivity(), "Please give a feedback..", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isActivityAttached = true;
        // Throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        isActivityAttached = false;
    }

    public void postFeedbackTask(String url, final UserIntern userIntern) {
        // The whole UserIntern is serialized to JSON and passed as the request body.
        String params = AppConstants.getGson().toJson(userIntern);
        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An anonymous TypeToken subclass keeps the generic type argument, which
                        // Gson needs to build WebResponseWrapper<FeedbackResponse> despite
                        // erasure.
                        Type type = new TypeToken<WebResponseWrapper<FeedbackResponse>>() {
                        }.getType();
                        WebResponseWrapper<FeedbackResponse> feedbackResponseWrapper = AppConstants.getGson().fromJson(response, type);
                        // The response can arrive after the fragment has left its activity, so the
                        // toast is skipped when getActivity() returns null.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Thanks for the feedback!!", Toast.LENGTH_SHORT).show();
                        feedbackEditText.setText("");
                        // Popping uses the MainActivity reference saved in onAttach, and only
                        // while still attached.
                        if(isActivityAttached)
                            mActivity.getSupportFragmentManager().popBackStack();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Unable to feedback", Toast.LENGTH_SHORT).show();
                        // Failure ends the same way as success: the text is cleared and the screen
                        // is closed, so the user must reopen it to try again.
                        feedbackEditText.setText("");
                        if(isActivityAttached)
                            getActivity().getSupportFragmentManager().popBackStack();
                    }
                }, params
        );
        int socketTimeout = 30000;// 30 seconds
        // Zero retries means the POST is attempted once and fails after 30 seconds without a
        // reply; the 1.5 backoff multiplier only affects retries.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                1.5F);
        strRequest.setRetryPolicy(policy);
        // Caching is disabled so that each submission goes to the server.
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);

    }
}
