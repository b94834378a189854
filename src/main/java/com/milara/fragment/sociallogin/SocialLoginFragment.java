/*
 * Runs the social sign-in screen: it inflates a layout with a Facebook button and a Google button,
 * runs whichever provider the user taps, and sends the provider id and email to the backend user
 * lookup. Facebook results come back through the CallbackManager and a Graph "me" request, and
 * Google results through onActivityResult with RC_SIGN_IN. Both paths fill the shared loginDetails
 * map and call getUserTask. getUserTask stores the returned user in preferences through
 * storeSessionData, starts a category download and passes the computed login state to the hosting
 * LoginActivity. onCreateView must call setupFbLogin before setupGoogleLogin, because only
 * setupFbLogin inflates mView.
 */
package com.milara.fragment.sociallogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.activity.LoginActivity;
import com.milara.dto.CategoryMain;
import com.milara.dto.UserDetails;
import com.milara.dto.UserGroupDetails;
import com.milara.dto.WebResponseWrapper;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    LoginManager fbLoginManager;
    private static final String TAG = SocialLoginFragment.class.getSimpleName();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in activity, matched in onActivityResult; Facebook results
     * are not filtered by this code but passed to callbackManager.
     */
    private int RC_SIGN_IN = 100;
    View mView;
    LayoutInflater mLayoutInflater;
    ImageButton fbLoginButton;
    CallbackManager callbackManager;
    /**
     * Fallback display name: storeSessionData saves this field when the server name is empty or
     * equals "helper", so it holds the provider's name when one was read and "helper" otherwise.
     */
    String userName = "helper";
    /**
     * Email from the latest provider response; the Facebook ProfileTracker branch does not set it,
     * so there it keeps whatever value it already had, possibly null.
     */
    String mUserEmail;
    Gson gson = AppConstants.getGson();

    PreferenceManager preferenceManager;
    SpinKitView loadingView;

    /**
     * Shared by both providers and never cleared, so keys from an earlier attempt (for example
     * facebookId) are still sent when a later Google attempt adds googleId.
     */
    HashMap<String, String> loginDetails = new HashMap<>();

    /**
     * Arguments bundle is empty; nothing in this class reads it.
     */
    public static SocialLoginFragment newInstance() {
        Bundle args = new Bundle();
        SocialLoginFragment fragment = new SocialLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is built in onCreateView; connecting here lets getSignInIntent use it, and
        // onStop disconnects it again.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        preferenceManager = new PreferenceManager(getContext());
        // setupFbLogin inflates mView, so it must run before anything else touches the view
        setupFbLogin();
        setupGoogleLogin();
        // The click listeners read loadingView only when tapped, so looking it up after both
        // setups is enough.
        loadingView = (SpinKitView) mView.findViewById(R.id.login_loading);
        loadingView.setIndeterminate(true);
        return mView;
    }

    /**
     * Hides the spinner, then only while still attached casts the host to LoginActivity and passes
     * it the state string from storeSessionData; any other host would throw ClassCastException.
     */
    public void onLoginSuccess(String loginState) {
        loadingView.setVisibility(View.GONE);
        if (isAdded()) {
            ((LoginActivity)getActivity()).moveOn(loginState);
        }
    }

    /**
     * The toast is shown only while attached because getContext is null after detach; the spinner
     * is hidden either way.
     */
    public void onLoginFailed() {
        Log.d(TAG, "Login failed");
        if (isAdded()) {
            Toast.makeText(getContext(), "Login failed", Toast.LENGTH_LONG).show();
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void setupFbLogin() {
        // The SDK is initialised before the CallbackManager and LoginManager are created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        mView = mLayoutInflater.inflate(R.layout.fragment_sociallogin, null, false);
        fbLoginManager = LoginManager.getInstance();

        fbLoginButton = (ImageButton) mView.findViewById(R.id.login_fbbutton);
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                // Passing the fragment makes the Facebook login activity return to this fragment's
                // onActivityResult, which hands the result to callbackManager.
                fbLoginManager.logInWithReadPermissions(SocialLoginFragment.this, Arrays.asList("public_profile", "email"));
            }
        });

        // Runs once the Facebook token is granted; the Graph request then reads name and email
        // before the backend lookup.
        fbLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v(TAG, response.toString());
                                Log.i("facebook response", response.toString());

                                // If the SDK has not loaded the current Profile yet, a
                                // ProfileTracker waits for it; that branch takes the id from the
                                // new profile and does not read the Graph object.
                                if (Profile.getCurrentProfile() == null) {
                                    // wait until the Facebook profile becomes available
                                    mProfileTracker = new ProfileTracker() {
                                        @Override
                                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                                            loginDetails.put("facebookId", newProfile.getId());
                                            loginDetails.put("email", mUserEmail);
                                            getUserTask(UrlConstants.URL_GETUSER,loginDetails);
                                            // Stopping after the first change keeps later profile
                                            // changes from sending the lookup again.
                                            mProfileTracker.stopTracking();
                                        }
                                    };
                                    mProfileTracker.startTracking();
                                } else {
                                    try {

                                        // getString throws JSONException if the field is absent,
                                        // for example when email was not granted; the catch only
                                        // logs, so no lookup is sent and onLoginFailed is not
                                        // called.
                                        userName = object.getString("name");
                                        mUserEmail = object.getString("email");
                                        Profile profile = Profile.getCurrentProfile();
                                        loginDetails.put("facebookId", profile.getId());
                                        loginDetails.put("email", mUserEmail);
                                        getUserTask(UrlConstants.URL_GETUSER,loginDetails);
                                    } catch (JSONException e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Without this field list the "me" response would not include email.
                parameters.putString("fields", "name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancel only hides the spinner, with no toast.
                loadingView.setVisibility(View.GONE);
                Log.i(TAG, "Login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                loadingView.setVisibility(View.GONE);
                Log.d(TAG, "Login failed");
                Toast.makeText(getContext(), "Login failed" + error, Toast.LENGTH_LONG).show();
            }
        });

    }


    private void setupGoogleLogin() {
        // requestEmail is what makes acct.getEmail return the address used in handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mView.findViewById(R.id.login_gbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.login_gbutton) {
                        loadingView.setVisibility(View.VISIBLE);
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        // The result comes back to onActivityResult under RC_SIGN_IN.
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });
    }


    /**
     * Posts the provider ids and email to the user lookup. A reply whose user has a non-zero id is
     * written to preferences and counts as a login; any other reply clears preferences, and a
     * network error leaves them untouched.
     */
    public void getUserTask(String url,Map<String, String> loginDetails) {
        String params = AppConstants.getGson().toJson(loginDetails);
        Log.d("Login Details", loginDetails.toString());
        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type responseType = new TypeToken<WebResponseWrapper<UserDetails>>() {
                        }.getType();
                        WebResponseWrapper<UserDetails> webResponse = null;
                        try {
                            // A non-JSON body leaves webResponse null, which the check below
                            // treats as a failed login.
                            webResponse = AppConstants.getGson().fromJson(response, responseType);
                        } catch (JsonSyntaxException e) {
                            // not JSON: handled below as a failed login
                        }
                        Log.d("Login Response", response);
                        UserDetails userDetails = webResponse == null ? null : webResponse.getResponse();
                        if (userDetails != null && userDetails.getUserId() != null && userDetails.getUserId() != 0) {
                            String loginState = storeSessionData(userDetails);
                            // Re-reads the id that storeSessionData just saved; a 0 here is
                            // handled as a failure.
                            int userId = preferenceManager.getInt("USER_ID");
                            if (userId == 0)
                                onLoginFailed();
                            else {
                                // The category download is not awaited, so onLoginSuccess can run
                                // before ALL_CATG_LIST is written.
                                loadAllCategoriesTask(UrlConstants.URL_GETALLCATEGORIES);
                                onLoginSuccess(loginState);
                            }
                        }
                        else {
                            // Clearing preferences removes whatever an earlier session left behind
                            // before failure is reported.
                            preferenceManager.clear();
                            onLoginFailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoginFailed();
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }, params);

        int socketTimeout = 30000;
        // Volley grows the timeout by the multiplier after each try: 30000 ms, then 75000, 187500
        // and 468750 ms across one first try and three retries.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * GETs the full category list and saves just its inner list as JSON under ALL_CATG_LIST;
     * errors are only logged, and the default retry policy applies.
     */
    public void loadAllCategoriesTask(String url) {
        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type responseType = new TypeToken<WebResponseWrapper<List<CategoryMain>>>() {
                        }.getType();
                        WebResponseWrapper<List<CategoryMain>> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        preferenceManager.putString("ALL_CATG_LIST", gson.toJson(webResponse.getResponse()));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        });
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, which acts only on its own
        // request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            int statusCode = result.getStatus().getStatusCode();
            Log.d("statusCode", "code" + statusCode);
            // The status code is only logged; success is decided by result.isSuccess in
            // handleSignInResult.
            handleSignInResult(result);
        }
    }

    /**
     * On success fills loginDetails with the Google id and email and starts the lookup; otherwise
     * reports failure.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            userName = acct.getDisplayName();
            mUserEmail = acct.getEmail();
            loginDetails.put("googleId", acct.getId());
            loginDetails.put("email", mUserEmail);
            getUserTask(UrlConstants.URL_GETUSER,loginDetails);

        } else {
            Log.d(TAG, "handleSignInResult: " + result);
            onLoginFailed();
            // This toast, which adds the result's string form, follows the "Login failed" toast
            // already shown by onLoginFailed.
            Toast.makeText(getContext(), "Login Failed" + result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes each usable user field to preferences and derives the login state. Checks run in a
     * fixed order and a later match overwrites an earlier one: first login, missing location, no
     * categories, missing name, missing mobile. Example: a user with location and categories but
     * no name and no mobile goes NONAME, then FIRSTLOGIN. Empty fields are skipped, not removed,
     * so earlier stored values remain.
     */
    public String storeSessionData(UserDetails userDetails){
        String loginState = "LOGINSTATE_REGISTERED";
        if(userDetails.isFirstLogin()){
            loginState = "LOGINSTATE_FIRSTLOGIN";
        }
        // Unboxes the id; getUserTask has already checked it is non-null and non-zero.
        int userId = userDetails.getUserId();
        if ( userId != 0)
            preferenceManager.putInt("USER_ID", userId);
        String userEmail = userDetails.getEmail();
        if (userEmail != null && !"".equals(userEmail))
            preferenceManager.putString("USER_EMAIL", userEmail);
        int userAttribId = userDetails.getUserattribId();
        if (userAttribId != 0)
            preferenceManager.putInt("USER_ATTRIB_ID", userAttribId);
        String userLocName = userDetails.getUserLocName();
        if (userLocName != null && !"".equals(userLocName))
            preferenceManager.putString("USER_LOC_NAME", userLocName);
        float userLocLat = userDetails.getUserLocLat();
        if (userLocLat != 0.0f)
            preferenceManager.putFloat("USER_LOC_LAT", userLocLat);
        float userLocLong = userDetails.getUserLocLong();
        if (userLocLong != 0.0f)
            preferenceManager.putFloat("USER_LOC_LONG", userLocLong);
        // A coordinate of exactly 0.0f counts as missing, as does an empty place name.
        if(userLocName == null || "".equals(userLocName) ||
                userLocLat == 0.0f || userLocLong == 0.0f){
            loginState = "LOGINSTATE_NOLOCN";
        }
        int userKarma = userDetails.getUserKarma();
        // Unlike the id fields, zero counts as valid karma and stars.
        if (userKarma >= 0)
            preferenceManager.putInt("USER_KARMA", userKarma);
        int userStars = userDetails.getUserStars();
        if (userStars >= 0)
            preferenceManager.putInt("USER_STARS", userStars);
        String userGcmId = userDetails.getUserGcmId();
        // The literal "GCM_ID" is treated as no registration id and is not saved.
        if (userGcmId != null && !"GCM_ID".equals(userGcmId))
            preferenceManager.putString("USER_GCM_ID", userGcmId);
        List<CategoryMain> userCatg = userDetails.getUserCatg();
        if(userCatg != null && !userCatg.isEmpty()){
            preferenceManager.putString("USER_CATG_LIST", gson.toJson(userCatg));
        }
        else{
            loginState = "LOGINSTATE_NOCATG";
        }
        // This local shadows the field, so the fallback below uses this.userName explicitly.
        String userName = userDetails.getUserName();
        Log.d("User Name ", String.valueOf(userName));
        if (userName == null || "".equals(userName)||"helper".equals(userName)){
            preferenceManager.putString("USER_NAME", this.userName);
            loginState = "LOGINSTATE_NONAME";
        }
        else
            preferenceManager.putString("USER_NAME", userName);

        String userDesc = userDetails.getUserDesc();
        if (userDesc != null && !"".equals(userDesc))
            preferenceManager.putString("USER_DESC", userDesc);
        // A missing mobile number forces LOGINSTATE_FIRSTLOGIN, overriding every earlier state.
        String userMobile = userDetails.getUserMobile();
        if (userMobile != null && !"".equals(userMobile))
            preferenceManager.putString("USER_MOBILE", userMobile);
        else
            loginState = "LOGINSTATE_FIRSTLOGIN";
        List<UserGroupDetails> userGroup = userDetails.getUserGrpDetails();
        if(userGroup != null && !userGroup.isEmpty()){
            preferenceManager.putString("USER_GROUP_DETAILS", gson.toJson(userGroup));
        }
        // The state is persisted as well as returned, so it can be read back later without this
        // fragment.
        preferenceManager.putString("USER_LOGINSTATE", loginState);
        return loginState;
    }

}
