/*
 * Shows a form for posting a question with a category, an emergency flag and a location, and sends
 * it to the server as a JSON POST. The question's location reaches the form two ways: locnHandler
 * gets the current position from LocationUtils when the view is built, and onActivityResult gets a
 * place picked in a LocationFragment dialog. Both write the same three mQstnLoc fields and the
 * location box. Pressing send dims and locks the form, then sendQstn either restores it with a
 * toast when the location is incomplete or builds a PostQuestionRequest for postAskTask. On
 * success the form is cleared, MainActivity is asked to refresh its feed and the back stack is
 * popped.
 */
package com.milara.fragment.ask;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.activity.MainActivity;
import com.milara.dto.CategoryMain;
import com.milara.dto.PostQuestionRequest;
import com.milara.dto.WebResponseWrapper;
import com.milara.fragment.LocationFragment;
import com.milara.utils.AppConstants;
import com.milara.utils.GPSTracker;
import com.milara.utils.LocationUtils;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AskFragment extends Fragment {

    private static final String TAG = AskFragment.class.getSimpleName();
    SpinKitView mSendLoaderView;
    EditText mQustnTextView;
    EditText mQstnDescTextView;
    AutoCompleteTextView mLocnTextView;
    Button mSendButton;
    CheckBox mEmergencyCheckBox;
    Spinner mCatgSpinner;
    ArrayAdapter<String> mCategoriesAdapter;
    AutoCompleteTextView mAutoCompleteTextViewLocation;
    double latitude;
    double longitude;
    GPSTracker gpsTracker;
    String localityName;
    PreferenceManager preferenceManager;
    List<Address> addresses;
    Geocoder geocoder;
    String mCityName;
    String mCountryName;
    String mQstnLocName;
    double mQstnLocLat;
    double mQstnLocLong;
    View mView;
    MainActivity mActivity;
    List<CategoryMain> allCatgList;

    /**
     * Receives the current location from LocationUtils.handleCurrentLocation. It reads the same
     * three keys as onActivityResult, so whichever source reports last sets the location that is
     * sent. Built without a Looper, it posts to the looper of the thread that constructs the
     * fragment.
     */
    Handler locnHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            Bundle locnData = msg.getData();
            mQstnLocName = locnData.getString("DATA_ADDRESS");
            mQstnLocLat = locnData.getDouble("DATA_LATITUDE");
            mQstnLocLong = locnData.getDouble("DATA_LONGITUDE");
            mLocnTextView.setText(mQstnLocName);

        }
    };

    private Tracker mTracker;

    public static AskFragment newInstance(String feedMode) {

        Bundle args = new Bundle();
        args.putString("FEED_MODE", feedMode);
        AskFragment fragment = new AskFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Set in onAttach and cleared in onDetach. The success callback checks it before using
     * mActivity, because a response can arrive after the fragment has left its activity.
     */
    boolean isActivityAttached = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MilaraApplication application = (MilaraApplication) getActivity().getApplication();
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        // The tracker is fetched here because onResume uses it, and onCreate always runs before
        // onResume.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen: " + TAG);
        // Each resume sends one screen-view hit named "Screen~AskFragment".
        mTracker.setScreenName("Screen~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask, null, false);
        // A touch anywhere on the root hides the keyboard. Returning false leaves the event free
        // for other handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                AppConstants.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        preferenceManager = new PreferenceManager(getContext());
        mQustnTextView = (EditText) view.findViewById(R.id.ask_question);
        mEmergencyCheckBox = (CheckBox) view.findViewById(R.id.ask_emergency);
        mQstnDescTextView = (EditText) view.findViewById(R.id.ask_qstndesc);
        mLocnTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteLocation);
        // The result arrives later through locnHandler, which fills the location box.
        new LocationUtils(getActivity()).handleCurrentLocation(locnHandler);

        mLocnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                changeLocation(v);
            }
        });
        mSendButton = (Button) view.findViewById(R.id.ask_send);
        mCatgSpinner = (Spinner) view.findViewById(R.id.ask_category);

        mSendLoaderView = (SpinKitView) view.findViewById(R.id.qstnsend_progress);
        mSendButton.setEnabled(true);

        // The inputs and the button are locked before sendQstn so the question cannot be sent
        // twice. The location check in sendQstn and the error callback unlock them again.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mView.findViewById(R.id.ask_container).setAlpha(0.38f);
                mSendLoaderView.setVisibility(View.VISIBLE);
                mQustnTextView.setEnabled(false);
                mQstnDescTextView.setEnabled(false);
                mSendButton.setEnabled(false);
                sendQstn();
            }
        });
        // A TypeToken is needed because the list's element type is erased at runtime. The
        // ALL_CATG_LIST preference must already hold a list, because a null result would fail in
        // the loop below.
        Type catgListType = new TypeToken<ArrayList<CategoryMain>>() {
        }.getType();
        allCatgList = AppConstants.getGson().fromJson(preferenceManager.getString("ALL_CATG_LIST"), catgListType);

        List<String> list = new ArrayList<String>();
        // Names are upper-cased so the "SAFETY" lookup in the checkbox listener matches. Spinner
        // position i stays aligned with allCatgList index i, which sendQstn relies on to map the
        // selection to a category id.
        for (CategoryMain catg : allCatgList) {
            list.add(catg.getCatgName().toUpperCase());
        }

        mCategoriesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_askcatg, list);
        mCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCatgSpinner.setAdapter(mCategoriesAdapter);

        mEmergencyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Checking emergency forces the SAFETY entry and locks the spinner. Unchecking
                // only unlocks it, so SAFETY stays selected until the user changes it.
                if (isChecked) {
                    int safetyPosition = mCategoriesAdapter.getPosition("SAFETY");
                    mCatgSpinner.setSelection(safetyPosition);
                    mCatgSpinner.setEnabled(false);
                } else {
                    mCatgSpinner.setEnabled(true);
                }
            }
        });
        // The root view is kept because the send button and both request callbacks look up
        // ask_container through it.
        mView = view;
        return view;
    }

    /**
     * Opens the location picker and sets this fragment as its target with request code 1, so the
     * picked place comes back through onActivityResult.
     */
    public void changeLocation(View v) {
        LocationFragment dialogFragment = LocationFragment.newInstance("LOCATION");
        FragmentManager fm = getFragmentManager();
        dialogFragment.show(fm, "AskFragment");
        dialogFragment.setTargetFragment(AskFragment.this, 1);
    }

    /**
     * requestCode and resultCode are not checked. data must be non-null and carry DATA_ADDRESS,
     * DATA_LATITUDE and DATA_LONGITUDE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mQstnLocName = data.getExtras().getString("DATA_ADDRESS");
        mQstnLocLat = data.getExtras().getDouble("DATA_LATITUDE");
        mQstnLocLong = data.getExtras().getDouble("DATA_LONGITUDE");
        mLocnTextView.setText(mQstnLocName);
    }

    public void sendQstn() {
        int defaultCatgId = 0;
        // A location counts as missing if either coordinate is exactly 0 or the name is null or
        // empty. For example, latitude 12.9 with longitude 0 is rejected and the form is unlocked
        // again.
        if ((0 == mQstnLocLat || 0 == mQstnLocLong || "".equals(mQstnLocName) || null == mQstnLocName) && isAdded()) {
            Toast.makeText(getContext(), "Try putting the location again..", Toast.LENGTH_SHORT).show();
            mView.findViewById(R.id.ask_container).setAlpha(1.0f);
            mSendLoaderView.setVisibility(View.GONE);
            mQustnTextView.setEnabled(true);
            mQstnDescTextView.setEnabled(true);
            mSendButton.setEnabled(true);
        } else {
            String question = mQustnTextView.getText().toString();
            // The emergency field is 202 when the box is unchecked and 200 when it is checked.
            int emergency = 202;
            if (mEmergencyCheckBox.isChecked()) {
                emergency = 200;
            }
            String questionDesc = mQstnDescTextView.getText().toString();
            int posterId = preferenceManager.getInt("USER_ID");
            PostQuestionRequest qstn = new PostQuestionRequest();
            qstn.setQuestion(question);
            qstn.setQstnLocName(mQstnLocName);
            // The coordinates are narrowed from double to float, which keeps only about seven
            // significant digits.
            qstn.setQstnLocLat((float) mQstnLocLat);
            qstn.setQstnLocLong((float) mQstnLocLong);
            qstn.setQstnDesc(questionDesc);
            qstn.setPosterI(posterId);
            qstn.setQstnStat(200);
            qstn.setQstnEmergency(emergency);

            // A position of -1 (no selection) or one outside allCatgList falls back to category id
            // 0. For example, position 2 sends allCatgList.get(2).getCategoryId().
            int catgPos = mCatgSpinner.getSelectedItemPosition();
            qstn.setCategoryId(catgPos >= 0 && catgPos < allCatgList.size() ? allCatgList.get(catgPos).getCategoryId() : defaultCatgId);

            postAskTask(UrlConstants.URL_POSTQUESTION, qstn);
        }
    }


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        isActivityAttached = true;
        // The cast means this fragment can only be hosted by MainActivity; any other activity
        // throws ClassCastException here.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isActivityAttached = false;
    }

    public void postAskTask(String url, PostQuestionRequest question) {
        // The whole request object is serialized to JSON with the shared Gson instance and sent as
        // the POST body.
        String params = AppConstants.getGson().toJson(question);
        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type responseType = new TypeToken<WebResponseWrapper<Integer>>() {
                        }.getType();
                        WebResponseWrapper<Integer> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        int returnVal = webResponse.getResponse();

                        // The form is cleared but the inputs and send button stay disabled. When
                        // the fragment is still attached, it is popped off the back stack right
                        // after.
                        mView.findViewById(R.id.ask_container).setAlpha(1.0f);
                        mSendLoaderView.setVisibility(View.GONE);
                        mQustnTextView.setText("");
                        mQstnDescTextView.setText("");

                        if (isActivityAttached) {
                            Toast.makeText(getActivity(), "Question in moderation..", Toast.LENGTH_SHORT).show();
                            // The refresh flag is set before popBackStack, so it is already in
                            // place when the previous screen returns.
                            mActivity.setFeedRefreshRequest("ASK_REFRESH");
                            mActivity.getSupportFragmentManager().popBackStack();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        // Only the toast is guarded, because getActivity() can be null once the
                        // fragment is detached. The view is restored in either case.
                        if (AskFragment.this.isAdded()) {
                            Toast.makeText(getActivity(), "Unable to post question, try again...",
                                    Toast.LENGTH_SHORT).show();
                        }
                        mView.findViewById(R.id.ask_container).setAlpha(1.0f);
                        mSendLoaderView.setVisibility(View.GONE);
                        mQustnTextView.setEnabled(true);
                        mQstnDescTextView.setEnabled(true);
                        mSendButton.setEnabled(true);
                    }
                },
                params
        );

        int socketTimeout = 30000;
        // A 30000 ms timeout with 0 retries means the POST is sent at most once, so the 1.5
        // backoff multiplier never takes effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.5f);
        strRequest.setRetryPolicy(policy);
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }
}
