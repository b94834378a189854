/*
 * Pre-fills the name and description from preferences, then posts the edited values as a
 * UserAttrib through the shared Volley queue. The values are written back to preferences only
 * after the server replies successfully. isActivityAttached, kept by onAttach and onDetach,
 * decides whether a late reply may still touch the UI; the preferences are updated either way.
 * After a successful post, onUserDescPosted reads USER_LOGINSTATE to pick the next fragment in the
 * hosting activity.
 */
package com.milara.fragment;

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
import com.milara.activity.LoginActivity;
import com.milara.dto.UserAttrib;
import com.milara.dto.WebResponseWrapper;
import com.milara.fragment.categories.CategoriesFragment;
import com.milara.fragment.verification.VerificationFragment;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;

/**
 * Name and description step. In the login flow a FIRSTLOGIN user (no mobile number yet) goes on to
 * mobile verification, any other user on to the categories step.
 */
public class UserDescriptionFragment extends Fragment {

    private static final String TAG = UserDescriptionFragment.class.getSimpleName();

    Activity mActivity;
    PreferenceManager preferenceManager;
    EditText mUserNameEditText;
    EditText mUserDescEditText;
    Button mSubmitButton;
    /**
     * Starts false and is true only between onAttach and onDetach, so replies that arrive after
     * the fragment leaves skip the toast and the navigation.
     */
    boolean isActivityAttached = false;

    public static UserDescriptionFragment newInstance(String calledFrom) {
        Bundle args = new Bundle();
        UserDescriptionFragment fragment = new UserDescriptionFragment();
        // The caller tag is kept in the arguments bundle, so it survives the fragment being
        // recreated.
        args.putString("FRAGMENT_CALLED_FROM", calledFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userdesc, null, false);
        preferenceManager = new PreferenceManager(getContext());

        mUserNameEditText = (EditText) view.findViewById(R.id.userdesc_name);
        mUserDescEditText = (EditText) view.findViewById(R.id.userdesc_desc);
        mSubmitButton = (Button) view.findViewById(R.id.userdesc_submit);

        // Shows what was last saved, so a returning user edits the stored values instead of
        // starting from empty fields.
        mUserNameEditText.setText(preferenceManager.getString("USER_NAME"));
        mUserDescEditText.setText(preferenceManager.getString("USER_DESC"));

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mUserNameEditText.getText().toString().trim();
                String userDesc = mUserDescEditText.getText().toString().trim();
                // Only the name is required; an empty description is posted as an empty string.
                if ("".equals(userName)) {
                    Toast.makeText(getContext(), "Please enter your name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stays disabled until the reply, so a second tap cannot send a duplicate post;
                // only the error path enables it again.
                mSubmitButton.setEnabled(false);
                AppConstants.hideSoftKeyboard(getActivity());
                postUserDescTask(UrlConstants.URL_POSTUSERDESC, userName, userDesc);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isActivityAttached = true;
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isActivityAttached = false;
    }

    public void postUserDescTask(String url, final String userName, final String userDesc) {
        UserAttrib userAttrib = new UserAttrib();
        userAttrib.setUserattribId(preferenceManager.getInt("USER_ATTRIB_ID"));
        userAttrib.setUserI(preferenceManager.getInt("USER_ID"));
        userAttrib.setUserName(userName);
        userAttrib.setUserDesc(userDesc);
        String params = AppConstants.getGson().toJson(userAttrib);

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type responseType = new TypeToken<WebResponseWrapper<Integer>>() {
                        }.getType();
                        WebResponseWrapper<Integer> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        Log.d(TAG, "postUserDesc: " + webResponse.getResponse());

                        // Saved only after a successful response, and regardless of attachment,
                        // since writing preferences needs no view.
                        preferenceManager.putString("USER_NAME", userName);
                        preferenceManager.putString("USER_DESC", userDesc);
                        if (isActivityAttached) {
                            Toast.makeText(getContext(), "Details updated!!", Toast.LENGTH_SHORT).show();
                            onUserDescPosted();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        // isAdded is checked because the button and the context belong to a
                        // fragment that may already be gone when the error arrives.
                        if (isAdded()) {
                            mSubmitButton.setEnabled(true);
                            Toast.makeText(getContext(), "Update failed!! Try again..", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, params);

        int socketTimeout = 30000;// 30 seconds
        // The first timeout is 30 s, with up to 3 retries, and each timeout grows by 1.5 times
        // itself. That gives 30, 75, 187.5 and 468.75 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Next login step: a user without a verified mobile number verifies it first (the OTP step
     * then comes back here as NONAME); everyone else picks categories.
     */
    protected void onUserDescPosted() {
        // Precondition: the host is a LoginActivity; any other activity makes this cast throw
        // ClassCastException.
        LoginActivity loginActivity = (LoginActivity) mActivity;
        // USER_LOGINSTATE is not changed on this branch.
        if ("LOGINSTATE_FIRSTLOGIN".equals(preferenceManager.getString("USER_LOGINSTATE"))) {
            loginActivity.replaceFragment(R.id.fragment_container, VerificationFragment.newInstance());
        } else {
            // Any state other than FIRSTLOGIN, including a missing one, takes this branch. The new
            // state is recorded before navigating, so the stored value already matches the
            // categories step when it opens.
            preferenceManager.putString("USER_LOGINSTATE", "LOGINSTATE_NOCATG");
            loginActivity.replaceFragment(R.id.fragment_container, CategoriesFragment.newInstance());
        }
    }
}
